/*
 * Posts a nearby-users lookup to GetFigureNearData and passes the parsed GetFigureNearItems reply
 * to the callback. The caller's params supply all search values, and the constructor sends the
 * post.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureNearItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * 获取附近的人
 *
 */
public class GetFigureNearRequest {
	public String targetUrl="";
	public JsonHttp btHttp=null;
	
	public GetFigureNearRequest(AjaxCallBack<GetFigureNearItems> ajaxCallBack,AjaxParams params){
		// Held in locals, so the URL and client built here are used only inside this constructor.
		String targetUrl=UrlFactory.GetTargetUrl2("GetFigureNearData");
		JsonHttp btHttp=new JsonHttp();
		Log.e("GetFigureNearData", targetUrl);
		btHttp.postJson(targetUrl, params, GetFigureNearItems.class, ajaxCallBack);
	}
}
