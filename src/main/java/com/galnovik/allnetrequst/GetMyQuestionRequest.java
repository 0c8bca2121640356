/*
 * Requests one page of the user's own questions and passes the parsed GetMyQuestionModle reply to
 * the callback. The constructor sends the GET at once.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetMyQuestionModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * 获取我的问题请求
 * 
 */
public class GetMyQuestionRequest {

	public GetMyQuestionRequest(AjaxCallBack<GetMyQuestionModle> ajaxCallBack,
			int pageindex, String userid) {
		// The URL carries ostype "1", the app version, and pageindex written by String.valueOf,
		// e.g. 0 gives "0". userid is passed through unchanged.
		String targetUrl = UrlFactory.GetUrl("1", "Data", "GetMyQuestion",
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"pageindex", String.valueOf(pageindex), "userid", userid);
		Log.e("GetMyQuestion", targetUrl);
		JsonHttp btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetMyQuestionModle.class, ajaxCallBack);
	}
}
