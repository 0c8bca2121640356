/*
 * Removes a favorite by POSTing pramas to the DeleteFigureFavorite action, built with
 * GetTargetUrl2. The reply reaches callback parsed as DeleteFigureDataModle, the same type
 * DeleteFigureDataRequest uses.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DeleteFigureDataModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class DeleteFigureFavRequest {
	
	public DeleteFigureFavRequest(AjaxCallBack<DeleteFigureDataModle> callback,AjaxParams pramas) {
		String url = UrlFactory.GetTargetUrl2("DeleteFigureFavorite");
		JsonHttp deletefav = new JsonHttp();
		Log.e("DeleteFigureFavorite", url);
		deletefav.postJson(url,pramas, DeleteFigureDataModle.class, callback);
	}

}
