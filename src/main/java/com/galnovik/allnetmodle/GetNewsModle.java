/*
 * Decoded response with status, info and a data list of GetNewsSonModle entries, each of which
 * carries its own child list.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetNewsModle {
	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info;
	
	@NetJsonFiled(objClassName="com.galnovik.allnetmodle.GetNewsSonModle")
	public ArrayList<GetNewsSonModle> data;
	
	public GetNewsModle(){
		data = new ArrayList<GetNewsSonModle>();
	}
}
