/*
 * Logs in by POSTing pm to the Wxlogin action, built with GetTargetUrl2. The URL is logged first,
 * and the reply reaches callback parsed as DoFigureWxLoginModle.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DoFigureWxLoginModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/*病人微信登录接口*/
public class DoFigureWxLoginRequest {
	public DoFigureWxLoginRequest(AjaxCallBack<DoFigureWxLoginModle> callback,AjaxParams pm) {
		String url = UrlFactory.GetTargetUrl2("Wxlogin");
		JsonHttp jsonhttp = new JsonHttp();
		Log.e("Wxlogin", url);
		jsonhttp.postJson(url, pm, DoFigureWxLoginModle.class, callback);
	}

}
