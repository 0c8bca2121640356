/*
 * Posts the caller's params to the ModifyCatVote url from UrlFactory.GetTargetUrl2 as soon as the
 * object is built. The callback gets the reply typed as ModifyCatVoteModle, and the instance keeps
 * no reference to the url or the JsonHttp.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.ModifyCatVoteModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class ModifyCatVoteRequest {
	public ModifyCatVoteRequest(AjaxCallBack<ModifyCatVoteModle> ajaxcall , AjaxParams params){
		
		String targetUrl = UrlFactory.GetTargetUrl2("ModifyCatVote");
		JsonHttp btHttp = new JsonHttp();
		Log.e("ModifyCatVote" ,targetUrl);
		btHttp.postJson(targetUrl, params, ModifyCatVoteModle.class, ajaxcall);
		
	}
}
