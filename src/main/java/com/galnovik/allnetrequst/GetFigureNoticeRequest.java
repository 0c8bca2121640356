/*
 * Requests one page of notices of a given type for a user and passes the parsed
 * GetFigureNoticeItems reply to the callback. The GET is sent from the constructor, and the URL
 * and client stay in the public fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureNoticeItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

public class GetFigureNoticeRequest {

	public String targetUrl = "";
	public JsonHttp btHttp = null;

	public GetFigureNoticeRequest(
			AjaxCallBack<GetFigureNoticeItems> ajaxCallBack, int pageindex,
			int type, String userid) {
		// pageindex and type are ints written as digits. A null userid becomes the text "null"
		// through "" +.
		this.targetUrl = UrlFactory.GetTargetUrl("Data", "GetFigureNotice",
				"pageindex", "" + pageindex, "type", "" + type, "userid", ""
						+ userid);
		Log.e("GetFigureNotice", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetFigureNoticeItems.class, ajaxCallBack);
	}

}
