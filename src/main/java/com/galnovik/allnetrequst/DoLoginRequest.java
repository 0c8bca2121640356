/*
 * Logs a user in by POSTing ajaxParams to the DoLogin action. The GetUrl address has no query
 * pairs, so the request body is exactly what ajaxParams holds.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DoLoginModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/*用户登录*/
public class DoLoginRequest {
	public DoLoginRequest(AjaxCallBack<DoLoginModle> callback, String username, String pwd,AjaxParams ajaxParams) {
		String url = UrlFactory.GetUrl("1", "Data","DoLogin");
		Log.e("DoLogin", url);
		JsonHttp login = new JsonHttp();
		// The reply is parsed as DoLoginModle and handed to callback.
		login.postJson(url, ajaxParams, DoLoginModle.class, callback);
	}
}
