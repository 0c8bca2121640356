/*
 * Requests one page of the user's notifications and passes the parsed GetMyNoticeModle reply to
 * the callback. The GET is sent from the constructor.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetMyNoticeModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * 获取我的通知请求
 * 
 */
public class GetMyNoticeRequest {

	public GetMyNoticeRequest(AjaxCallBack<GetMyNoticeModle> ajaxCallBack,
			int pageindex, String userid) {
		// String.valueOf turns pageindex into digits, e.g. 4 gives "4". userid is passed through
		// as is, with no "" + step.
		String targetUrl = UrlFactory.GetUrl("1", "Data", "GetMyNotice",
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"pageindex", String.valueOf(pageindex), "userid", userid);
		Log.e("GetMyNotice", targetUrl);
		JsonHttp btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetMyNoticeModle.class, ajaxCallBack);
	}
}
