/*
 * Logs in by POSTing pm to the Wblogin action, built with GetTargetUrl2. The reply is parsed as
 * DoFigureWxLoginModle, the same type the Wxlogin request uses, so a change to that type affects
 * both.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DoFigureWxLoginModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class DoFigureWeiboLoginRequest {
	
	public DoFigureWeiboLoginRequest(AjaxCallBack<DoFigureWxLoginModle> callback,AjaxParams pm) {
		String url = UrlFactory.GetTargetUrl2("Wblogin");
		JsonHttp jsonhttp = new JsonHttp();
		Log.e("Wblogin", url);
		jsonhttp.postJson(url, pm, DoFigureWxLoginModle.class, callback);
	}

}
