/* Stand-in for the WeChat SDK (a sign-in and share service that cannot be had here): it lets the app's code run and answers as the WeChat app would, without any network. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
}
