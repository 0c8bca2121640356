/*
 * Asks the server for the about-us page data: the constructor builds a GetUrl address for the
 * Aboutus action with ostype 1 and the app version, logs it, and starts a JSON GET whose
 * AboutusModle reply goes to callback.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.AboutusModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

/*获取关于我们网页*/
public class AboutusRequest {
	
	public AboutusRequest(AjaxCallBack<AboutusModle> callback) {
		String url = UrlFactory.GetUrl("1", "Data", "Aboutus", "ostype", "1", "version", XXApp.getInstance().GetVersion());
		Log.e("Aboutus", url);
		JsonHttp aboutus = new JsonHttp();
		aboutus.getJson(url, AboutusModle.class, callback);

	}

}
