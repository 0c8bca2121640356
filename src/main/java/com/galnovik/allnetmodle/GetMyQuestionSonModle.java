/*
 * One entry of GetMyQuestionModle.data; age, userid and time are ints defaulting to 0, while qid
 * and the other strings start empty.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetMyQuestionSonModle {
	@NetJsonFiled
	public int age;
	@NetJsonFiled
	public int userid;
	@NetJsonFiled
	public int time;
	@NetJsonFiled
	public String pic="";
	@NetJsonFiled
	public String qid="";
	@NetJsonFiled
	public String qpic="";
	@NetJsonFiled
	public String nickname="";
	@NetJsonFiled
	public String sex="";
	@NetJsonFiled
	public String question= "";
}
