/*
 * Posts caller-built params to the ModifyFavorite url produced by UrlFactory.GetTargetUrl2,
 * starting from the constructor. The reply is typed as ModifyFavoriteModle for the callback.
 * Nothing is stored on the instance, so constructing it is the whole call.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.ModifyFavoriteModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: ModifyFavoriteRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 收藏单据相关模型
 */
public class ModifyFavoriteRequest {
	public ModifyFavoriteRequest(AjaxCallBack<ModifyFavoriteModle> ajaxcall , AjaxParams params){
		
		String targetUrl = UrlFactory.GetTargetUrl2("ModifyFavorite");
		JsonHttp btHttp = new JsonHttp();
		Log.e("ModifyFavorite" ,targetUrl);
		// All request fields come from params, because nothing is added to the url here.
		btHttp.postJson(targetUrl, params, ModifyFavoriteModle.class, ajaxcall);
		
	}
}
