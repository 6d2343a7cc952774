package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartOpensTheWizard() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartupWizard.class.getName(), next.getComponent().getClassName());
	}
}
