/*
 * Requests vote data for one item and passes the parsed GetFigureVoteItems reply to the callback.
 * The GET is sent from the constructor, and the URL and client stay in the public fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureVoteItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

public class GetFigureCatVote {

	public String targetUrl = "";
	public JsonHttp btHttp = null;

	public GetFigureCatVote(AjaxCallBack<GetFigureVoteItems> ajaxCallBack,
			String dataid, int type, String userid) {
		// The dataid, type and userid values go through "" +, so the int type becomes digits and a
		// null string becomes "null".
		this.targetUrl = UrlFactory.GetTargetUrl("Data", "GetFigureCatVote",
				"dataid", "" + dataid, "type", "" + type, "userid", "" + userid);
		Log.e("GetFigureCatVote", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetFigureVoteItems.class, ajaxCallBack);
	}

}
