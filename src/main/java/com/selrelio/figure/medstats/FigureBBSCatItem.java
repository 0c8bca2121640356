/*
 * Holds one discussion-board section read from network JSON, with each field tagged NetJsonFiled
 * and most defaults empty or zero.
 */
package com.selrelio.figure.medstats;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

//BBS Cats -- 这里应该是板块

public class FigureBBSCatItem {

	@NetJsonFiled
	public String id = "";
	@NetJsonFiled
	public String title = "";				//Cats 标题
	@NetJsonFiled
	public String create_time = "";			
	@NetJsonFiled
	public int post_count = 0;				//帖子数量
	@NetJsonFiled
	public int status = 0;					//无用
	@NetJsonFiled
	public String description = "";			//简介
	/**
	 * The adapter parses this as seconds with Long.parseLong, so an empty or non-numeric value
	 * throws.
	 */
	@NetJsonFiled
	public String last_reply_time = "";					//本Cats下最后更新时间			
	@NetJsonFiled
	public String logo = "";					//本Cats左侧Logo
}
