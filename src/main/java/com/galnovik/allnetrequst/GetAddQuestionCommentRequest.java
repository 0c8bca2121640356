/*
 * Posts or sends a comment on a question and passes the parsed AddQuestionComment reply to the
 * callback. The two constructors reach the server in different ways. The params form posts to a
 * URL built by GetUrl with the leading "1". The field form sends a GET to a URL from GetTargetUrl
 * with every value in the query.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AddQuestionComment;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * 问题评论请求
 *
 */
public class GetAddQuestionCommentRequest {

	public String targetUrl="";
	public JsonHttp btHttp=null;
	
	/**
	 * The caller's params supply all comment fields here, since the URL names only the action.
	 */
	public GetAddQuestionCommentRequest(AjaxCallBack<AddQuestionComment> ajaxCallBack,AjaxParams params){
		this.targetUrl=UrlFactory.GetUrl("1","Data", "AddQuestionComment");
		Log.e("GetAddQuestionCommentRequest", targetUrl);
		btHttp=new JsonHttp();
		btHttp.postJson(targetUrl, params, AddQuestionComment.class, ajaxCallBack);
	}
	
	/**
	 * comid is an int and becomes its decimal text, e.g. 7 gives "7". The String arguments go
	 * through "" +, so a null one is sent as "null".
	 */
	public GetAddQuestionCommentRequest(AjaxCallBack<AddQuestionComment> ajaxCallBack,String userid,String qid,String nickname,String answer,int comid){
		this.targetUrl=UrlFactory.GetTargetUrl("Data", "AddQuestionComment",
				"userid",""+userid,"qid",""+qid,"nickname",""+nickname,"answer",""+answer,"comid",""+comid);
		Log.e("GetAddQuestionCommentRequest", targetUrl);
		btHttp=new JsonHttp();
		btHttp.getJson(targetUrl, AddQuestionComment.class, ajaxCallBack);
	}
}
