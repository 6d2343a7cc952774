/*
 * Checks that applyFont walks a nested view tree and gives the named asset font to every TextView.
 * This includes a Button inside a child layout and an EditText that comes after a view whose
 * setTypeface throws, so one failure must not stop the walk.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontApplierTest {

	@Test
	public void everyTextViewGetsTheFontPastAFailingOne() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(context), inner = new LinearLayout(context);
		root.addView(new TextView(context) {
			boolean built = true; // false while TextView's constructor sets its own typeface

			@Override
			public void setTypeface(Typeface tf) {
				if (built) {
					throw new IllegalStateException();
				}
				super.setTypeface(tf);
			}
		});
		Button button = new Button(context);
		EditText edit = new EditText(context);
		inner.addView(button);
		// An empty layout inside the tree covers a ViewGroup with no children.
		inner.addView(new LinearLayout(context));
		root.addView(inner);
		root.addView(edit);

		FontApplier.applyFont(context, root, "fontawesome-webfont.ttf");

		// The shadow typeface records the asset name as its family, so equality here means the
		// font came from that file.
		for (TextView v : new TextView[] {button, edit}) {
			assertEquals("fontawesome-webfont.ttf", shadowOf(v.getTypeface()).getFontDescription().getFamilyName());
		}
	}
}
