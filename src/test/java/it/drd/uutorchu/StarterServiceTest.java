/*
 * Exercises StarterService with LauncherWidgetShadow installed, so provider-level updates from the
 * app reach the widget that setUp creates. Each test lights the torch first, either through the
 * torch button or through startLit. It then sends the service a second intent, taken from the
 * button's queued start or from the notification's content intent. Afterwards it checks the
 * camera, notification 1337, the widget drawable and whether the service stopped itself. The
 * "ActivityState" preference is set before a notification tap, and the tests show it decides
 * between switching off and reopening TorchActivity.
 */
package it.drd.uutorchu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherWidgetShadow.class)
public class StarterServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
	/**
	 * The widget's root view; its image drawable reflects whatever the service last pushed for the
	 * provider.
	 */
	private View widget;

	@Before
	public void setUp()
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// setCameraFlash comes first, so the widget and every later component run on a device with
		// a flash.
		widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(aggiornawidget.class, R.layout.widget_layout));
	}

	/**
	 * A plain explicit intent with start id 1; the tests treat this start as switching the torch
	 * on and then read notification 1337.
	 */
	private ServiceController<StarterService> startLit()
	{
		return Robolectric.buildService(StarterService.class, new Intent(app, StarterService.class))
				.create().startCommand(0, 1);
	}

	@Test
	public void torchButtonSwitchesTheFlashOnAndOff()
	{
		TorchActivity activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
		View torch = activity.findViewById(R.id.btttorch1);
		torch.performClick();
		assertEquals(R.drawable.onbutton, TorchActivityTest.image(torch));
		// The click only records a start request, so the test builds the service itself from the
		// intent the activity queued.
		ServiceController<StarterService> service = Robolectric.buildService(StarterService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// camera is a private field of the service, read by reflection, so renaming it breaks this
		// test.
		Camera camera = ReflectionHelpers.getField(service.get(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		Notification notification = notifications.getNotification(1337);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals(app.getString(R.string.notificationtittle), shadowOf(notification).getContentText());
		assertEquals(R.drawable.widgeton, TorchActivityTest.image(widget));

		torch.performClick();
		assertEquals(R.drawable.offbutton, TorchActivityTest.image(torch));
		// Same service instance with a second start id, fed the intent that the second click
		// queued.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
		assertNull(notifications.getNotification(1337));
		assertEquals(R.drawable.widgetoff, TorchActivityTest.image(widget));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// Release is checked only after destroy, since stopping itself did not release the camera.
		service.destroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void notificationTapSwitchesOffWhenTheScreenIsNotInFront()
	{
		ServiceController<StarterService> service = startLit();
		PendingIntent tap = notifications.getNotification(1337).contentIntent;
		// The tap restarts StarterService instead of opening an activity directly.
		assertTrue(shadowOf(tap).isServiceIntent());
		// commit writes synchronously, so the value is in place before the service handles the
		// tap.
		prefs.edit().putBoolean("ActivityState", false).commit();

		service.withIntent(shadowOf(tap).getSavedIntent()).startCommand(0, 2);
		assertNull(notifications.getNotification(1337));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// With ActivityState false, the tap switches off and opens no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notificationTapOnANewServiceSwitchesOffWithoutACamera()
	{
		startLit();
		Intent tap = shadowOf(notifications.getNotification(1337).contentIntent).getSavedIntent();
		prefs.edit().putBoolean("ActivityState", false).commit();

		// A newly created instance gets the tap intent as its first start, so it never opened the
		// camera, yet it still clears the notification, redraws the widget as off and stops.
		ServiceController<StarterService> fresh = Robolectric.buildService(StarterService.class, tap)
				.create().startCommand(0, 1);
		assertNull(notifications.getNotification(1337));
		assertEquals(R.drawable.widgetoff, TorchActivityTest.image(widget));
		assertTrue(shadowOf(fresh.get()).isStoppedBySelf());
		fresh.destroy();
	}

	@Test
	public void notificationTapOpensTheScreenWhenItIsInFront()
	{
		ServiceController<StarterService> service = startLit();
		Intent tap = shadowOf(notifications.getNotification(1337).contentIntent).getSavedIntent();
		prefs.edit().putBoolean("ActivityState", true).commit();

		// With ActivityState true, the tap brings TorchActivity forward and sets "noti", which
		// TorchActivityTest shows makes the activity finish on resume.
		service.withIntent(tap).startCommand(0, 2);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TorchActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(prefs.getBoolean("noti", false));
	}
}
