package com.selrelio.figure.figurelist;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

//图片列表
public class FigureDataListItem  {
	
	/**
	 * Fields start from these initialisers. cat_text, update_time and create_time have none, so
	 * they start as null.
	 */
	@NetJsonFiled
	public String id = "";											//图片ID

	@NetJsonFiled
	public String auther_acc = "";									//发表人 账号
	
	@NetJsonFiled
	public String auther = "";										//发表人 昵称
	
	@NetJsonFiled
	public String auther_avatar = "";								//发表人 头像 // 跟url相接后 可用
	
	@NetJsonFiled
	public String revpic = "";								
	
	@NetJsonFiled
	public String pic = "";											//列表URL 插入URL头 可用
	
	/**
	 * Width, height and count arrive as strings and must be parsed before any arithmetic.
	 */
	@NetJsonFiled
	public String pic_width = "";									//图片宽度
	
	@NetJsonFiled
	public String pic_height = "";									//图片高度
	
	@NetJsonFiled
	public String pic_num = "";										//图片中的张数
	
	@NetJsonFiled
	public String content = "";										//图片内容
	
	@NetJsonFiled
	public int com_count = 0;										//图片评论数量
	
	@NetJsonFiled
	public int vote_count = 0;										//图片等级
	
	@NetJsonFiled
	public String cat_text;											//所属文集名称
	
	@NetJsonFiled
	public int fav_count = 0;										//收藏数量

	@NetJsonFiled
	public int fav_me = 0;											//是否已收藏
	
	@NetJsonFiled
	public String update_time;										//更新时间
	
	@NetJsonFiled
	public String create_time;										//创建时间

}
