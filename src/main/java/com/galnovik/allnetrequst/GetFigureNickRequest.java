/*
 * Posts to the GetFigureNick action with the caller's params and passes the parsed
 * GetFigureNickItems reply to the callback. The constructor builds the URL from the action name
 * alone and sends the post at once, so params must carry every value the server reads.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureNickItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class GetFigureNickRequest {
	public GetFigureNickRequest(
			AjaxCallBack<GetFigureNickItems> ajaxCallBack, AjaxParams params) {
		String targetUrl = UrlFactory.GetTargetUrl2("GetFigureNick");
		JsonHttp btHttp = new JsonHttp();
		Log.e("GetFigureNick", targetUrl);
		btHttp.postJson(targetUrl, params, GetFigureNickItems.class, ajaxCallBack);
	}
}
