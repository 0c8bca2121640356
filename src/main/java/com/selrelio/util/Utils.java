/*
 * Gender icon lookup; the bitmap comes from the ShareBmpManager singleton by drawable id rather
 * than being decoded here.
 */
package com.selrelio.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.galnovik.base.ShareBmpManager;
import com.galnovik.physician.assistants.R;

public class Utils {

	/**
	 * 性别图标：1 为女，其余为男（与名片页一致）
	 */
	public static Bitmap getGender(Resources res, int gender) {
		return ShareBmpManager.getInstance().getShareBmp(res,
				gender == 1 ? R.drawable.ic_sex_female : R.drawable.ic_sex_male);
	}
}
