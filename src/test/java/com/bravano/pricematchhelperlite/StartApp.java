/*
 * Builds the manifest's launcher activity, then follows the chain of activities it starts,
 * building each one in turn until none is queued. If an alert is left showing, it confirms the
 * alert and presses Back until that screen finishes, printing each toast. Then it returns to the
 * first activity, lets the main looper settle, prints every visible non-empty text in the view
 * tree and renders the decor view to a PNG. Native graphics mode makes that drawing produce real
 * pixels.
 */
package com.bravano.pricematchhelperlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The README's start: launches the app as a user would on a fresh install, prints what the screens
// show and draws the hub into target/start.png. Not a test (its name matches no surefire pattern).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This intent is null if the manifest declares no launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launcher activity (from the manifest): " + launch.getComponent().getClassName());
		ActivityController<? extends Activity> hub = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

		// The first start runs the activities the launcher opens, each as it is asked for.
		Activity last = hub.get();
		// The application shadow hands out started intents in order. Each activity built here may
		// queue more, so the loop ends only when the chain stops.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			// For classes in the app's package the short class name begins with ".", which
			// substring(1) drops.
			System.out.println("It opens " + next.getComponent().getShortClassName().substring(1)
					+ (next.getExtras() == null ? "" : " with extras " + next.getExtras()));
			last = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// isFinishing is true when the activity called finish() during its setup.
			if (last.isFinishing()) {
				System.out.println("  which sets the app up and closes");
			}
		}
		// This is the latest alert of the whole run, possibly from an earlier activity, so only
		// one that is still showing is handled.
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		if (welcome != null && welcome.isShowing()) {
			System.out.println("  " + last.getLocalClassName() + " shows the dialog \""
					+ shadowOf(welcome).getTitle() + "\": " + shadowOf(welcome).getMessage().toString().trim().replace("\n\n", " "));
			welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			System.out.println("The user presses OK, then Back twice without setting a place:");
			// Every Back press prints the toast it produced; the loop stops only once the screen
			// calls finish.
			while (!last.isFinishing()) {
				last.onBackPressed();
				System.out.println("  \"" + ShadowToast.getTextOfLatestToast() + "\"");
			}
		}

		// hub.get() returns the same first activity instance, now back on top.
		Activity main = hub.get();
		// Runs pending layout and posted work so the decor view has a real size; createBitmap
		// throws on a zero width or height.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = main.getWindow().getDecorView();
		System.out.println("Back on " + main.getLocalClassName() + ", titled \"" + main.getTitle()
				+ "\"; the screen shows:");
		printTexts(decor);

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target/ is
		// missing.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first, skipping invisible or gone views together with their whole
	 * subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			TextView text = (TextView) view;
			// as drawn: a button's transformation writes its text in capitals
			CharSequence shown = text.getTransformationMethod() == null ? text.getText()
					: text.getTransformationMethod().getTransformation(text.getText(), text);
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
