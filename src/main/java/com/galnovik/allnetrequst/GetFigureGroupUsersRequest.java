/*
 * Posts a group member lookup to FindFiguresGroupUsers. The reply is parsed into
 * GetFigureContactsItems, the same type the contacts request uses, and passed to the callback. All
 * values come from params, and the post is sent during construction.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetFigureContactsItems;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * 获取群组用户
 * 
 */
public class GetFigureGroupUsersRequest {
	public GetFigureGroupUsersRequest(
			AjaxCallBack<GetFigureContactsItems> ajaxCallBack, AjaxParams params) {
		// GetTargetUrl2 takes just the action name, so nothing here adds user or version fields.
		String targetUrl = UrlFactory.GetTargetUrl2("FindFiguresGroupUsers");
		JsonHttp btHttp = new JsonHttp();
		Log.e("FindFiguresGroupUsers", targetUrl);
		btHttp.postJson(targetUrl, params, GetFigureContactsItems.class,
				ajaxCallBack);
	}
}
