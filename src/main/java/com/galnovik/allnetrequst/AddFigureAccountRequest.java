/*
 * Registers an account by POSTing pm to the RegFiguresAccount action. GetTargetUrl2 builds the
 * address from the action name alone, so every field must be in pm. The reply is parsed as
 * AddFigureAccountModle.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddFigureAccountModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class AddFigureAccountRequest {
	
	public AddFigureAccountRequest(AjaxCallBack<AddFigureAccountModle> callback,AjaxParams pm) {
		String url = UrlFactory.GetTargetUrl2("RegFiguresAccount");
		JsonHttp jh = new JsonHttp();
		Log.e("RegFiguresAccount", url);
		jh.postJson(url, pm, AddFigureAccountModle.class, callback);
	}

}
