/*
 * Receives a broadcast and sets the widget's button image from whether StarterService is running
 * right now. It pushes that image to every widget of the aggiornawidget provider and then starts
 * StarterService, which does the real torch toggle. The image drawn here shows the state before
 * the toggle; StarterService redraws the widget itself once it has switched the light.
 */
package it.drd.uutorchu;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class FlashlightWidgetReceiver extends BroadcastReceiver
{

    private static boolean isLightOn = false;

    /**
     * Scans the running services, with Integer.MAX_VALUE as the limit so none are cut off, and
     * matches on the fully qualified class name of StarterService; returns false when none match.
     */
    private boolean isMyServiceRunning(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE))
        {
            if (StarterService.class.getName()
                    .equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }


    public void onStart(Intent intent, int StartId)

    {
        Log.i("ONSTART", "Called");

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
	    /*****
	    ** Initialize GUI Component
	    ** - layout : widget_layout.xml
     	*/
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        
        boolean servizioAttivo = isMyServiceRunning(context);
        /*****
	     ** Service running
	     ** - Widget Image Button : ON
	     */
	    if (servizioAttivo)
	    {
            Log.i("FLASHLIGHPROVIDER", servizioAttivo + "/" + views);
            views.setImageViewResource(R.id.button, R.drawable.widgeton);
	    }
	    
	    /*****
	     ** Service not running
	     ** - Widget Image Button : OFF
	     */
	    else 
	    {
            Log.i("FLASHLIGHPROVIDER", servizioAttivo + "/" + views);
            views.setImageViewResource(R.id.button, R.drawable.widgetoff);

	    }
	        
	    /*****
	    ** Get Instance using the receiver's Context
	    */
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    // The RemoteViews holds only the image change, and it is applied to every widget of the
	    // aggiornawidget provider at once.
	    appWidgetManager.updateAppWidget(new ComponentName(context, aggiornawidget.class), views);
	    
	    Intent intent1 = new Intent(context, StarterService.class);
	    // Each start delivers a fresh onStartCommand even when the service is already running, and
	    // that call is what flips the light.
	    context.startService(intent1);
    }

}
