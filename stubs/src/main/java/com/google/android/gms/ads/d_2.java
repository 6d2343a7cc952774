// Stand-in for the obfuscated Google ad sizes.
package com.google.android.gms.ads;

public class d_2 {
	// The smart banner size.
	public static final d_2 g = new d_2();
}
