/*
 * Sends the GetPhoneState call in the Data group as soon as the object is constructed. The
 * constructor builds the url with UrlFactory, logs it, and passes the url, the caller's params,
 * the GetPhoneStateItems result class and the callback to JsonHttp.postJson.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetPhoneStateItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: GetPhoneStateRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 是否允许某项操作判断
 */
public class GetPhoneStateRequest {
	/**
	 * Set by the constructor and left public, so the caller can read afterwards which url was
	 * requested.
	 */
	public String targetUrl = "";
	public JsonHttp btHttp = null;
	public GetPhoneStateRequest(	AjaxCallBack<GetPhoneStateItems> ajaxcall,AjaxParams params
								){
		
		targetUrl = UrlFactory.GetTargetUrl("Data", "GetPhoneState");
		Log.e("GetPhoneStateRequest" ,targetUrl);
		
		btHttp = new JsonHttp();
		btHttp.postJson(targetUrl, params, GetPhoneStateItems.class, ajaxcall);
	}
}
