/*
 * Plain holder of seven profile strings, each tagged NetJsonFiled and defaulting to an empty
 * string instead of null.
 */
package com.selrelio.figure.contacts;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class FigureVcardItem {
	
	@NetJsonFiled
	public String description = "";
	@NetJsonFiled
	public String borth = "";
	@NetJsonFiled
	public String region = "";
	@NetJsonFiled
	public String constel = "";
	@NetJsonFiled
	public String inter = "";
	@NetJsonFiled
	public String sex = "";
	@NetJsonFiled
	public String job = "";
}
