/*
 * Serializable record of one category, each field filled from the network JSON through
 * NetJsonFiled; a list of these is the listobj extra the selection screen reads.
 */
package com.selrelio.figure.catselect;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.io.Serializable;

/**
 * 分类列表项
 * 
 */
public class FigureCatListItem implements Serializable{
	@NetJsonFiled
	public String id = "";
	
	@NetJsonFiled
	public int cat_genus;
	
	@NetJsonFiled
	public int cat_group;
	
	@NetJsonFiled
	public int cat_sub;
	
	@NetJsonFiled
	public String cat_name = "";
	
	@NetJsonFiled
	public String cat_pic = "";
	
	@NetJsonFiled
	public String cat_sort = "";
}
