/*
 * Submits user feedback and passes the parsed BaseJsonObject reply to the callback. Either
 * constructor sends the request immediately and stores the URL and client it used in the public
 * fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * 意见反馈
 *
 */
public class FeedBackRequest {

	/**
	 * Start empty and null, and each constructor overwrites them before sending.
	 */
	public String targetUrl="";
	public JsonHttp btHttp=null;
	
	public FeedBackRequest(AjaxCallBack<BaseJsonObject> ajaxCallBack,AjaxParams params){
		this.targetUrl=UrlFactory.GetTargetUrl("Data", "FeedBack");
		Log.e("FeedBackRequest", targetUrl);
		btHttp=new JsonHttp();
		btHttp.postJson(targetUrl, params, BaseJsonObject.class, ajaxCallBack);
	}
	
	/**
	 * This form uses GET, so the phone, id, message and score all travel in the URL. Each value
	 * goes through "" + first, so a null argument is sent as the text "null".
	 */
	public FeedBackRequest(AjaxCallBack<BaseJsonObject> ajaxCallBack,String number,String userid,String message,String score){
		this.targetUrl=UrlFactory.GetTargetUrl("Data", "FeedBack",
				"phone",""+number,"id",""+userid,"message",""+message,"score",""+score);
		Log.e("FeedBackRequest", targetUrl);
		btHttp=new JsonHttp();
		btHttp.getJson(targetUrl, BaseJsonObject.class, ajaxCallBack);
	}
}
