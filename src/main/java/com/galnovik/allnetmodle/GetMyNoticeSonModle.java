/*
 * One entry of GetMyNoticeModle.data; all five fields are strings that start empty, including
 * iseach and interest.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetMyNoticeSonModle {
	@NetJsonFiled
	public String userid ="";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public String nickname = "";
	@NetJsonFiled
	public String iseach = "";
	@NetJsonFiled
	public String interest = "";
}
