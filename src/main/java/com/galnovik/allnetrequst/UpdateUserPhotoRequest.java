/*
 * Posts the caller's params to the url returned by UrlFactory.GetTargetUrl3, which takes no
 * arguments, unlike the other url builders here. The request starts inside the constructor, and
 * the reply is typed as BaseJsonObject. The url and JsonHttp stay readable through the public
 * fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: UpdateUserPhotoRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 用户头像修改
 */
public class UpdateUserPhotoRequest {
	public String targetUrl = "";
	public JsonHttp btHttp = null;
	public UpdateUserPhotoRequest(	AjaxCallBack<BaseJsonObject> ajaxcall,AjaxParams params
								){
		
		// No endpoint name is passed, so the target is fixed inside GetTargetUrl3.
		targetUrl = UrlFactory.GetTargetUrl3();
		Log.e("UpdateUserPhoto" ,targetUrl);
		
		btHttp = new JsonHttp();
		btHttp.postJson(targetUrl, params, BaseJsonObject.class, ajaxcall);
	}
}
