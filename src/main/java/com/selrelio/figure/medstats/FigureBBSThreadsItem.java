/*
 * Data holder for one thread in the list response. Fields marked NetJsonFiled default to empty
 * strings, and counts and last_reply_time stay strings, with the adapter reading the last as
 * seconds.
 */
package com.selrelio.figure.medstats;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

/**
 * 帖子列表项
 */
public class FigureBBSThreadsItem {
	@NetJsonFiled
	public String id = "";
	@NetJsonFiled
	public String title = "";
	@NetJsonFiled
	public String review = "";
	@NetJsonFiled
	public String content = "";
	@NetJsonFiled
	public String contentHTML = "";
	@NetJsonFiled
	public String view_count = "";
	@NetJsonFiled
	public String reply_count = "";
	@NetJsonFiled
	public String last_reply_time = "";// 最后更新时间
	@NetJsonFiled
	public String auther_acc = "";
	@NetJsonFiled
	public String auther_pic = "";
	@NetJsonFiled
	public String auther_nick = "";
}
