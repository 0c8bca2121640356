/*
 * Requests one page of forum categories for a user and passes the parsed GetFigureBBSCatsItems
 * reply to the callback. The constructor sends at once and keeps the URL and client in the public
 * fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureBBSCatsItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * 贴吧分类 请求
 *
 */
public class GetFigureBBSCatsRequest {

	public String targetUrl = "";
	public JsonHttp btHttp = null;

	public GetFigureBBSCatsRequest(
			AjaxCallBack<GetFigureBBSCatsItems> ajaxCallBack, int pageindex,
			int type, String userid) {
		// pageindex and type are ints turned into text, e.g. 3 gives "3". A null userid is sent as
		// "null" because of "" +.
		this.targetUrl = UrlFactory.GetTargetUrl("Data", "GetFigureBBSCats",
				"pageindex", "" + pageindex, "type", "" + type, "userid", ""
						+ userid);
		Log.e("GetFigureBBSCats", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetFigureBBSCatsItems.class, ajaxCallBack);
	}

}
