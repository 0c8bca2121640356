/*
 * Posts a request for a user's saved favourites to the GetFigureFavData action and passes the
 * parsed GetFigureFavItems reply to the callback. Every query value comes from the caller's
 * params, and the request goes out as the constructor runs.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureFavItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * 获取收藏
 *
 */
public class GetFigureFavRequest {

	public String targetUrl="";
	public JsonHttp btHttp=null;
	
	public GetFigureFavRequest(AjaxCallBack<GetFigureFavItems> ajaxCallBack,AjaxParams params){
		// These are locals, so the URL and client are used only inside this constructor.
		String targetUrl=UrlFactory.GetTargetUrl2("GetFigureFavData");
		JsonHttp btHttp=new JsonHttp();
		Log.e("GetFigureFavData", targetUrl);
		btHttp.postJson(targetUrl, params, GetFigureFavItems.class, ajaxCallBack);
	}
}
