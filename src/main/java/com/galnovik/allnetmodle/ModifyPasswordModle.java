/*
 * Decoded response of status and info, where info starts empty rather than null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class ModifyPasswordModle {
	// json decode
	@NetJsonFiled()
	public int status;
	@NetJsonFiled()
	public String info;
	
	public ModifyPasswordModle() {
		info = "";
	}
}
