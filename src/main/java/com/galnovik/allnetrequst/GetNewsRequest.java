/*
 * Requests one page of the news list and passes the parsed GetNewsModle reply to the callback.
 * Constructing the object sends the GET.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetNewsModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * 获取资讯列表请求
 *
 */
public class GetNewsRequest {

	public GetNewsRequest(AjaxCallBack<GetNewsModle> ajaxCallBack,int pageindex)
	{
		// No user id is sent, so the page depends only on pageindex, ostype "1" and the app
		// version.
		String targetUrl=UrlFactory.GetUrl("1", "Data", "GetNews", "ostype","1", "version", 
				XXApp.getInstance().GetVersion(),"pageindex",String.valueOf(pageindex));
		Log.e("GetNews", targetUrl);
		JsonHttp btHttp=new JsonHttp();
		btHttp.getJson(targetUrl, GetNewsModle.class, ajaxCallBack);
	}
}
