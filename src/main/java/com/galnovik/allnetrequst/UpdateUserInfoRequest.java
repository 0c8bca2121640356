/*
 * Updates user info in one of two ways. The first constructor posts caller params to the url from
 * UrlFactory.GetUrl. The second sends a GET built by GetTargetUrl that carries userid, field and
 * value, so it changes one field per request. Both type the reply as BaseJsonObject and store the
 * url and JsonHttp in the public fields.
 */
package com.galnovik.allnetrequst;

import android.util.Log;

import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.UrlFactory;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

/**
 * @Title: UpdateUserInfoRequest.java
 * @Package com.galnovik.allnetrequst
 * @Description: 用户信息更改
 */
public class UpdateUserInfoRequest {
	public String targetUrl = "";
	public JsonHttp btHttp = null;
	public UpdateUserInfoRequest(	AjaxCallBack<BaseJsonObject> ajaxcall,AjaxParams params
								){
		
		targetUrl = UrlFactory.GetUrl("1", "Data", "UpdateUserInfo");
		Log.e("UpdateUserInfoRequest" ,targetUrl);
		
		btHttp = new JsonHttp();
		btHttp.postJson(targetUrl, params, BaseJsonObject.class, ajaxcall);
	}
	public UpdateUserInfoRequest(	AjaxCallBack<BaseJsonObject> ajaxcall, String userid , String field , String value
			){
			
			// Concatenating with "" turns a null argument into the text "null"; for example, field
			// == null is sent as field=null.
			targetUrl = UrlFactory.GetTargetUrl("Data", "UpdateUserInfo",
					"userid", ""+userid, "field",""+field , "value",""+value );
			Log.e("UpdateUserInfoRequest" ,targetUrl);
			
			btHttp = new JsonHttp();
			btHttp.getJson(targetUrl, BaseJsonObject.class, ajaxcall);
		}
}
