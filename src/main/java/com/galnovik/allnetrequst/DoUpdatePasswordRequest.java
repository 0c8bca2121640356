/*
 * Sends a password change for a mobile number and passes the parsed DoUpdatePasswordModle reply to
 * the callback. Each constructor fires the request as soon as it runs. The field-based form puts
 * ostype, version and mobile in the URL and the new password in the form body. The params form
 * posts whatever the caller supplies.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DoUpdatePasswordModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class DoUpdatePasswordRequest {

	public DoUpdatePasswordRequest(
			AjaxCallBack<DoUpdatePasswordModle> ajaxCallBack, String mobile,
			String pwd) {
		// The mobile number is the only user value in the URL, so it alone selects the account
		// whose password is replaced.
		String targetUrl = UrlFactory.GetUrl("1", "Data", "DoUpdatePassword",
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"mobile", mobile);
		// the password goes in the form body, not the URL
		AjaxParams params = new AjaxParams();
		params.put("pwd", pwd);
		Log.e("DoUpdatePassword", "DoUpdatePassword");
		JsonHttp btHttp = new JsonHttp();
		btHttp.postJson(targetUrl, params, DoUpdatePasswordModle.class, ajaxCallBack);
	}

	/**
	 * Only the fixed route parts reach the URL, so the caller's params must include mobile and
	 * pwd.
	 */
	public DoUpdatePasswordRequest(
			AjaxCallBack<DoUpdatePasswordModle> ajaxCallBack, AjaxParams params) {
		String targetUrl = UrlFactory.GetUrl("1", "Data", "DoUpdatePassword");
		Log.e("DoUpdatePassword", targetUrl);
		JsonHttp btHttp = new JsonHttp();
		btHttp.postJson(targetUrl, params, DoUpdatePasswordModle.class,
				ajaxCallBack);
	}
}
