/*
 * Decoded response with status, info and a data list of GetHospitalSonModle entries from the same
 * package.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetHospitalModle {
	
	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info="";
	
	@NetJsonFiled(objClassName="com.galnovik.allnetmodle.GetHospitalSonModle")
	public ArrayList<GetHospitalSonModle> data;
	
	/**
	 * info already defaults to empty, and here data also starts empty.
	 */
	public GetHospitalModle(){
		data = new ArrayList<GetHospitalSonModle>();
	}
}
