/*
 * Posts the caller's params to ModifyFigureSub through UrlFactory.GetTargetUrl2 as soon as the
 * object is built. The reply is delivered to the callback as ModifyFigureSubItems. The url and the
 * JsonHttp are local and are not kept on the instance.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.ModifyFigureSubItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: ModifyFigureSubRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 用户订阅
 */
public class ModifyFigureSubRequest {
	public ModifyFigureSubRequest(AjaxCallBack<ModifyFigureSubItems> ajaxcall , AjaxParams params){
		
		String targetUrl = UrlFactory.GetTargetUrl2("ModifyFigureSub");
		JsonHttp btHttp = new JsonHttp();
		Log.e("ModifyFigureSub" ,targetUrl);
		// All request fields travel in params, because the url carries only the endpoint name.
		btHttp.postJson(targetUrl, params, ModifyFigureSubItems.class, ajaxcall);
		
	}
}
