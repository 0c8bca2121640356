/*
 * Requests one page of threads in a forum for a user and passes the parsed
 * GetFigureBBSThreadsItems reply to the callback. Constructing the object sends the GET and
 * records the URL and client in the public fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureBBSThreadsItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * 贴吧内容 请求
 *
 */
public class GetFigureBBSThreadsRequest {

	public String targetUrl = "";
	public JsonHttp btHttp = null;

	public GetFigureBBSThreadsRequest(
			AjaxCallBack<GetFigureBBSThreadsItems> ajaxCallBack, int pageindex,
			String forumid, String userid) {
		// forumid and userid pass through "" +, so a null value is sent as the text "null" rather
		// than being left out.
		this.targetUrl = UrlFactory.GetTargetUrl("Data",
				"GetFigureBBSThreads", "pageindex", "" + pageindex, "forumid",
				"" + forumid, "userid", "" + userid);
		Log.e("GetFigureBBSThreads", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetFigureBBSThreadsItems.class, ajaxCallBack);
	}

}
