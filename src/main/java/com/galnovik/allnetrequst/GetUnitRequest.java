/*
 * Starts the GetUnit request when the object is constructed. It builds the url from the "Data" and
 * "GetUnit" parts, logs it, and issues a getJson with no parameters, typing the reply as
 * GetUnitItems for the callback.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetUnitItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * @Title: GetUnitRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 获取通知类型
 */
public class GetUnitRequest {
	/**
	 * Holds the url that the constructor built, and stays readable after the request has started.
	 */
	public String targetUrl = "";
	public JsonHttp btHttp = null;
	public GetUnitRequest(	AjaxCallBack<GetUnitItems> ajaxcall
								){
		
		targetUrl = UrlFactory.GetTargetUrl("Data", "GetUnit");
		Log.e("GetUnitRequest" ,targetUrl);
		
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetUnitItems.class, ajaxcall);
	}
}
