/*
 * One entry of GetHospitalModle.data: an int id and a title that defaults to empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetHospitalSonModle {
	@NetJsonFiled
	public int id;
	@NetJsonFiled
	public String title="";
}
