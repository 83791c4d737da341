/*
 * Stand-in for the push plug-in, which is not to be had here. It logs the launch and shows
 * nothing.
 */
package api.plugin.business;

import android.content.Context;
import android.util.Log;

public class PushActivity {
	public static void launch(Context context) {
		Log.i("PushActivity", "launch");
	}
}
