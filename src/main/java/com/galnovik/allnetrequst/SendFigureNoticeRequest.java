/*
 * Posts the caller's params to SendFigureNotice, with the url built by UrlFactory.GetTargetUrl2
 * from the endpoint name alone. The request starts inside the constructor, and the callback
 * receives the reply typed as SendFigureNoticeItems. No state is kept on the instance.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.SendFigureNoticeItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: SendFigureNoticeRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 推文消息
 */
public class SendFigureNoticeRequest {
	public SendFigureNoticeRequest(AjaxCallBack<SendFigureNoticeItems> ajaxcall , AjaxParams params){
		
		String targetUrl = UrlFactory.GetTargetUrl2("SendFigureNotice");
		JsonHttp btHttp = new JsonHttp();
		Log.e("SendFigureNotice" ,targetUrl);
		// Every request field comes from params, because nothing but the endpoint name is in the
		// url.
		btHttp.postJson(targetUrl, params, SendFigureNoticeItems.class, ajaxcall);
		
	}
}
