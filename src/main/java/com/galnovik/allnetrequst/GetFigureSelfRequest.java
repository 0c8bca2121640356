/*
 * Posts a request for a user's own profile to GetFigureSelfData and passes the parsed
 * GetFigureSelfItems reply to the callback. The caller's params supply the identifying values, and
 * the constructor sends the post.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureSelfItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * 获取个人信息
 *
 */
public class GetFigureSelfRequest {

	public String targetUrl="";
	public JsonHttp btHttp=null;
	
	public GetFigureSelfRequest(AjaxCallBack<GetFigureSelfItems> ajaxCallBack,AjaxParams params){
		// Local variables, so the URL and client built here are used only inside this constructor.
		String targetUrl=UrlFactory.GetTargetUrl2("GetFigureSelfData");
		JsonHttp btHttp=new JsonHttp();
		Log.e("GetFigureSelfData", targetUrl);
		btHttp.postJson(targetUrl, params, GetFigureSelfItems.class, ajaxCallBack);
	}
}
