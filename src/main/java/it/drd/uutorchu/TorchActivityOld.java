/*
 * Runs a torch screen with a torch button, a screen-brightness button and a brightness slider that
 * starts hidden. Each tap on the torch button flips its icon and isLightOn and starts
 * StarterService; onDestroy stops that service. At creation the system brightness is read into
 * brightnessOld. The brightness button switches between full window brightness with the slider
 * shown and brightnessOld with the slider hidden, and the slider drives the window brightness
 * through modificaLuminosita. onPause reapplies brightnessOld while brightness mode is on. On a
 * device without a camera, only the torch button is hidden and the rest of the setup is skipped.
 */
package it.drd.uutorchu;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

public class TorchActivityOld extends Activity {

    protected AdView adView; //ads

    private ImageButton btttorch1;
    private ImageButton bttBrightness1;

    private boolean isLightOn=false;
    /**
     * True while brightness mode is on and the slider is shown; onPause reads it to decide whether
     * to restore brightnessOld.
     */
    private boolean isBrighton=false;


    private SeekBar skkbrightness1;
    /**
     * System brightness at creation on a 0..1 scale, reapplied when brightness mode ends or the
     * activity pauses.
     */
    private float brightnessOld;
    public float brightnessValue=1.0f;
    public boolean daNotifica=false;

    //flash
    private Camera.Parameters p;
    private Camera camera;

    Context context;

    NotificationManager notifyManager;


    @Override
    protected void onStop() {
        super.onStop();

        if (camera != null) {


        }

    }


    /**
     * Changes only this window's screenBrightness attribute, not the system setting, and writes
     * the attributes back so the window applies them. Values under 0.1 become 0.1, so slider
     * progress 5 gives 0.05, which is raised to 0.1.
     */
    public void modificaLuminosita(float value) {
        Log.i("modificaLumninosita1", value + "");

        if (value < 0.1f) {
            value = 0.1f;
        }
        Log.i("modificaLumninosita2", value + "");
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = value;
        getWindow().setAttributes(layoutParams);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_torch);

        // Kept in a field so onDestroy can stop the service with the same context the torch clicks
        // start it with.
        context=getApplicationContext();


        //buttons before create Torch

        btttorch1=(ImageButton)findViewById(R.id.btttorch1);
        bttBrightness1=(ImageButton)findViewById(R.id.bttscreen1);
        skkbrightness1=(SeekBar)findViewById(R.id.skkBrightness1);


        // When this branch runs, the else block is skipped entirely: no listeners are attached and
        // brightnessOld stays 0.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.i("err", "Device has no camera!");
            btttorch1.setVisibility(View.INVISIBLE);
        } else {

            btttorch1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // isLightOn and the icon only track taps. The same start intent is sent on both
                    // paths.
                    if (isLightOn) {
                        btttorch1.setImageResource(R.drawable.offbutton);
                        isLightOn = false;
                    } else {
                        btttorch1.setImageResource(R.drawable.onbutton);
                        isLightOn = true;
                    }
                    Intent intent=new Intent(context,StarterService.class);
                    context.startService(intent);

                }


            });


            try {

                // The system setting is an integer on a 0..255 scale, scaled here to 0..1; 0.5 is
                // used only when the setting is missing.
                brightnessOld = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } catch (Settings.SettingNotFoundException e) {
                brightnessOld=0.5f;
                e.printStackTrace();
            }

            // A maximum of 100 matches the division by 100 in onProgressChanged.
            skkbrightness1.setMax(100);
            skkbrightness1.setVisibility(View.INVISIBLE);
            // brightness 0..1 -> progress 0..100, so a stored 128 shows as 50.
            skkbrightness1.setProgress((int)(brightnessOld*100));


            // The listener is attached after the initial setProgress, so that starting value does
            // not change the window brightness.
            skkbrightness1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar,
                                              int progress, boolean fromUser) {

                    // fromUser is ignored, so every later progress change, from touch or code, is
                    // applied to the window.
                    float luminosita=progress;
                    Log.i("progress", luminosita + "");
                    // progress 0..100 -> brightness 0..1
                    modificaLuminosita(luminosita/100);
                }
            });


            bttBrightness1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Turning this on forces full brightness and shows the slider; turning it off
                    // reapplies brightnessOld.
                    if (!isBrighton) {

                        modificaLuminosita(1.0f);
                        skkbrightness1.setVisibility(View.VISIBLE);
                        isBrighton=true;
                    } else {
                        modificaLuminosita(brightnessOld);
                        skkbrightness1.setVisibility(View.INVISIBLE);
                        isBrighton=false;
                    }



                }
            });//end event onclickbuttonbrightness

        }

    }//end oncreate


    /**
     * Needs an opened camera and its parameters. The flash mode is set off and pushed to the
     * camera before the preview is stopped.
     */
    public void spegniFlash(Camera cameraLocale, Camera.Parameters pLocale) {

        pLocale.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cameraLocale.setParameters(pLocale);
        cameraLocale.stopPreview();

    }


    //cancella notifiche
    private static final int NOTIFY_ME_ID = 1337;

    /**
     * Fetches the notification manager on each call and cancels the notification with id 1337; any
     * exception is swallowed, so callers never see a failure.
     */
    public void cancellaNotifica() { // Call somewhere to cancel the notification
        try {// Just in case

            notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifyManager.cancel(NOTIFY_ME_ID);

        } catch (Exception e) {

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.torch, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }




    @Override
    protected void onPause() {
        super.onPause();

        //ripristina la luminosità, se il pulsante l'ha cambiata
        if (isBrighton) {
            modificaLuminosita(brightnessOld);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops StarterService when the activity is destroyed, whatever state isLightOn is in; the
        // intent targets the same service class as the torch click handler.
        Intent intent=new Intent(context,StarterService.class);
        context.stopService(intent);

        Log.i("ONDESTROY","ONDESTRY");

    }

    @Override
    public void onResume(){
        super.onResume();

    }


}//end main class
