/*
 * Calls SearchUser in one of two ways. The GET form puts ostype, version, userid and the search
 * text into the url and types the reply as SearchUserModle. The POST form sends caller params to
 * the bare url and types the reply as SearchUserModles. Callers therefore need a differently typed
 * callback for each form.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.SearchUserModle;
import com.galnovik.allnetmodle.SearchUserModles;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: SearchUserRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 查找或是需要加关注的好友
 */
public class SearchUserRequest {
	public SearchUserRequest(AjaxCallBack<SearchUserModle> ajaxcall , String userid, String search){
		
		String url = UrlFactory.GetUrl("1", "Data","SearchUser", 
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"userid",userid,"search", search);
		Log.e("SearchUser",url );
		
		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.getJson(url, SearchUserModle.class, ajaxcall);
	}
	
	/**
	 * The callback is typed SearchUserModles, unlike the other constructor, and the url carries
	 * only the endpoint name.
	 */
	public SearchUserRequest(AjaxCallBack<SearchUserModles> ajaxcall ,AjaxParams params){
		
		
		String url = UrlFactory.GetUrl("1", "Data","SearchUser");
		Log.e("SearchUser",url );

		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.postJson(url, params, SearchUserModles.class, ajaxcall);
	}
}
