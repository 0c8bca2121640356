/*
 * Shows a short toast straight away, from either plain text or a string resource.
 */
package com.selrelio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Here message is a string resource id, which makeText looks up itself.
	 */
	public static void showShort(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
