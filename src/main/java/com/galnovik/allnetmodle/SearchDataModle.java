/*
 * Decoded response with status, info and a data list of SearchDataSonModle entries; data starts
 * empty and info null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class SearchDataModle {
	
	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info;
	
	@NetJsonFiled(objClassName="com.galnovik.allnetmodle.SearchDataSonModle")
	public ArrayList<SearchDataSonModle> data;
	
	public SearchDataModle(){
		data  = new ArrayList<SearchDataSonModle>();
	}
}
