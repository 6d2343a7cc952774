package com.bravano.pricematchhelperlite;

import android.app.Activity;

/**
 * An Activity with no behaviour of its own. It sets no layout.
 */
public class PlaceholderActivity extends Activity {
}
