/*
 * Settings screen that binds each checkbox and the ring-type radio group to a preference key. Each
 * control starts from the stored value, or its default, and writes the new value back as soon as
 * it changes. Both the up button and back set RESULT_OK before closing.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;

/**
 * 设置页面。各开关直接写入 PreVals (默认 SharedPreferences), 由读取它们的地方实时生效:
 * reconnect / foregroundService / ringtone / ringtype (NeweService),
 * show_my_head / show_msg_sta (ChatAdapter), showOffline (RosterAdapter)。
 * ringtone 为 true 表示新消息不响铃 (NeweService 在它为 false 时播放 ringtype 对应的提示音)。
 */
public class SettingActivity extends BaseActivity {

	/**
	 * The order matters: index i stores ringtype i + 1.
	 */
	private static final int[] RING_IDS = { R.id.setting_ring_1, R.id.setting_ring_2, R.id.setting_ring_3, R.id.setting_ring_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ActionBar bar = getActionBar();
		bar.setTitle("设置");
		bar.setDisplayHomeAsUpEnabled(true);

		bindCheck(R.id.setting_reconnect, "reconnect", true);
		bindCheck(R.id.setting_foreground, "foregroundService", true);
		bindCheck(R.id.setting_ringtone, "ringtone", false);
		bindCheck(R.id.setting_show_my_head, "show_my_head", true);
		bindCheck(R.id.setting_show_msg_sta, "show_msg_sta", false);
		bindCheck(R.id.setting_show_offline, "showOffline", true);

		// 提示音 1-4
		RadioGroup ringGroup = (RadioGroup) findViewById(R.id.setting_ringtype);
		int ringtype = PreVals.getInt(this, "ringtype", 1);
		// For example, ringtype 3 checks RING_IDS[2]. A stored value outside 1 to 4 leaves no
		// button checked.
		if (ringtype >= 1 && ringtype <= RING_IDS.length) {
			((RadioButton) findViewById(RING_IDS[ringtype - 1])).setChecked(true);
		}
		// The listener is attached after the initial check, so showing the stored value doesn't
		// write it back.
		ringGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < RING_IDS.length; i++) {
					if (RING_IDS[i] == checkedId) {
						// A checkedId not found in RING_IDS writes nothing.
						PreVals.setInt(SettingActivity.this, "ringtype", i + 1);
					}
				}
			}
		});
	}

	private void bindCheck(int id, final String key, boolean defValue) {
		CheckBox box = (CheckBox) findViewById(id);
		// The stored value is set before the listener is attached, so restoring it triggers no
		// write.
		box.setChecked(PreVals.getBoolean(this, key, defValue));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreVals.setBoolean(SettingActivity.this, key, isChecked);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// RESULT_OK is returned even when nothing changed.
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
