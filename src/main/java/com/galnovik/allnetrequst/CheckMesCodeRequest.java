/*
 * Verifies an SMS code through a GET to the CheckMesCode action, with mobile and code in the
 * GetUrl query after ostype and version. Unlike most requests here, the URL is not logged.
 */
package com.galnovik.allnetrequst;

import com.galnovik.allnetmodle.CheckMesCodeModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*校验短信验证码*/
public class CheckMesCodeRequest {
	
	public CheckMesCodeRequest(AjaxCallBack<CheckMesCodeModle> callback,String mobile,String code) {
		String url = UrlFactory.GetUrl("1", "Data","CheckMesCode", "ostype","1", "version",XXApp.getInstance().GetVersion(), "mobile", mobile,"code",code);
		JsonHttp mes = new JsonHttp();
		mes.getJson(url, CheckMesCodeModle.class, callback);
	}
}
