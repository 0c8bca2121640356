/*
 * Decoded response holding a data list of SearchUserModle, named by full class name in
 * objClassName.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class SearchUserModles extends BaseJsonObject {
	
	@NetJsonFiled(objClassName="com.galnovik.allnetmodle.SearchUserModle")
	public ArrayList<SearchUserModle> data;
	
	/**
	 * data starts empty rather than null.
	 */
	public SearchUserModles(){
		data  = new ArrayList<SearchUserModle>();
	}
}
