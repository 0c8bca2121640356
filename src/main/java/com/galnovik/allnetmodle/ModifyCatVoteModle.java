/*
 * Decoded response with nowfav, voteinfo, status and info, where voteinfo and info start empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class ModifyCatVoteModle {
	/** 当前赞/票的个数 */
	@NetJsonFiled()
	public int nowfav;
	@NetJsonFiled()
	public String voteinfo;
	
	@NetJsonFiled()
	public int status;
	@NetJsonFiled()
	public String info;
	
	/** 不参与json解析 */
	public int favme;
	
	public ModifyCatVoteModle() {
		voteinfo = "";
		info = "";
	}
}
