// Stand-in for Vitamio (io.vov.vitamio, the video library, not served by any registry): nothing to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
