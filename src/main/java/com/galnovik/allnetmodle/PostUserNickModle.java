/*
 * Decoded response with status, info and nownick, where both strings start empty rather than null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class PostUserNickModle {
	@NetJsonFiled()
	public int status;
	@NetJsonFiled()
	public String info;
	@NetJsonFiled()
	public String nownick; 
	
	public PostUserNickModle() {
		info = "";
		nownick = "";
	}
}
