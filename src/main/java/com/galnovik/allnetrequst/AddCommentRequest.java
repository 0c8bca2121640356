/*
 * Sends a new comment to the AddComment action in one of two ways. The first constructor puts
 * every field into the GetUrl query and issues a GET. The second issues a POST whose body is the
 * given params. Either way, the reply is parsed as AddCommentModle and passed to callback.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddCommentModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/*添加评论*/
public class AddCommentRequest {
	public AddCommentRequest(AjaxCallBack<AddCommentModle> callback, String userid, String nickname, String type, String content,String sourceid,String comid) {
		String url = UrlFactory.GetUrl("1", "Data", "AddComment", "ostype", "1", "version", XXApp.getInstance().GetVersion(),"userid", userid,"nickname", nickname,
				"type",type,"content",content,"sourceid",sourceid,"comid",comid);
		Log.e("AddComment", url);
		JsonHttp comment = new JsonHttp();
		comment.getJson(url, AddCommentModle.class, callback);

	}
	
	public AddCommentRequest(AjaxCallBack<AddCommentModle> callback,AjaxParams params) {
		// Only the action is in this URL, with no ostype, version or field pairs, so all other
		// values travel in params.
		String url = UrlFactory.GetUrl("1", "Data", "AddComment");
		Log.e("AddComment", url);
		JsonHttp comment = new JsonHttp();
		comment.postJson(url, params, AddCommentModle.class, callback);

	}

}
