/*
 * Runs the app under Robolectric as a device would: it turns on the camera-flash feature, resolves
 * the package's launch intent to its activity class, and brings that activity through setup. It
 * then creates one aggiornawidget instance and prints its views. Next it prints the decor view
 * tree to stdout through the recursive print helper. Last, it draws the tree into an ARGB bitmap
 * and writes it as a PNG. Native graphics mode makes draw produce real pixels.
 */
package it.drd.uutorchu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the phone, which launches the launcher activity on a device with a camera
 * flash and puts the home-screen widget up; prints the main screen and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTorch
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The feature is set before the activity is built, so setup already sees a device with a
		// flash.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The class is taken from whatever activity the manifest marks as the launcher, not from a
		// fixed name.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(aggiornawidget.class, R.layout.widget_layout);
		System.out.println("Widget " + widget + ": " + widgets.getViewFor(widget));
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// The bitmap takes the size the decor view has after setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the stream even if compress fails; FileOutputStream throws if
		// the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void print(View view, String indent)
	{
		// Views without a positive id print an empty name, since there is no resource entry to
		// look up for them.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + " visibility=" + view.getVisibility());
		if (view instanceof ViewGroup)
		{
			// Walks depth-first; each nested level is indented two more spaces.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
