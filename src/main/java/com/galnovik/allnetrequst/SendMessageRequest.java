/*
 * Sends a GET to the SendMessage2 endpoint for one mobile number, with ostype=1 and the app
 * version from XXApp also in the url. The reply is parsed as SendMessageModle and handed to the
 * callback, with the request starting inside the constructor.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.SendMessageModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * @Title: SendMessageRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 发送验证码 
 */
public class SendMessageRequest {
	public SendMessageRequest(AjaxCallBack<SendMessageModle> ajaxcall , String mobile){
		// The endpoint is SendMessage2, not SendMessage, and the log tag uses the same name.
		String url = UrlFactory.GetUrl("1", "Data","SendMessage2", 
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"mobile",mobile);
		Log.e("SendMessage2",url );
		
		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.getJson(url, SendMessageModle.class, ajaxcall);
	}
}
