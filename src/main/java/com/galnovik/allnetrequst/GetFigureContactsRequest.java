/*
 * Posts a contacts lookup to the FindFiguresConcacts action and passes the parsed
 * GetFigureContactsItems reply to the callback. The caller's params carry every lookup value,
 * since the URL holds only the action name.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureContactsItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * 获取好友
 *
 */
public class GetFigureContactsRequest {
	public GetFigureContactsRequest(AjaxCallBack<GetFigureContactsItems> ajaxCallBack,AjaxParams params){
		// The action name is passed exactly as spelled here, so changing it changes which server
		// action receives the post.
		String targetUrl=UrlFactory.GetTargetUrl2("FindFiguresConcacts");
		JsonHttp btHttp=new JsonHttp();
		Log.e("FindFiguresConcacts", targetUrl);
		btHttp.postJson(targetUrl, params, GetFigureContactsItems.class, ajaxCallBack);
	}
}
