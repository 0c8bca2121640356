/*
 * Holds one comment record as public fields, each tagged @NetJsonFiled. The activity's add-comment
 * callback also builds one by hand from the server reply, with likes set to "0".
 */
package com.selrelio.figure.figuredetails;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class FigureCommentItem {

	@NetJsonFiled
	public String id;
	@NetJsonFiled
	public String re_cid;
	@NetJsonFiled
	public String re_uid;
	@NetJsonFiled
	public String re_nick;
	@NetJsonFiled
	public String re_time;
	@NetJsonFiled
	public String re_avatar;
	@NetJsonFiled
	public String data_id;
	@NetJsonFiled
	public String re_text;
	@NetJsonFiled
	public String re_atnick;
	@NetJsonFiled
	public int is_delete;
	@NetJsonFiled
	public String likes;
	@NetJsonFiled
	public String re_acc;
	
}
