/*
 * Holds one figure's fields for the @NetJsonFiled mapping. The strings id through content default
 * to "", while create_time, update_time and cat_text start null and the int counts start at 0.
 */
package com.selrelio.figure.figuredetails;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class FigureDetailsItem {
	@NetJsonFiled
	public String id="";
	@NetJsonFiled
	public String auther="";
	@NetJsonFiled
	public String pic="";
	@NetJsonFiled
	public String pic_width="";
	@NetJsonFiled
	public String pic_height="";
	@NetJsonFiled
	public String pic_num="";
	@NetJsonFiled
	public String content="";
	@NetJsonFiled
	public int level;
	@NetJsonFiled
	public String create_time;
	@NetJsonFiled
	public String update_time;
	@NetJsonFiled
	public int vote_count;
	@NetJsonFiled
	public int com_count;
	@NetJsonFiled
	public int fav_count;
	@NetJsonFiled
	public String cat_text;
	
	
}
