/*
 * Looks up a user with a GET to SearchUserById, placing ostype=1, the app version, userid and uid
 * in the url. The reply is parsed as SearchUserModle and delivered to the callback once the
 * constructor has started the request.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.SearchUserModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/**
 * @Title: SearchUserByIdRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 获取用户信息
 */
public class SearchUserByIdRequest {
	public SearchUserByIdRequest(AjaxCallBack<SearchUserModle> ajaxcall , String userid, String uid){
		
		// userid and uid are two separate query values, both taken as passed.
		String url = UrlFactory.GetUrl("1", "Data","SearchUserById", 
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"userid",userid,"uid", uid);
		Log.e("SearchUserById",url );
		
		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.getJson(url, SearchUserModle.class, ajaxcall);
	}
}
