/*
 * Activity with no behaviour beyond what BaseActivity does on creation.
 */
package com.galnovik.base;

import android.os.Bundle;

import com.galnovik.physician.assistants.activity.BaseActivity;

public class CrashReportActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		 
	}

}
