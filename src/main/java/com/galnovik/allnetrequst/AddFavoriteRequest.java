/*
 * Adds a favorite through a GET to the AddFavorite action, built with GetTargetUrl, and hands the
 * reply to callback parsed as a plain BaseJsonObject.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*添加收藏*/
public class AddFavoriteRequest {
	public String targetUrl = "";
	public JsonHttp btHttp = null;

	public AddFavoriteRequest(AjaxCallBack<BaseJsonObject> callback, String fid , String userid,String type) {
		// ""+ turns a null fid, userid or type into the text "null" rather than throwing.
		targetUrl = UrlFactory.GetTargetUrl("Data","AddFavorite", "fid", ""+fid, "userid", ""+userid,"type",""+type);
		// The URL is logged under the FeedBackRequest tag, so a log filter on AddFavorite will not
		// find it.
		Log.e("FeedBackRequest", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, BaseJsonObject.class, callback);
	}

}
