/*
 * Requests one page of public accounts of a type for a user and passes the parsed
 * GetFigurePubItems reply to the callback. The constructor sends the GET and keeps its URL and
 * client in the public fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigurePubItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * 公众号请求
 *
 */
public class GetFigurePubRequest {

	public String targetUrl = "";
	public JsonHttp btHttp = null;

	public GetFigurePubRequest(AjaxCallBack<GetFigurePubItems> ajaxCallBack,
			int pageIndex, int typeid, String userid) {
		// The action name is GetFiguresPub. The query order is pageindex, userid, then typeid,
		// which differs from the parameter order.
		this.targetUrl = UrlFactory.GetTargetUrl("Data", "GetFiguresPub",
				"pageindex", "" + pageIndex, "userid", "" + userid, "typeid",
				"" + typeid);
		Log.e("GetFiguresRequest", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetFigurePubItems.class, ajaxCallBack);
	}

}
