/*
 * Calls View.postOnAnimation, an API added in Jelly Bean, so the given runnable runs on the next
 * animation frame.
 */
package com.selrelio.ui.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16
{
	public static void postOnAnimation(View view, Runnable pr) {
		view.postOnAnimation(pr);
	}
}
