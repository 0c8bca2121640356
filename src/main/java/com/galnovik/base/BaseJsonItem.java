/*
 * Base for items decoded from JSON: a status code, descriptive text, and a subclass-defined
 * parser.
 */
package com.galnovik.base;

import org.json.JSONObject;

public abstract class BaseJsonItem {
	/**
	 * 状态值
	 */
	public int status;
	/**
	 * 文字描述
	 */
	public String info;

	/**
	 * 反序列化方法
	 */
	public abstract boolean CreateFromJson(JSONObject jobj);

}
