/*
 * Click listener that shows the dialog it was built with on each click.
 */
package com.selrelio.util;

import android.app.Dialog;
import android.view.View;

/**
 * 点击按钮时弹出给定的对话框（颜色选择器用）
 */
public class OnStartButton implements View.OnClickListener {

	private Dialog dialog;

	public OnStartButton(Dialog d) {
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.show();
	}
}
