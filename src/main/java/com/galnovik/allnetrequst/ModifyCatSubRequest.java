/*
 * Issues the ModifyCatSub call as a GET whose query comes entirely from arguments.
 * UrlFactory.GetUrl receives the pairs ostype=1, the app version from XXApp, userid and type. The
 * reply is handed to the callback as ModifyCatSubModle.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.ModifyCatSubModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

public class ModifyCatSubRequest {
	public ModifyCatSubRequest(AjaxCallBack<ModifyCatSubModle> ajaxcall , String userid ,String cattype){
		
		// cattype is sent under the name type, and the version is read from the XXApp singleton at
		// call time.
		String url = UrlFactory.GetUrl("1", "Data","ModifyCatSub", 
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"userid",userid, "type",cattype);
		Log.e("ModifyCatSub",url );
		
		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.getJson(url, ModifyCatSubModle.class, ajaxcall);
	}
}
