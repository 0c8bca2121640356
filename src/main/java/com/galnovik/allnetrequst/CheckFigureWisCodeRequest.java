/*
 * Checks a code by POSTing pm to the CheckMesCode action, built with GetTargetUrl2.
 * CheckMesCodeRequest calls the same action with a GET and query pairs, and both parse the reply
 * as CheckMesCodeModle.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.CheckMesCodeModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class CheckFigureWisCodeRequest {

	public CheckFigureWisCodeRequest(AjaxCallBack<CheckMesCodeModle> callback,AjaxParams pm) {
		String url = UrlFactory.GetTargetUrl2("CheckMesCode");
		JsonHttp jsonhttp = new JsonHttp();
		Log.e("CheckMesCode", url);
		jsonhttp.postJson(url, pm, CheckMesCodeModle.class, callback);	
	}
}
