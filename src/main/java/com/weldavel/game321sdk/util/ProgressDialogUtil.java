/*
 * Shows a non-cancelable progress dialog with the given message resource and returns it; only the
 * caller can dismiss it, as the network callbacks do with cancel.
 */
package com.weldavel.game321sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

	public static ProgressDialog showProgressView(Context context, int msgResId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(msgResId));
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
