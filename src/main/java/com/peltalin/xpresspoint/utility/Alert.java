/*
 * Builds the dialog and shows it at once. Nothing is returned, so a caller can't dismiss it, and
 * each call shows a new dialog on top of any earlier one.
 */
package com.peltalin.xpresspoint.utility;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The error dialog that the screens show when there is nothing to display.
 */
public class Alert {

	/**
	 * The context must be able to show a dialog, since the dialog is built and shown straight from
	 * it.
	 */
	public static void alertDialog(String title, String message, Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// A button without a listener just closes the dialog.
		alertDialog.setPositiveButton("OK", null);
		alertDialog.show();
	}
}
