/*
 * Decoded response of status and info, with info set empty by the constructor.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class ModifyFigureSubItems {
	// json decode
	@NetJsonFiled()
	public int status;
	@NetJsonFiled()
	public String info;
	
	public ModifyFigureSubItems() {
		info = "";
	}
}
