/*
 * Deletes data by POSTing pramas to the DeleteFigureData action, built with GetTargetUrl2. The
 * reply is parsed as DeleteFigureDataModle, which DeleteFigureFavRequest shares, so a change to
 * that type affects both.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DeleteFigureDataModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class DeleteFigureDataRequest {
	public DeleteFigureDataRequest(AjaxCallBack<DeleteFigureDataModle> callback,AjaxParams pramas) {
		String url = UrlFactory.GetTargetUrl2("DeleteFigureData");
		JsonHttp deletefigure = new JsonHttp();
		Log.e("DeleteFigureData", url);
		deletefigure.postJson(url,pramas, DeleteFigureDataModle.class, callback);
	}
}
