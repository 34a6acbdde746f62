/*
 * Finds the launcher activity by asking the package manager which activity answers a MAIN/LAUNCHER
 * intent limited to the app's package, then builds that class through Robolectric with the same
 * intent. After settling, printTexts walks the decor view, and the same view is drawn into an
 * ARGB_8888 bitmap that is written as a PNG at quality 100. NATIVE graphics mode is needed so that
 * the drawing produces real pixels.
 */
package com.drabezo.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.drabezo.mobileapp.services.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would, with the server stand-in running (or the one given by
 * -Ddrabezo.server), prints the texts on the screen and saves a screenshot to target/start.png.
 * Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws IndexOutOfBoundsException when no activity of
		// the package answers the launcher intent.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// asSubclass fails with ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		settle();
		settle();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + launcher.activityInfo.name + " (server " + System.getProperty("drabezo.server")
				+ ", registered as user " + UserService.getUserId() + ")");
		printTexts(root);
		// The decor view must already be laid out, because createBitmap throws
		// IllegalArgumentException for a zero width or height.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File("target/start.png");
		FileOutputStream os = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("== screenshot: " + out.getAbsolutePath());
	}

	/**
	 * Visits views depth first in child order, so texts print in layout order. A view that is not
	 * VISIBLE ends the walk for its whole subtree, and Buttons, being TextViews, print their
	 * labels too.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
