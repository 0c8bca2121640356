/*
 * Sends a ModifyPassword post in one of two ways. The first constructor puts ostype, version and
 * userid into the url with UrlFactory.GetUrl and builds its own AjaxParams from the two passwords.
 * The second posts to the bare ModifyPassword url and relies on the caller's params to carry every
 * field.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.allnetmodle.ModifyPasswordModle;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

public class ModifyPasswordRequest {
	public ModifyPasswordRequest(AjaxCallBack<ModifyPasswordModle> ajaxcall ,String userid,String pwd , String oldpwd){
		
		String url = UrlFactory.GetUrl("1", "Data","ModifyPassword", 
				"ostype", "1", "version", XXApp.getInstance().GetVersion(),
				"userid",userid);
		// both passwords go in the form body, not the url
		AjaxParams params = new AjaxParams();
		params.put("pwd", pwd);
		params.put("oldpwd", oldpwd);
		// Only the userid is logged, so neither password value is written to the log.
		Log.e("ModifyPassword","userid=" + userid );
		
		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.postJson(url, params, ModifyPasswordModle.class, ajaxcall);
	}
	/**
	 * Adds no ostype, version or userid, so params must already hold everything the server needs.
	 */
	public ModifyPasswordRequest(AjaxCallBack<ModifyPasswordModle> ajaxcall ,AjaxParams params){
		
		
		String url = UrlFactory.GetUrl("1", "Data","ModifyPassword");
		Log.e("ModifyPassword",url );

		JsonHttp jsonhttp = new JsonHttp();
		jsonhttp.postJson(url, params, ModifyPasswordModle.class, ajaxcall);
	}
}
