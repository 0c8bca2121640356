package com.selrelio.figure.votecategory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 其他分类的 GridView：measures to its full height, so it does not scroll inside the page's
 * ScrollView.
 */
public class OtherGridView extends GridView {

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
