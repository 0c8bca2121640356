package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.DeleteNoticeModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*删除添加关注*/
public class DeleteNoticeRequest {
		
		public DeleteNoticeRequest(AjaxCallBack<DeleteNoticeModle> callback,String fid,String userid) {
			// Unlike DeleteAttionRequest, whose GetTargetUrl adds them, this form passes the ostype
			// and version pairs itself. fid and userid are not checked for null here.
			String url = UrlFactory.GetUrl("1", "Data","DeleteNotice", "ostype","1", "version",XXApp.getInstance().GetVersion(), "fid", fid, "userid", userid);
			Log.e("DeleteNotice", url);
			JsonHttp noti = new JsonHttp();
			noti.getJson(url, DeleteNoticeModle.class, callback);
		}
}
