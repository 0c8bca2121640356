/* Replacement for a third-party UI demo's loading dialog (no registry serves its package): a spinner with a line of text. */
package com.immomo.momo.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FlippingLoadingDialog extends Dialog {

	private TextView mText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(context));
		mText = new TextView(context);
		mText.setPadding(30, 0, 0, 0);
		layout.addView(mText);
		setContentView(layout);
		setText(text);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
