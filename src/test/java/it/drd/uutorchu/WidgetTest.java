/*
 * Clicks the widget button and lets the main looper deliver the broadcast to the receiver. The
 * receiver redraws the widget from whether StarterService is listed as running and starts the
 * service on each click. When the service runs, the button shows widgeton; when none runs, it
 * shows widgetoff. LauncherWidgetShadow lets the receiver's provider-wide update reach the created
 * widget.
 */
package it.drd.uutorchu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherWidgetShadow.class)
public class WidgetTest
{
	@Test
	public void widgetButtonReachesTheReceiverWhichRedrawsAndStartsTheService()
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View button = widgets.getViewFor(widgets.createWidget(aggiornawidget.class, R.layout.widget_layout));

		TorchActivityTest.serviceRuns(app, true);
		button.performClick();
		// The click only queues the broadcast; idling the main looper delivers it before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.widgeton, TorchActivityTest.image(button));
		// A start request is expected on both clicks, whichever drawable is shown.
		assertEquals(StarterService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		TorchActivityTest.serviceRuns(app, false);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.widgetoff, TorchActivityTest.image(button));
		assertEquals(StarterService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
