/*
 * Posts the caller's params to the PostUserNick endpoint, which differs from the class name,
 * through UrlFactory.GetTargetUrl2. The request starts inside the constructor, and the reply
 * reaches the callback as PostUserNickModle.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.PostUserNickModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: UpdateUserNickRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 用户昵称修改
 */
public class UpdateUserNickRequest {
	public UpdateUserNickRequest(AjaxCallBack<PostUserNickModle> ajaxcall , AjaxParams params){
		
		String targetUrl = UrlFactory.GetTargetUrl2("PostUserNick");
		JsonHttp btHttp = new JsonHttp();
		Log.e("PostUserNick" ,targetUrl);
		// The nickname and any user id must be carried in params, because the url holds only the
		// endpoint name.
		btHttp.postJson(targetUrl, params, PostUserNickModle.class, ajaxcall);
		
	}
}
