package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddAttionModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*添加关注*/
public class AddAttionRequest {
	public String targetUrl = "";
	public JsonHttp btHttp = null;

	/**
	 * 
	 * @param userid 登录者ID
	 */
	public AddAttionRequest(AjaxCallBack<AddAttionModle> callback, String fid , String userid) {

		// ""+ turns a null fid or userid into the text "null" instead of throwing. Unlike
		// AddNoticeRequest, ostype and version are not passed here: GetTargetUrl adds them.
		targetUrl = UrlFactory.GetTargetUrl("Data","AddNotice", "fid", ""+fid, "userid", ""+userid);
		Log.e("AddAttionRequest", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, AddAttionModle.class, callback);
	}

}
