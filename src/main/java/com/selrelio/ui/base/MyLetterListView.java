/*
 * Vertical index of 27 labels: onDraw splits the height into equal rows and bolds the chosen one,
 * while onTouchEvent maps the touch Y to a row, reports each new row to the listener and shows it
 * in the optional popup TextView. Lifting or cancelling clears the choice, the background and the
 * popup. The choose field links the two: touch writes it, drawing reads it.
 */
package com.selrelio.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人字母索引条: "#" 与 A-Z 竖排, 手指按住或滑过时回调所在字母, 并在气泡TextView中显示该字母。
 */
public class MyLetterListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	/**
	 * -1 means no row is touched; otherwise an index into LETTERS.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#636363"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setFakeBoldText(i == choose);
			// Baseline centres the text in row i: row middle minus half of (descent + ascent),
			// ascent being negative.
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Row from Y, e.g. height 540 gives 20px rows, so y=45 is row 2 ("B"); the int cast
		// truncates toward zero, so a Y slightly above the top still maps to row 0.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				setBackgroundColor(Color.TRANSPARENT);
				if (mTextDialog != null) {
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				invalidate();
				break;
			default:
				// Tint shown only while a finger is down.
				setBackgroundColor(0x22000000);
				// Listener and popup fire only when the row changes, so sliding within one row
				// calls back once; rows outside 0..26 are ignored.
				if (c != choose && c >= 0 && c < LETTERS.length) {
					choose = c;
					if (onTouchingLetterChangedListener != null) {
						onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(LETTERS[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					invalidate();
				}
				break;
		}
		// Consumes every event so the following MOVE and UP events keep arriving here.
		return true;
	}
}
