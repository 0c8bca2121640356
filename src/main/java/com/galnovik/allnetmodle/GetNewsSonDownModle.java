/*
 * Innermost level of the news response, one childdata entry of GetNewsSonModle with id, title, pic
 * and detail.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetNewsSonDownModle {
	@NetJsonFiled
	public int id;
	@NetJsonFiled
	public String title = "";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public String detail = "";
}
