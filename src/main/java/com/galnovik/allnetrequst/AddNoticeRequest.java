/*
 * Adds a follow by sending a GET to the AddNotice action, with ostype 1, the app version, userid
 * and fid in the GetUrl query. The AddNotice action is also used by AddAttionRequest, which builds
 * its URL with GetTargetUrl instead.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddNoticeModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*添加关注*/

public class AddNoticeRequest {
	
	public AddNoticeRequest(AjaxCallBack<AddNoticeModle> callback,String userid,String fid) {
		String url = UrlFactory.GetUrl("1", "Data","AddNotice", "ostype","1", "version",
				XXApp.getInstance().GetVersion(), "userid", userid, "fid", fid);
		Log.e("AddNotice", url);
		JsonHttp add = new JsonHttp();
		add.getJson(url, AddNoticeModle.class, callback);	
	}

}
