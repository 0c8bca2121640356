/* Stand-in for the yskang ColorPicker library (package com.yskang.colorpicker, no registry serves it):
 * a small dialog built in code with a preview, hue/saturation/brightness/alpha bars and up to five
 * preset buttons; OK calls onSelected(color). Only the members the app calls. */
package com.yskang.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPicker {

	private static final int MAX_PRESETS = 5;

	private final Context context;
	private final OnColorSelectedListener listener;
	private final ArrayList<Integer> presetColors;
	private int color;
	private Dialog dialog;

	private View preview;
	private SeekBar hueBar, satBar, valBar, alphaBar;

	public ColorPicker(Context context, int initialColor,
			OnColorSelectedListener listener, ArrayList<Integer> presetColors) {
		this.context = context;
		this.color = initialColor;
		this.listener = listener;
		this.presetColors = presetColors;
	}

	public Dialog getDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(context).setTitle("选择颜色")
					.setView(buildView())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							if (listener != null) {
								listener.onSelected(color);
							}
						}
					}).setNegativeButton("取消", null).create();
		}
		return dialog;
	}

	private View buildView() {
		int pad = dp(12);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		preview = new View(context);
		root.addView(preview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(40)));

		SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					color = Color.HSVToColor(alphaBar.getProgress(), new float[] {
							hueBar.getProgress(), satBar.getProgress() / 255f,
							valBar.getProgress() / 255f });
					preview.setBackgroundColor(color);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		hueBar = addBar(root, "色相", 359, l);
		satBar = addBar(root, "饱和度", 255, l);
		valBar = addBar(root, "亮度", 255, l);
		alphaBar = addBar(root, "透明度", 255, l);

		if (presetColors != null && !presetColors.isEmpty()) {
			LinearLayout presets = new LinearLayout(context);
			presets.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < presetColors.size() && i < MAX_PRESETS; i++) {
				final int c = presetColors.get(i);
				Button b = new Button(context);
				b.setBackgroundColor(c);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColor(c);
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(36), 1);
				lp.setMargins(dp(3), dp(8), dp(3), 0);
				presets.addView(b, lp);
			}
			root.addView(presets);
		}
		setColor(color);
		return root;
	}

	private SeekBar addBar(LinearLayout root, String title, int max,
			SeekBar.OnSeekBarChangeListener l) {
		TextView t = new TextView(context);
		t.setText(title);
		t.setPadding(0, dp(8), 0, 0);
		root.addView(t);
		SeekBar bar = new SeekBar(context);
		bar.setMax(max);
		bar.setOnSeekBarChangeListener(l);
		root.addView(bar);
		return bar;
	}

	private void setColor(int c) {
		color = c;
		float[] hsv = new float[3];
		Color.colorToHSV(c, hsv);
		hueBar.setProgress((int) hsv[0]);
		satBar.setProgress(Math.round(hsv[1] * 255));
		valBar.setProgress(Math.round(hsv[2] * 255));
		alphaBar.setProgress(Color.alpha(c));
		preview.setBackgroundColor(c);
	}

	private int dp(int v) {
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
