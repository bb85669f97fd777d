/*
 * Checks TorchActivityOld, which depends on the plain camera feature instead of the flash feature.
 * With a camera, the torch click shows onbutton and queues a StarterService start. The screen
 * button sets full brightness and shows the slider, and slider progress p becomes brightness
 * p/100. A second click restores the system value and hides the slider. Without a camera, the
 * torch button stays invisible and neither button has a listener.
 */
package it.drd.uutorchu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorchActivityOldTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void withCameraTheButtonsStartTheServiceAndSetBrightness()
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// System brightness 51 of 255 is 0.2, which the test later expects back as the restored
		// value and as slider progress 20.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		TorchActivityOld activity = Robolectric.buildActivity(TorchActivityOld.class).setup().get();
		View torch = activity.findViewById(R.id.btttorch1);
		View screen = activity.findViewById(R.id.bttscreen1);
		SeekBar slider = activity.findViewById(R.id.skkBrightness1);

		torch.performClick();
		assertEquals(R.drawable.onbutton, TorchActivityTest.image(torch));
		assertEquals(StarterService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		screen.performClick();
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(View.VISIBLE, slider.getVisibility());
		// Unlike TorchActivity, the slider starts at the system value: 51/255 = 0.2, shown as 20.
		assertEquals(20, slider.getProgress());
		slider.setProgress(30);
		// Progress 30 gives 30/100 = 0.3.
		assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		screen.performClick();
		assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(View.INVISIBLE, slider.getVisibility());
	}

	@Test
	public void withoutCameraTheTorchButtonIsInvisibleAndNothingListens()
	{
		// The pause step shows that pausing without a camera leaves the window with no brightness
		// override.
		TorchActivityOld activity = Robolectric.buildActivity(TorchActivityOld.class).setup().pause().get();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btttorch1).getVisibility());
		assertFalse(activity.findViewById(R.id.btttorch1).hasOnClickListeners());
		assertFalse(activity.findViewById(R.id.bttscreen1).hasOnClickListeners());
	}
}
