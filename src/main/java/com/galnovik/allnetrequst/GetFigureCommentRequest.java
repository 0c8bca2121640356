/*
 * Requests one page of comments for an item and passes the parsed GetFigureCommentItems reply to
 * the callback. The constructor sends the GET and stores the URL and client in the public fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureCommentItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * 收到评论
 * 
 */
public class GetFigureCommentRequest {

	public String targetUrl = "";
	public JsonHttp btHttp = null;

	public GetFigureCommentRequest(
			AjaxCallBack<GetFigureCommentItems> ajaxCallBack, int pageid,
			String id, String userid) {
		// The pageid argument is sent under the name pageindex, e.g. pageid 2 becomes pageindex=2
		// in the query.
		this.targetUrl = UrlFactory.GetTargetUrl("Data", "GetFigureComment",
				"pageindex", "" + pageid, "id", "" + id, "userid", "" + userid);
		Log.e("GetFigureCommentRequest", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetFigureCommentItems.class, ajaxCallBack);
	}

}
