/* Replacement for a third-party floating action button (no registry serves its package): a round button under the name the layouts use. */
package com.faizmalkani.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 悬浮按钮 — small replacement for the FloatingActionButton library (no Maven artifact): a round
 * coloured button showing the icon given by android:src; callers use only the plain View API.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(0xFF009688);
		setBackgroundDrawable(circle);
		setScaleType(ScaleType.CENTER);
	}
}
