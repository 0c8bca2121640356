/*
 * Adds a like through a GET to the AddPraise action. The user, nickname, type and source id are
 * put into the GetUrl query after ostype and version, and the reply reaches callback as
 * AddPraiseModle.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddPraiseModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*添加点赞*/
public class AddPraiseRequest {
	
	public AddPraiseRequest(AjaxCallBack<AddPraiseModle> callback,String userid,String nikename,String type,String sourceid) {
		// The nikename argument is sent under the key "nickname". userid, type and sourceid go in
		// the query as given, with no null handling.
		String url = UrlFactory.GetUrl("1", "Data","AddPraise", "ostype","1", "version",
				XXApp.getInstance().GetVersion(), "userid", userid, "nickname", nikename ,"type",type,"sourceid",sourceid);
		Log.e("AddPraise", url);
		JsonHttp praise = new JsonHttp();
		praise.getJson(url, AddPraiseModle.class, callback);
	}

}
