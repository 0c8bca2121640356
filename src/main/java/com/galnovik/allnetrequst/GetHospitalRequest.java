/*
 * Requests the hospital list for an area and passes the parsed GetHospitalModle reply to the
 * callback. The GET is sent as soon as the constructor runs.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.GetHospitalModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

public class GetHospitalRequest {

	public GetHospitalRequest(AjaxCallBack<GetHospitalModle> ajaxCallBack, String area){
		// area goes in as passed, after ostype "1" and the app version from the XXApp instance.
		String targetUrl = UrlFactory.GetUrl("1", "Data",
				"GetHospital", "ostype", "1", "version", XXApp
						.getInstance().GetVersion() , "area" , area);
		Log.e("GetHospital", targetUrl);
		JsonHttp btHttp = new JsonHttp();
		btHttp.getJson(targetUrl, GetHospitalModle.class, ajaxCallBack);
	}
}
