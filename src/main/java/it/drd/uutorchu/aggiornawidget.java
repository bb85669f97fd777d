/*
 * Builds the home-screen widget's views on each update: every widget id passed in gets the same
 * widget_layout, whose button fires a broadcast at FlashlightWidgetReceiver.
 */
package it.drd.uutorchu;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget provider. Each widget gets widget_layout, whose button sends a broadcast to
 * FlashlightWidgetReceiver, which toggles the torch.
 */
public class aggiornawidget extends AppWidgetProvider
{

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        Intent intent = new Intent(context, FlashlightWidgetReceiver.class);
        // Request code 0 and no flags are used, so each update asks for a PendingIntent built from
        // the same explicit intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.button, pendingIntent);

        // One call pushes the same views to every id in appWidgetIds; an empty array updates
        // nothing.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

}
