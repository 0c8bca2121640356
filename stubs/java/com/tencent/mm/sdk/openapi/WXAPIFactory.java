/* Stand-in for the WeChat SDK (a sign-in and share service that cannot be had here): it lets the app's code run and answers as the WeChat app would, without any network. */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * sendReq answers at once the way the WeChat app does: it opens the caller's
 * &lt;package&gt;.wxapi.WXEntryActivity with the response. A login is granted with a code made from
 * the system property wx.user (default "wxuser"); wx.errcode sets another answer (e.g. -2 cancel).
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("_wx_type", req instanceof SendAuth.Req ? 1 : 2);
				intent.putExtra("_wx_errcode", Integer.parseInt(System.getProperty("wx.errcode", "0")));
				intent.putExtra("_wx_code", "code-" + System.getProperty("wx.user", "wxuser"));
				intent.putExtra("_wx_transaction", req.transaction);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wx_type")) {
					return false;
				}
				BaseResp resp;
				if (intent.getIntExtra("_wx_type", 0) == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("_wx_code");
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra("_wx_errcode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
