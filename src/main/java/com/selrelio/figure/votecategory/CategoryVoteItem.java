/*
 * Holds one category row as the vote requests carry it, with each field marked NetJsonFiled.
 * DragAdapter raises vote_num in place, and id, cat_name and vote_num are posted back on save.
 */
package com.selrelio.figure.votecategory;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class CategoryVoteItem {
	
	@NetJsonFiled
	public int id;
	
	@NetJsonFiled
	public String cat_name;
	@NetJsonFiled
	public String cat_egname;
	
	@NetJsonFiled
	public int cat_genus;//种类
	
	@NetJsonFiled
	public int cat_group;//分组
	
	@NetJsonFiled
	public int cat_create;//状态
	
	@NetJsonFiled
	public int cat_sort;//排序
	
	@NetJsonFiled
	public String cat_thumpic;//略缩图
	
	@NetJsonFiled
	public String cat_pic;//背景图
	
	@NetJsonFiled
	public String cat_key;//关键词

	@NetJsonFiled
	public int vote_num;//投票数
	
	@NetJsonFiled
	public int now_vote;//是否投票
	

}
