/*
 * Removes a favorite through a GET to the DeleteFavorite action, with userid, fid and type in the
 * GetUrl query.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DeleteFavoriteModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*删除收藏*/
public class DeleteFavoriteRequest {
	
	public DeleteFavoriteRequest(AjaxCallBack<DeleteFavoriteModle> callback,String fid,String userid,int type) {
		// The pairs are in the order userid, fid, type. fid+"" makes null into "null", and type+""
		// gives the decimal text, so type 2 becomes "2".
		String url = UrlFactory.GetUrl("1", "Data","DeleteFavorite", "ostype","1", "version",XXApp.getInstance().GetVersion(), "userid", userid, "fid", fid+"","type",type+"");
		Log.e("DeleteFavorite", url);
		JsonHttp favorite = new JsonHttp();
		favorite.getJson(url, DeleteFavoriteModle.class, callback);
	}
}
