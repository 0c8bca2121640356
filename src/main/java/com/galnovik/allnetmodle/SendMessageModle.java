/*
 * Decoded response of status and an info string that starts empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class SendMessageModle {
	@NetJsonFiled()
	public int status;
	
	@NetJsonFiled()
	public String info = "";
}
