/*
 * Stand-in for the daily sign-in plug-in, which is not to be had here. It shows nothing and
 * returns false, and keeps the callback so that a test can answer as the plug-in would.
 */
package api.plugin.business;

import android.app.Activity;

public class SignUpActivity {
	public interface SignUpCallback {
		void onSignUpSelected(int id);

		void onFinished();
	}

	private static SignUpCallback callback;

	public static boolean showIfNeeded(Activity activity, SignUpCallback signUpCallback) {
		callback = signUpCallback;
		return false;
	}

	/** The callback of the last showIfNeeded, for a test to answer. */
	public static SignUpCallback getCallback() {
		return callback;
	}
}
