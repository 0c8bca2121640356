/*
 * Removes a follow through a GET to the DeleteNotice action, built with GetTargetUrl. After
 * construction, the public fields keep the URL and the JsonHttp used.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DeleteAttionModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*删除关注*/
public class DeleteAttionRequest {
	public String targetUrl = "";
	public JsonHttp btHttp = null;

	/**
	 * 
	 * @param userid 登录者ID
	 */
	public DeleteAttionRequest(AjaxCallBack<DeleteAttionModle> callback, String fid , String userid) {

		// ""+ sends a null fid or userid as the text "null". Only fid and userid are passed here,
		// with no ostype or version pairs.
		targetUrl = UrlFactory.GetTargetUrl("Data","DeleteNotice", "fid", ""+fid, "userid", ""+userid);
		Log.e("DeleteAttionRequest", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, DeleteAttionModle.class, callback);
	}

}
