/*
 * A screen with a torch button and a screen-brightness control. The torch button only flips its
 * own image and starts StarterService, which does the actual toggle; onResume resyncs the button
 * from whether that service is running. The brightness button raises the window to full brightness
 * and shows a seek bar that maps 0..100 to 0.0..1.0. Pressing it again, or pausing, restores the
 * system brightness read at creation. The activity writes "ActivityState" (true while resumed,
 * false in onCreate, onPause and onDestroy), which StarterService reads to decide what a
 * notification tap does. Destroying the activity stops the service.
 */
package it.drd.uutorchu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TorchActivity extends Activity
{
	public boolean isLightOn = false;
	private Camera camera;
	private Camera.Parameters p;
	private ImageButton btttorch1;
	private ImageButton bttBrightness1;
	private SeekBar skkbrightness1;
	private boolean isBrighton = false;
	private float brightnessOld;
	private static final int NOTIFY_ME_ID = 1337;
	NotificationManager notifyManager;
	public float brightnessValue = 1.0f;
	Context context;
	protected AdView adView;

	@Override
	protected void onStop()
	{
		super.onStop();
		if (camera != null)
		{
		}
	}

	/**
	 * Changes only this window's brightness, not the system setting. Values under 0.1 are raised,
	 * e.g. progress 5 gives 0.05, which becomes 0.1, so the slider can never black out the screen.
	 */
	public void modificaLuminosita(float b)
	{

		Log.i("modificaLumninosita1", b + "");

		
		
		if (b<0.1f)
		{
			b = 0.1f;
		}
		Log.i("modificaLumninosita2", b + "");
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = b;
		getWindow().setAttributes(lp);
	}

	public void SavePreferencesBoolean(String nomeVariabile, Boolean valore)

	{

		Context context = this.getApplicationContext();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(nomeVariabile, valore);

		prefsEditor.commit();

	}

	/**
	 * Same scan as in the widget receiver: true only if StarterService appears by class name among
	 * the running services.
	 */
	@SuppressWarnings("deprecation")
	private boolean isMyServiceRunning(Context contxt)
	{
		ActivityManager manager = (ActivityManager) contxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (StarterService.class.getName()
					.equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.i("ONCREATA", "ONCREATE");

		// Marks the screen as not in front until onResume stores true, which keeps the finish
		// check in onResume from firing for a fresh instance.
		SavePreferencesBoolean("ActivityState", false);
		setContentView(R.layout.activity_torch);

		context = this.getApplicationContext();

		btttorch1 = (ImageButton) findViewById(R.id.btttorch1);
		bttBrightness1 = (ImageButton) findViewById(R.id.bttscreen1);
		skkbrightness1 = (SeekBar) findViewById(R.id.skkBrightness1);
		
		 adView = (AdView) findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	     
	        // An ad failure is only logged, so the rest of the setup still runs.
	        try {
	        	  adView.loadAd(adRequest);
	        	} catch (Exception e){
	        		Log.i("ERRORE PUBB",e.getMessage()+"");
	        	}
	        
		Log.i("AAAAAAAAA ON CERATE","on cretae");	

		// Without a flash the torch button is hidden; its listener is still attached below but
		// cannot be reached.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
		{
			Log.i("err", "Device has no camera!");
			btttorch1.setVisibility(View.GONE);
		}

		
        
		btttorch1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				Log.i("on create","BUTTON/"+ isLightOn+"/"+isMyServiceRunning(getApplicationContext()));

				// Only the image is flipped here. The real toggle is the service start below, and
				// onResume resyncs isLightOn from whether the service is running.
				if (isLightOn)
				{

					// spegni
					btttorch1.setImageResource(R.drawable.offbutton);
				
					isLightOn = false;
				} else
				{

					btttorch1.setImageResource(R.drawable.onbutton);
					isLightOn = true;
				}

				// Every click starts the service, whatever isLightOn says; the service's own state
				// decides whether the light goes on or off.
				Intent intent1 = new Intent(context, StarterService.class);
				context.startService(intent1);
			}

		});

		try
		{
			// system brightness is 0..255, window brightness is 0..1
			brightnessOld = android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255f;
		} catch (Settings.SettingNotFoundException e)
		{
			// Used when the system setting is absent, i.e. mid brightness.
			brightnessOld = 0.5f;
			e.printStackTrace();
		}

		Log.i("skkbrightness", skkbrightness1 + "");

		skkbrightness1.setMax(100);

		skkbrightness1.setVisibility(View.INVISIBLE);

		// e.g. a system value of 128 gives 128/255 ≈ 0.502, then 50.2, truncated by the cast to
		// 50.
		int progress = (int) (brightnessOld * 100);

		// The listener is attached only after this call, so setting the initial progress does not
		// change the window brightness.
		skkbrightness1.setProgress(progress);

		skkbrightness1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				float luminosita = progress;
				Log.i("progress", luminosita + "");

				// Maps 0..100 to 0.0..1.0, e.g. 75 gives 0.75; modificaLuminosita applies the 0.1
				// floor.
				modificaLuminosita(luminosita / 100);

			}
		});

		bttBrightness1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				if (!isBrighton)
				{
					modificaLuminosita(1f);
					skkbrightness1.setVisibility(View.VISIBLE);
					// Moving the bar to 100 also fires onProgressChanged, which gives 1.0 and
					// matches the call above.
					skkbrightness1.setProgress(100);
					isBrighton = true;
				} else
				{

					// Goes back to the value read in onCreate, not to the last slider position.
					modificaLuminosita(brightnessOld);
					skkbrightness1.setVisibility(View.INVISIBLE);
					isBrighton = false;
				}

			}
		});

	}

	public void spegniFlash(Camera cameraLocale, Camera.Parameters pLocale)
	{
		pLocale.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		cameraLocale.setParameters(pLocale);
		cameraLocale.stopPreview();
	}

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.torch, menu);
		return true;
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// Puts the window back to the creation-time brightness whenever the screen leaves the
		// foreground, so the boost never stays on the window after it leaves.
		modificaLuminosita(brightnessOld);

		// Tells StarterService the screen is not in front, so a notification tap will switch the
		// light off instead of opening this screen.
		SavePreferencesBoolean("ActivityState", false);
	}

	@Override

	protected void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();

		Intent intent1 = new Intent(context, StarterService.class);

		SavePreferencesBoolean("noti", false);

		SavePreferencesBoolean("ActivityState", false);
		// Stopping the service runs its onDestroy, so closing the screen also releases the camera
		// and resets the widget.
		context.stopService(intent1);

		Log.i("ONDESTROY", "ONDESTRY");

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume()
	{

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		boolean daNoti = sharedPreferences.getBoolean("noti", false);

		boolean activityState = sharedPreferences.getBoolean("ActivityState", true);

		// Finishes only when both stored flags are true; a freshly created instance never meets
		// this, because onCreate has just stored ActivityState false. super.onResume still runs
		// after finish().
		if (activityState && daNoti)
		{
			finish();
		}

		super.onResume();

		// Marks the screen as in front for StarterService's notification handling.
		SavePreferencesBoolean("ActivityState", true);

		boolean mySer = isMyServiceRunning(getApplicationContext());

		Log.i("ON resume myser/islight", mySer+ "/" + isLightOn);
		// Resyncs the button with the real state, because the click handler flips isLightOn
		// without knowing whether the service actually switched.
		if (mySer)
		{
			isLightOn = true;
			btttorch1.setImageResource(R.drawable.onbutton);

		} else
		{
			isLightOn = false;
			btttorch1.setImageResource(R.drawable.offbutton);
		}

	}

}
