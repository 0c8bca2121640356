/*
 * One entry of the data list in GetVedioDetailModle and GetVedioCommentModle; id, replyuserid and
 * isreply are ints defaulting to 0, and the other strings start empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetVedioDetailSonModle {

	@NetJsonFiled
	public String userid = "";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public int id;
	@NetJsonFiled
	public String nickname = "";
	@NetJsonFiled
	public String content = "";
	@NetJsonFiled
	public String replycount = "";
	@NetJsonFiled
	public String time = "";
	@NetJsonFiled
	public int replyuserid;
	@NetJsonFiled
	public int isreply;
	@NetJsonFiled
	public String replyusername = "";
}
