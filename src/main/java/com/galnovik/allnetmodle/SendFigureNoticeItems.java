/*
 * Decoded response with status and info, extending BaseJsonObject, with info set empty by the
 * constructor.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class SendFigureNoticeItems extends BaseJsonObject {
	// json decode
	@NetJsonFiled()
	public int status;
	@NetJsonFiled()
	public String info;
	
	public SendFigureNoticeItems() {
		info = "";
	}
}
