/*
 * Starts the GetSplash request from the constructor, with no parameters. UrlFactory.GetTargetUrl
 * builds the url from the "Data" and "GetSplash" parts, and JsonHttp.getJson receives the
 * GetSplashItem class and the caller's callback.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetSplashItem;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * @Title: GetSplashRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 获取闪屏消息
 */
public class GetSplashRequest {
	/**
	 * Filled in by the constructor and kept public, along with the JsonHttp used for the call.
	 */
	public String targetUrl = "";
	public JsonHttp btHttp = null;
	public GetSplashRequest(	AjaxCallBack<GetSplashItem> ajaxcall
								){
		
		targetUrl = UrlFactory.GetTargetUrl("Data", "GetSplash");
		Log.e("GetSplash" ,targetUrl);
		
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetSplashItem.class, ajaxcall);
	}
}
