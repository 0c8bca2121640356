/*
 * Checks a phone number by sending a GET to the CheckPhone action, built with GetUrl.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.CheckPhoneModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*手机号码校验*/
public class CheckPhoneRequest {

	/**
	 * The mobile number is passed into the query as given, with no format or null check here. The
	 * reply reaches callback parsed as CheckPhoneModle.
	 */
	public CheckPhoneRequest(AjaxCallBack<CheckPhoneModle> callback,String mobile) {
		String url = UrlFactory.GetUrl("1", "Data","CheckPhone", "ostype","1", "version",XXApp.getInstance().GetVersion(), "mobile", mobile);
		Log.e("CheckPhone", url);
		JsonHttp pohone = new JsonHttp();
		pohone.getJson(url, CheckPhoneModle.class, callback);
	}
}
