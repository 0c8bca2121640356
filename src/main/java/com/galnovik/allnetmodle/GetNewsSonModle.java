/*
 * Middle level of the news response, held in GetNewsModle.data, with its own childdata list of
 * GetNewsSonDownModle, so the response nests two levels of lists.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetNewsSonModle {
	@NetJsonFiled
	public int id;
	@NetJsonFiled
	public String title = "";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public String bigpic = "";
	@NetJsonFiled
	public String detail = "";
	@NetJsonFiled(objClassName="com.galnovik.allnetmodle.GetNewsSonDownModle")
	public ArrayList<GetNewsSonDownModle> childdata;
	
	public GetNewsSonModle(){
		childdata = new ArrayList<GetNewsSonDownModle>();
	}
}
