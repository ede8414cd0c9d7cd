/*
 * Shows a player message as a short toast or an alert with an OK button, posting the work to the
 * activity's UI thread so it can be called from any thread.
 */
package com.galmera.gameplus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

/**
 * Shows an SDK message to the player on the activity's UI thread.
 */
public class AlertAndToastUtil {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_TOAST = 1;
	public static final int TYPE_ALERT = 2;

	/**
	 * Returns at once for a null activity, an empty message or TYPE_NONE. Any other type except
	 * TYPE_ALERT, including unknown numbers, falls back to a toast.
	 */
	public static void showMessage(final Activity activity, final String msg, final int type) {
		if (activity == null || StringUtils.isEmpty(msg) || type == TYPE_NONE) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (type == TYPE_ALERT) {
					new AlertDialog.Builder(activity).setMessage(msg)
							.setPositiveButton(android.R.string.ok, null).show();
				} else {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
