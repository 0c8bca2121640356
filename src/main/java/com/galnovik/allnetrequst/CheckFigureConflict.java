/*
 * Checks for a conflict by POSTing pm to the FigureCheckConflict action, built with GetTargetUrl2.
 * The reply is parsed as CheckMesConfilect, and the URL is logged before the request starts.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.CheckMesConfilect;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class CheckFigureConflict {

	public CheckFigureConflict(AjaxCallBack<CheckMesConfilect> callback,AjaxParams pm) {
		String url = UrlFactory.GetTargetUrl2("FigureCheckConflict");
		JsonHttp jsonhttp = new JsonHttp();
		Log.e("FigureCheckConflict", url);
		jsonhttp.postJson(url, pm, CheckMesConfilect.class, callback);	
	}

}
