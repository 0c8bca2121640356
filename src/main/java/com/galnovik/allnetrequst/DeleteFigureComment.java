/*
 * Deletes a comment by sending a GET to the DeleteFigureComment action, built with GetTargetUrl,
 * with cid and userid in the query. The reply is parsed as DeleteAttionModle, the same type
 * DeleteAttionRequest uses.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DeleteAttionModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*删除评论*/
public class DeleteFigureComment {
	public String targetUrl = "";
	public JsonHttp btHttp = null;

	/**
	 * 
	 * @param cid 评论ID
	 * @param userid 登录者ID
	 */
	public DeleteFigureComment(AjaxCallBack<DeleteAttionModle> callback, String cid , String userid) {

		// ""+ sends a null cid or userid as "null" instead of throwing.
		targetUrl = UrlFactory.GetTargetUrl("Data","DeleteFigureComment", "cid", ""+cid, "userid", ""+userid);
		Log.e("DeleteFigureComment", targetUrl);
		btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, DeleteAttionModle.class, callback);
	}
	

}
