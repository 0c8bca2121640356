/*
 * Posts to the SendMessage action with the caller's params and passes the reply, parsed as
 * CheckMesCodeModle, to the callback. The post is sent from the constructor, and the URL carries
 * only the action name, so params must hold the values the message needs.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.CheckMesCodeModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class GetFigureWisCodeRequest {

	public GetFigureWisCodeRequest(AjaxCallBack<CheckMesCodeModle> ajaxCallBack,AjaxParams params){
		String targetUrl=UrlFactory.GetTargetUrl2("SendMessage");
		JsonHttp btHttp=new JsonHttp();
		Log.e("SendMessage", targetUrl);
		btHttp.postJson(targetUrl, params, CheckMesCodeModle.class, ajaxCallBack);
	}
}
