/*
 * Deletes a question through a GET to the DeleteQuestion action, with qid and userid in the GetUrl
 * query.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DeleteQuestionModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*删除问题*/
public class DeleteQuestionRequest {
	
	public DeleteQuestionRequest(AjaxCallBack<DeleteQuestionModle> callback,String userid,String qid,int clinic_position) {
		String url = UrlFactory.GetUrl("1", "Data","DeleteQuestion", "ostype","1", "version",XXApp.getInstance().GetVersion(), "qid", qid, "userid", userid);
		Log.e("DeleteQuestion", url);
		// clinic_position is not sent to the server. It is stored on callback before the request
		// starts, so the value is already set whenever the reply is handled.
		callback.setClinic_position(clinic_position);
		JsonHttp question = new JsonHttp();
		question.getJson(url, DeleteQuestionModle.class, callback);
	}

}
