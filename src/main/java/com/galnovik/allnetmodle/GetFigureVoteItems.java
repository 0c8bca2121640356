/*
 * Decoded response with an id and three lists, downdata, updata and backdata, all of
 * CategoryVoteItem, each tied to that class by its own objClassName string.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;
import com.selrelio.figure.votecategory.CategoryVoteItem;

import java.util.ArrayList;

public class GetFigureVoteItems extends BaseJsonObject{
	@NetJsonFiled
	public String id;
	@NetJsonFiled(objClassName="com.selrelio.figure.votecategory.CategoryVoteItem")
	public ArrayList<CategoryVoteItem> downdata;
	
	@NetJsonFiled(objClassName="com.selrelio.figure.votecategory.CategoryVoteItem")
	public ArrayList<CategoryVoteItem> updata;
	
	@NetJsonFiled(objClassName="com.selrelio.figure.votecategory.CategoryVoteItem")
	public ArrayList<CategoryVoteItem> backdata;
	
	/**
	 * The three lists start empty and are separate instances, so adding to one never affects the
	 * others.
	 */
	public GetFigureVoteItems(){
		downdata = new ArrayList<CategoryVoteItem>();
		updata = new ArrayList<CategoryVoteItem>();
		backdata = new ArrayList<CategoryVoteItem>();
	}
}
