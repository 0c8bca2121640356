/*
 * Decoded response with status, info and nowsub; the constructor sets info to empty and leaves
 * nowsub null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class ModifyCatSubModle {
	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info;
	/** 当前状态 */
	@NetJsonFiled
	public String nowsub;
	
	public ModifyCatSubModle() {
		info = "";
	}
}
