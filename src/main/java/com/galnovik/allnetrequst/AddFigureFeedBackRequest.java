/*
 * Submits feedback by POSTing ajaxParams to the AddFigureFeedBack action. GetTargetUrl2 is given
 * only the action name, so the body holds every field, and the reply reaches callback as
 * AddFeedbackModle.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddFeedbackModle;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/*提交反馈意见*/
public class AddFigureFeedBackRequest {

	public AddFigureFeedBackRequest(AjaxCallBack<AddFeedbackModle> callback,AjaxParams ajaxParams) {
		String url = UrlFactory.GetTargetUrl2("AddFigureFeedBack");
		JsonHttp json = new JsonHttp();
		Log.e("AddFigureFeedBack", url);
		json.postJson(url, ajaxParams,AddFeedbackModle.class, callback);
	
	}

}
