/*
 * Emoji panel view: it inflates its layout, then shares one adapter between two pages that
 * showPage switches by refilling mKeys and setting mBigMode. Grid clicks pass the key at the
 * clicked position to the listener, picking the big or small callback by mBigMode, and the
 * backspace button only forwards to onBackspace. The static input and backspace helpers do not
 * touch any panel state and act on whatever EditText they are given.
 */
package com.selrelio.ui.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galvino.config.PreConf;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：“表情”页为小表情（XXApp 的表情表，点击把表情代码插入输入框），
 * “大表情”页为大表情（点击直接发送，key 见 demap），右下角为删除键。
 */
public class EmojiKeyboard extends LinearLayout {

	/**
	 * Host callbacks; both selection methods receive a key taken from mKeys, onBackspace receives
	 * nothing.
	 */
	public interface EventListener {
		void onBigEmojiSel(String link);

		void onEmojiSelected(String key);

		void onBackspace();
	}

	/** 大表情 key，图片为 drawable emz_<key>_2x */
	private static final String[] BIG_EMOJI = { "01", "02", "03", "04", "05",
			"06" };

	private EventListener mEventListener;
	private GridView mGrid;
	private TextView mSmallTab;
	private TextView mBigTab;
	/**
	 * Keys of the current page in grid order; the adapter and the click handler both index into
	 * it, so it changes only in showPage together with mBigMode and a notify.
	 */
	private List<String> mKeys = new ArrayList<String>();
	/**
	 * Chooses both the click callback and how getView loads each image.
	 */
	private boolean mBigMode = false;

	public EmojiKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.emoji_keyboard, this, true);
		mGrid = (GridView) findViewById(R.id.emoji_keyboard_grid);
		mSmallTab = (TextView) findViewById(R.id.emoji_keyboard_tab_small);
		mBigTab = (TextView) findViewById(R.id.emoji_keyboard_tab_big);
		// Final so the tab listeners can hand the same adapter to showPage.
		final EmojiAdapter adapter = new EmojiAdapter();
		mGrid.setAdapter(adapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are dropped while no listener is set.
				if (mEventListener == null) {
					return;
				}
				if (mBigMode) {
					mEventListener.onBigEmojiSel(mKeys.get(position));
				} else {
					mEventListener.onEmojiSelected(mKeys.get(position));
				}
			}
		});
		mSmallTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(false, adapter);
			}
		});
		mBigTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(true, adapter);
			}
		});
		findViewById(R.id.emoji_keyboard_backspace).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mEventListener != null) {
							mEventListener.onBackspace();
						}
					}
				});
		// The panel starts on the small-emoji page.
		showPage(false, adapter);
	}

	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}

	private void showPage(boolean big, EmojiAdapter adapter) {
		mBigMode = big;
		mKeys.clear();
		if (big) {
			for (String key : BIG_EMOJI) {
				mKeys.add(key);
			}
			// Fewer, larger cells for the big page.
			mGrid.setNumColumns(4);
		} else {
			// Without the application instance the small page stays empty.
			if (XXApp.getInstance() != null) {
				// Grid order is whatever order the face map's key set iterates in.
				mKeys.addAll(XXApp.getInstance().getFaceMap().keySet());
			}
			mGrid.setNumColumns(7);
		}
		mSmallTab.setSelected(!big);
		mBigTab.setSelected(big);
		// Required after mKeys changes; the adapter reads mKeys and mBigMode live rather than
		// keeping a copy.
		adapter.notifyDataSetChanged();
	}

	private class EmojiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return mKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views may come from the other page, so size and layout params are reset on
			// every call, not only on creation.
			ImageView iv = (ImageView) convertView;
			int size = dp(mBigMode ? 64 : 36);
			if (iv == null) {
				iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int pad = dp(4);
				iv.setPadding(pad, pad, pad, pad);
			}
			iv.setLayoutParams(new GridView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, size));
			String key = mKeys.get(position);
			if (mBigMode) {
				// Big emoji are looked up by resource name at runtime (prefix + key + suffix in
				// drawable); getIdentifier returns 0 when no such name exists.
				iv.setImageResource(getResources().getIdentifier(
						PreConf.EMOPREFIX + key + PreConf.EMOSUFFIX,
						"drawable", getContext().getPackageName()));
			} else {
				// Small emoji use the face map value directly as the drawable id.
				iv.setImageResource(XXApp.getInstance().getFaceMap().get(key));
			}
			iv.setContentDescription(key);
			return iv;
		}
	}

	/**
	 * Converts dp to pixels and truncates, e.g. 36dp at density 1.5 gives 54.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getResources().getDisplayMetrics());
	}

	/** 在光标处插入表情代码（替换选中的文字），输入框中显示为表情图 */
	public static void input(EditText editText, String key) {
		if (editText == null || key == null) {
			return;
		}
		// Selection is -1 when there is no cursor; clamping to 0 then inserts at the start.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		CharSequence face = XMPPUtil.convertNormalStringToSpannableString(
				editText.getContext(), key, true);
		// Min and max order a backwards selection, e.g. start 8 and end 3 replace chars 3 to 8.
		editText.getText().replace(Math.min(start, end), Math.max(start, end),
				face, 0, face.length());
	}

	/** 删除光标前的一个字符；光标前是完整的表情代码时整个删除 */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// A selection is deleted as a whole, without looking for emoji codes.
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		// Cursor at the start (0) or absent (-1) deletes nothing.
		if (start <= 0) {
			return;
		}
		String before = text.subSequence(0, start).toString();
		// Keys are tried in the face map's iteration order and the first one ending the text
		// before the cursor is removed in one step, e.g. a 4-char code goes as 4 chars.
		for (String key : XXApp.getInstance().getFaceMap().keySet()) {
			if (before.endsWith(key)) {
				text.delete(start - key.length(), start);
				return;
			}
		}
		// No key matched, so only the single char before the cursor is removed.
		text.delete(start - 1, start);
	}
}
