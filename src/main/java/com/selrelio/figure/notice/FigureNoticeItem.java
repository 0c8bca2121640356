/*
 * Holds one notice from the server, with every field marked @NetJsonFiled. Strings default to
 * empty, except fav_time and revpic, which stay null; type and fav_me start at 0.
 */
package com.selrelio.figure.notice;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

/**
 * 病例通知实体类
 */
public class FigureNoticeItem {

	@NetJsonFiled
	public String id = ""; 
	@NetJsonFiled
	public String toacc = ""; 
	@NetJsonFiled
	public String fnick = ""; 
	@NetJsonFiled
	public String fuacc = ""; 
	@NetJsonFiled
	public String fuicon = ""; 
	/**
	 * The adapter treats 7, 8 and 9 as image notices.
	 */
	@NetJsonFiled
	public int type = 0; 
	@NetJsonFiled
	public String ntime = ""; 
	/**
	 * The adapter shows only the text after the first "<@>".
	 */
	@NetJsonFiled
	public String ntext = "";
	@NetJsonFiled
	public String auther_acc = "";// 作者
	@NetJsonFiled
	public String auther_pic = "";// 作者头像
	@NetJsonFiled
	public String pic = "";// 病例图片地址
	@NetJsonFiled
	public String pic_height = "";// 病例图片高度
	@NetJsonFiled
	public String cat_text = "";// 病例分类
	@NetJsonFiled
	public String pic_num = "";// 病例图片数量
	@NetJsonFiled
	public String vote_num = "";// 病例投票数
	@NetJsonFiled
	public String fav_num = "";// 病例收藏数
	@NetJsonFiled
	public String com_num = "";// 病例讨论数
	@NetJsonFiled
	public String content = "";// 病例内容
	@NetJsonFiled
	public int fav_me;// 我是否收藏了该病例
	@NetJsonFiled
	public String fav_time;// 收藏时间
	/**
	 * Null or "none" means no image.
	 */
	@NetJsonFiled
	public String revpic;

}
