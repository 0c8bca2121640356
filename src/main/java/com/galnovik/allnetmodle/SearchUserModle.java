/*
 * User record with status, info and eight more strings that start empty; it serves as the element
 * type of SearchUserModles.data and implements Serializable.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.io.Serializable;

public class SearchUserModle implements Serializable{
	/**
	 * Keeping this value fixed keeps previously serialized instances readable after compatible
	 * changes, and changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID =6938211290745725425L;
	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info;
	@NetJsonFiled
	public String userid ="";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public String nickname = "";
	@NetJsonFiled
	public String iseach = "";
	@NetJsonFiled
	public String notice = "";
	@NetJsonFiled
	public String interest = "";
	@NetJsonFiled
	public String username = "";
	@NetJsonFiled
	public String mobile = "";
}
