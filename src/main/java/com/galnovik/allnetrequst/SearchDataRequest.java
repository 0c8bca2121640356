/*
 * Queries SearchData in two ways. The GET form puts ostype, version, office and the search text
 * into the url. The POST form sends caller-built params to the bare SearchData url. Both start the
 * request inside the constructor and type the reply as SearchDataModle.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.SearchDataModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: SearchDataRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 关键词搜索结果集
 */
public class SearchDataRequest {
	public SearchDataRequest(AjaxCallBack<SearchDataModle> ajaxcall , String office, String search){
		
		// office and search go into the query string alongside ostype=1 and the version from
		// XXApp.
		String url = UrlFactory.GetUrl("1", "Data","SearchData", 
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"office",office,"search", search);
		Log.e("SearchData",url );
		
		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.getJson(url, SearchDataModle.class, ajaxcall);
	}
	
	/**
	 * Nothing is added to the url here, so office, search and any version fields must already be
	 * present in params.
	 */
	public SearchDataRequest(AjaxCallBack<SearchDataModle> ajaxcall ,AjaxParams params){
		
		
		String url = UrlFactory.GetUrl("1", "Data","SearchData");
		Log.e("SearchData",url );

		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.postJson(url, params, SearchDataModle.class, ajaxcall);
	}
}
