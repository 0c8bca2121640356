/* Replacement for a third-party UI demo's text view (no registry serves its package): a plain TextView under the name the layouts use. */
package com.immomo.momo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HandyTextView extends TextView {

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
