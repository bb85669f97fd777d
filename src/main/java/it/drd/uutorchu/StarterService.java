/*
 * Toggles the camera torch on each start command. When the light is off it opens the camera, sets
 * torch mode, sets the widget to on and posts a notification. When the light is on it turns the
 * flash off, clears the notification, sets the widget to off and stops itself. The instance field
 * isLightOn carries the state between starts, so it lasts only as long as this service instance.
 * Tapping the notification starts the service again with the extra "noti". The "ActivityState"
 * preference written by TorchActivity then decides whether that tap opens the activity or only
 * switches the light off.
 */
package it.drd.uutorchu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

public class StarterService extends Service
{

	private Camera camera;
	private Camera.Parameters p;
	private boolean isLightOn = false;
	private static final String TAG = "MyService";
	private static final int NOTIFY_ME_ID = 1337;
	NotificationManager notifyManager;
	public boolean daNotifica = false;
	
	
	
	/**
	 * Needs the same Camera and Parameters that switched the torch on; it only changes flash mode
	 * and stops the preview and does not release the camera.
	 */
	public void spegniFlash(Camera cameraLocale, Camera.Parameters pLocale)
	{
		pLocale.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		cameraLocale.setParameters(pLocale);
		cameraLocale.stopPreview();
	}
	
	/**
	 * Any failure while cancelling is swallowed, so calling this when no notification is showing
	 * has no effect.
	 */
	public void cancellaNotifica()
	{
		try
		{
			notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notifyManager.cancel(NOTIFY_ME_ID);

		} catch (Exception e)
		{
			
		}

	}
	
	
	
	 @SuppressWarnings("deprecation")
	 public void lanciaNotifica()
	 {
		 
		 
		 
		    Context context = this.getApplicationContext();

		    Log.i("NNNNNNNNNNNNNNNLancia notifica","lancia notifica");
		    notifyManager = (NotificationManager) context
		            .getSystemService(Context.NOTIFICATION_SERVICE);

		    Intent notificationIntent = new Intent(context, StarterService.class);
		    notificationIntent.putExtra("noti", true);

		    // Tapping the notification sends another start command to this service carrying "noti"
		    // = true; onStartCommand handles it.
		    PendingIntent contentIntent = PendingIntent.getService(context, 0,
		            notificationIntent, 0);

		    Notification notif = new Notification(R.drawable.onnotification,
		            context.getString(R.string.app_name), System.currentTimeMillis());

		    String titolo = getString(R.string.app_name);
		    String descrizione = getString(R.string.notificationtittle);

		    notif.setLatestEventInfo(context, titolo, descrizione, contentIntent);
		    notif.flags = 536870944;

		    notifyManager.notify(NOTIFY_ME_ID, notif);
		   
	}

	@Override
	public void onStart(Intent intent, int startid)

	{
		Log.i("start", "start");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i("onbind", "onbind");

		return null;
	}

	/**
	 * commit writes synchronously, so TorchActivity reads the new value as soon as this returns.
	 */
	public void SavePreferencesBoolean(String nomeVariabile, Boolean valore)
	{

		Context context = this.getApplicationContext();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(nomeVariabile, valore);

		prefsEditor.commit();

	}
	
	/**
	 * Builds new RemoteViews holding only the button image and applies them to every widget of the
	 * aggiornawidget provider.
	 */
	public void cambiaImmaggineWidget(int iddrawable)
	{
		
		Context lcontext = this.getApplicationContext();
		
		RemoteViews views = new RemoteViews(lcontext.getPackageName(), R.layout.widget_layout);
		
			views.setImageViewResource(R.id.button, iddrawable);
	
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(lcontext);
		appWidgetManager.updateAppWidget(new ComponentName(lcontext, aggiornawidget.class), views);		
		
	}	

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("Onstart", "Onstart");
		
		try
		{
			// getExtras() returns null for the plain starts from the widget and the activity; the
			// resulting exception is swallowed by the empty catch, so those starts skip straight
			// to the toggle below.
			boolean danoti = intent.getExtras().getBoolean("noti");

			Context cont = getApplicationContext();

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(cont);

			// Defaults to true when TorchActivity has never written the key.
			boolean activityState = prefs.getBoolean("ActivityState", true);
			
			
			Log.i("Onstar danoti/wdawid", danoti+"/"+ activityState);
			
			if (danoti)
			{
			    
				if (activityState)
				{

					// NEW_TASK is required because the activity is started from a service context.
					Intent notificationIntent = new Intent(getApplicationContext(), TorchActivity.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(notificationIntent);

					SavePreferencesBoolean("noti", true);
				}
				else
				{
				
					
					SavePreferencesBoolean("noti", false);

					// Forcing the flag true makes the toggle below take the off branch, so a tap
					// while the activity is not in front just switches the light off.
					isLightOn = true;
					

				}
			

			}
			
		} catch (Exception e)
		{
		}
		
		if (isLightOn)
		{
			
			// spegni; a new instance after the process died holds no camera
			Log.i("SERVICE OFF","SERVICE OFF");
			if (camera != null)
			{
				// After spegniFlash the camera is still open; onDestroy, reached through stopSelf,
				// releases it.
				spegniFlash(camera, p);
			}
			isLightOn = false;
			cancellaNotifica();
			cambiaImmaggineWidget(R.drawable.widgetoff);
			// Triggers onDestroy, which releases the camera, clears the notification, resets the
			// widget image again and stores "noti" false.
			stopSelf();
	
		} else
		{
			Log.i("SERVICE ON","SERVICE ON");
			 
			 cambiaImmaggineWidget(R.drawable.widgeton);				 	 

			
			// The camera stays open in the field so the next start command and onDestroy can turn
			// it off and release it.
			camera = Camera.open();
			p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
			camera.startPreview();
			isLightOn = true;
			
			
			 lanciaNotifica();
		
		}
		
	
		// If the system kills the process, the service is not recreated until the next explicit
		// start, and a new instance starts with isLightOn false.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		// Releasing frees the camera for other apps; without it the device stays locked by this
		// process.
		if (camera != null)
		{
			camera.release();
		}

		cancellaNotifica();
		cambiaImmaggineWidget(R.drawable.widgetoff);

		SavePreferencesBoolean("noti", false);

		Log.i(TAG, "onDestroy");
	}
	
	
	
}
