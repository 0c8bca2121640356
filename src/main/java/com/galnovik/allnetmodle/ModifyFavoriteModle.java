/*
 * Decoded response with favme, nowfav, status and info, all ints except info, which the
 * constructor sets empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class ModifyFavoriteModle {
	@NetJsonFiled()
	public int favme;
	@NetJsonFiled()
	public int nowfav;
	/** 回执状态 */
	@NetJsonFiled()
	public int status;
	@NetJsonFiled()
	public String info;
	
	
	public ModifyFavoriteModle() {
		info = "";
	}
}
