/*
 * Creates a post by sending pramas as a POST body to the AddFigurePost action, built with
 * GetTargetUrl2. The URL is logged first, and the reply is parsed as AddFigurePostModle for
 * callback.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddFigurePostModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class AddFigurePostRequest {
	public AddFigurePostRequest(AjaxCallBack<AddFigurePostModle> callback,AjaxParams pramas) {
		String url = UrlFactory.GetTargetUrl2("AddFigurePost");
		JsonHttp jh = new JsonHttp();
		Log.e("AddFigurePost", url);
		jh.postJson(url,pramas, AddFigurePostModle.class, callback);
	}

}
