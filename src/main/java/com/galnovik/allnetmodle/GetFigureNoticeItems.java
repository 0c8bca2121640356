/*
 * Decoded response holding one data list of FigureNoticeItem entries.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.notice.FigureNoticeItem;

import java.util.ArrayList;

public class GetFigureNoticeItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled(objClassName = "com.selrelio.figure.notice.FigureNoticeItem")
	public ArrayList<FigureNoticeItem> data;
	
	/**
	 * Begins with an empty list, so a fresh instance has no null data field.
	 */
	public GetFigureNoticeItems() {
		data = new ArrayList<FigureNoticeItem>();
	}
}
