package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.CheckMesCodeModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class CheckFigureDocRequest {

	public CheckFigureDocRequest(AjaxCallBack<CheckMesCodeModle> callback,AjaxParams pm) {
		// The reply uses CheckMesCodeModle, shared with the other three code requests, so changing
		// that type affects all four.
		String url = UrlFactory.GetTargetUrl2("FigureCheckDoc");
		JsonHttp jsonhttp = new JsonHttp();
		Log.e("FigureCheckDoc", url);
		jsonhttp.postJson(url, pm, CheckMesCodeModle.class, callback);
	}
}
