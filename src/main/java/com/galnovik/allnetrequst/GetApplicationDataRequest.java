/*
 * Fetches the application data for this client and passes the parsed GetApplicationDataModle reply
 * to the callback as soon as the constructor runs.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetApplicationDataModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

public class GetApplicationDataRequest {
	public GetApplicationDataRequest(
			AjaxCallBack<GetApplicationDataModle> ajaxCallBack) {
		// Only ostype "1" and the app version from the XXApp instance identify the caller, so no
		// user fields are sent.
		String targetUrl = UrlFactory.GetUrl("1", "Data",
				"GetApplicationData", "ostype", "1", "version", XXApp
						.getInstance().GetVersion());
		Log.e("GetApplicationData", targetUrl);
		JsonHttp btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetApplicationDataModle.class, ajaxCallBack);
	}
}
