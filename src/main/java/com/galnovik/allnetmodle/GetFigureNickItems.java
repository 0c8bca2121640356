/*
 * Decoded response with status, info, uacc and nick, and it does not extend BaseJsonObject.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetFigureNickItems {
	@NetJsonFiled()
	public int status;
	@NetJsonFiled()
	public String info;
	@NetJsonFiled()
	public String uacc;
	@NetJsonFiled()
	public String nick;
	
	/**
	 * All three strings start empty rather than null, and status starts at 0.
	 */
	public GetFigureNickItems() {
		info = "";
		uacc = "";
		nick = "";
	}
}
