/*
 * Posts a comment by sending ajaxParams to the AddFigureComment action, built with GetTargetUrl2.
 * The reply is parsed as the same AddCommentModle that AddCommentRequest uses, so changes to that
 * type affect both.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddCommentModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class AddFigureCommentRequest {

	public AddFigureCommentRequest(AjaxCallBack<AddCommentModle> callback,AjaxParams ajaxParams) {
		String url = UrlFactory.GetTargetUrl2("AddFigureComment");
		JsonHttp json = new JsonHttp();
		Log.e("AddFigureComment", url);
		json.postJson(url, ajaxParams,AddCommentModle.class, callback);
	}

}
