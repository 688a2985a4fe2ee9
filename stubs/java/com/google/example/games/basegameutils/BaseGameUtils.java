// Plain stand-in for the BaseGameUtils sign-in helper: it shows the error in a dialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	public static void showActivityResultError(Activity activity, int requestCode,
			int actResp, int errorDescription) {
		new AlertDialog.Builder(activity).setMessage(activity.getString(errorDescription))
				.setNeutralButton(android.R.string.ok, null).show();
	}

	/**
	 * Unlike the real helper, it never attempts a resolution: it always shows the fallback message
	 * and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
				.setNeutralButton(android.R.string.ok, null).show();
		return false;
	}
}
