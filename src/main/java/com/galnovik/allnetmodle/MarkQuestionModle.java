/*
 * Decoded response of just status and info, with info starting empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class MarkQuestionModle {
	@NetJsonFiled()
	public int status;

	@NetJsonFiled()
	public String info = "";
}
