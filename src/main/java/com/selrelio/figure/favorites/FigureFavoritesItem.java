/*
 * Holds one favorite figure as public fields, every one marked with NetJsonFiled. Most string
 * fields default to empty, fav_time and revpic start as null, and fav_me starts at 0.
 */
package com.selrelio.figure.favorites;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class FigureFavoritesItem {
	@NetJsonFiled
	public String id = "";
	@NetJsonFiled
	public String auther = "";
	@NetJsonFiled
	public String auther_acc = "";
	@NetJsonFiled
	public String auther_pic = "";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public String pic_height = "";
	@NetJsonFiled
	public String cat_text = "";
	@NetJsonFiled
	public String pic_num = "";
	@NetJsonFiled
	public String vote_num = "";
	@NetJsonFiled
	public String fav_num = "";
	@NetJsonFiled
	public String com_num = "";
	@NetJsonFiled
	public String fav_time;

	@NetJsonFiled
	public int fav_me;
	@NetJsonFiled
	public String revpic;
	@NetJsonFiled
	public String content = "";
	
	
}
