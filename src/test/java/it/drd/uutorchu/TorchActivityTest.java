/*
 * Tests TorchActivity, with the flash feature on unless a test turns it off. It checks the
 * controls and menu at start, and that the torch button is gone without a flash. It checks window
 * brightness driven by the screen button, the slider and pause, with 0.5 as the fallback when no
 * system brightness exists. It also checks that resume shows the torch lit while StarterService
 * runs, that resume finishes when "noti" is set, and that destroy stops the service and clears
 * "noti". The image and serviceRuns helpers are shared with StarterServiceTest and WidgetTest.
 */
package it.drd.uutorchu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TorchActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp()
	{
		// withoutFlashTheTorchButtonIsGone overrides this before building its activity.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	/**
	 * Returns the resource id the button's drawable was created from; a view that is not an
	 * ImageButton throws ClassCastException.
	 */
	static int image(View button)
	{
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	/** Lists StarterService among the running services, or lists none. */
	static void serviceRuns(Application app, boolean runs)
	{
		// Only the component is filled in; when runs is false, an empty list replaces it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, StarterService.class);
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
				.setServices(runs ? Collections.singletonList(running) : Collections.emptyList());
	}

	private static float brightness(TorchActivity activity)
	{
		return activity.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void mainScreenOpensWithItsControlsAndMenu()
	{
		TorchActivity activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btttorch1).getVisibility());
		assertEquals(R.drawable.offbutton, image(activity.findViewById(R.id.btttorch1)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bttscreen1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.skkBrightness1).getVisibility());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.btttorch1)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(app.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle());
	}

	@Test
	public void withoutFlashTheTorchButtonIsGone()
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		TorchActivity activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.btttorch1).getVisibility());
	}

	@Test
	public void screenButtonSliderAndPauseSetTheWindowBrightness()
	{
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		ActivityController<TorchActivity> controller = Robolectric.buildActivity(TorchActivity.class).setup();
		TorchActivity activity = controller.get();
		View screen = activity.findViewById(R.id.bttscreen1);
		SeekBar slider = activity.findViewById(R.id.skkBrightness1);

		screen.performClick();
		assertEquals(1f, brightness(activity), 0.001f);
		assertEquals(View.VISIBLE, slider.getVisibility());
		// Here the slider starts at 100, matching the full brightness just set, not the system
		// value 51.
		assertEquals(100, slider.getProgress());
		slider.setProgress(60);
		assertEquals(0.6f, brightness(activity), 0.001f);
		slider.setProgress(5);
		// Progress 5 gives 0.1 rather than 0.05, so low slider values are raised to a 0.1 floor.
		assertEquals(0.1f, brightness(activity), 0.001f);

		screen.performClick();
		// The second click restores the system value 51/255 = 0.2.
		assertEquals(0.2f, brightness(activity), 0.001f);
		assertEquals(View.INVISIBLE, slider.getVisibility());

		// The third click turns full brightness on again, and pausing then brings the window back
		// to 0.2.
		screen.performClick();
		controller.pause();
		assertEquals(0.2f, brightness(activity), 0.001f);
	}

	@Test
	public void missingSystemBrightnessIsRestoredAsHalf()
	{
		TorchActivity activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
		View screen = activity.findViewById(R.id.bttscreen1);
		screen.performClick();
		screen.performClick();
		// No SCREEN_BRIGHTNESS is set in this test, so the restore falls back to 0.5.
		assertEquals(0.5f, brightness(activity), 0.001f);
	}

	@Test
	public void resumeShowsTheTorchAsOnWhileTheServiceRuns()
	{
		ActivityController<TorchActivity> controller = Robolectric.buildActivity(TorchActivity.class).setup();
		// This is set after setup, so only the following resume can see the running service.
		serviceRuns(app, true);
		controller.pause().resume();
		assertEquals(R.drawable.onbutton, image(controller.get().findViewById(R.id.btttorch1)));
		assertTrue(controller.get().isLightOn);
	}

	@Test
	public void resumeFinishesWhenOpenedFromTheNotificationInFront()
	{
		ActivityController<TorchActivity> controller = Robolectric.buildActivity(TorchActivity.class).setup();
		assertFalse(controller.get().isFinishing());
		prefs.edit().putBoolean("noti", true).commit();
		// onResume is called directly instead of through the controller, after "noti" is set.
		controller.get().onResume();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void destroyStopsTheServiceAndClearsNoti()
	{
		ActivityController<TorchActivity> controller = Robolectric.buildActivity(TorchActivity.class).setup();
		prefs.edit().putBoolean("noti", true).commit();
		// Destroy records a stop request for StarterService and resets "noti" to false.
		controller.pause().stop().destroy();
		assertEquals(StarterService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean("noti", true));
	}
}
