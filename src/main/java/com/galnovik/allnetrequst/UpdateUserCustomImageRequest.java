/*
 * Posts the caller's params to the UpdateUserCustomImage url from UrlFactory.GetTargetUrl2 inside
 * the constructor. The reply is typed as the generic BaseJsonObject rather than a dedicated model.
 * The url and JsonHttp are stored in public fields so the caller can read them after the call has
 * started.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: UpdateUserCustomImageRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 用户自定义图片的上传api
 */
public class UpdateUserCustomImageRequest {
	public String targetUrl = "";
	public JsonHttp btHttp = null;
	public UpdateUserCustomImageRequest(	AjaxCallBack<BaseJsonObject> ajaxcall,AjaxParams params
								){
		
		targetUrl = UrlFactory.GetTargetUrl2("UpdateUserCustomImage");
		Log.e("UpdateUserCustomImageRequest" ,targetUrl);
		
		btHttp = new JsonHttp();
		// Whatever is uploaded must already be in params, because this class adds nothing to it.
		btHttp.postJson(targetUrl, params, BaseJsonObject.class, ajaxcall);
	}
}
