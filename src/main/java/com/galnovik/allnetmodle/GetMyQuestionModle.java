/*
 * Decoded response with status, info and a data list of GetMyQuestionSonModle entries.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetMyQuestionModle {
	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info;
	
	@NetJsonFiled(objClassName="com.galnovik.allnetmodle.GetMyQuestionSonModle")
	public ArrayList<GetMyQuestionSonModle> data;
	
	/**
	 * data starts empty, while info is left null.
	 */
	public GetMyQuestionModle(){
		data = new ArrayList<GetMyQuestionSonModle>();
	}
}
