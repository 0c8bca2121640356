/*
 * Requests one page of entries filtered by type and search text for a user and passes the parsed
 * GetFigureListItems reply to the callback. The GET goes out from the constructor, and the URL and
 * client stay in the public fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureListItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

public class GetFigureRequest {

	public String targetUrl = "";
	public JsonHttp btHttp = null;

	public GetFigureRequest(AjaxCallBack<GetFigureListItems> ajaxCallBack,
			int pageIndex, String userid, String typeid, String search) {
		// The search argument is sent under the name nowsearch. A null search or typeid is sent as
		// "null" because of "" +.
		this.targetUrl = UrlFactory.GetTargetUrl("Data", "GetFigures",
				"pageindex", "" + pageIndex, "userid", "" + userid, "typeid",
				"" + typeid, "nowsearch", "" + search);
		Log.e("GetFiguresRequest", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetFigureListItems.class, ajaxCallBack);
	}

}
