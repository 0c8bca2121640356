/*
 * Sends a registration request and passes the parsed DoRegisterModle reply to the caller's
 * callback. All the work happens in the constructors, so creating an instance starts the call. One
 * constructor builds the URL from separate fields and posts only the password as a form value. The
 * other posts caller-built params to the bare DoRegister URL.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DoRegisterModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class DoRegisterRequest {

	public DoRegisterRequest(AjaxCallBack<DoRegisterModle> ajaxCallBack, String username, String pwd,
			String mobile, String code) {
		// Username, mobile and code go into the URL as name/value pairs after the route parts,
		// along with ostype "1" and the app version read from the XXApp instance.
		String targetUrl = UrlFactory.GetUrl("1", "Data", "DoRegister",
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"username", username, "mobile", mobile, "code", code);
		// the password goes in the form body, not the URL
		AjaxParams params = new AjaxParams();
		params.put("pwd", pwd);
		Log.e("DoRegister", "DoRegister");
		JsonHttp btHttp = new JsonHttp();
		btHttp.postJson(targetUrl, params, DoRegisterModle.class, ajaxCallBack);
	}

	/**
	 * The URL here carries no ostype, version or user fields, so params must hold every value the
	 * server expects.
	 */
	public DoRegisterRequest(AjaxCallBack<DoRegisterModle> ajaxCallBack,
			AjaxParams params) {
		String targetUrl = UrlFactory.GetUrl("1", "Data", "DoRegister");
		Log.e("DoRegister", targetUrl);
		JsonHttp btHttp = new JsonHttp();
		btHttp.postJson(targetUrl, params, DoRegisterModle.class, ajaxCallBack);
	}
}
