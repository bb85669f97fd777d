package it.drd.uutorchu;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the launcher's part, which Robolectric leaves out: views that the app sends for its
 * provider reach each widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class LauncherWidgetShadow extends ShadowAppWidgetManager
{
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views)
	{
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
