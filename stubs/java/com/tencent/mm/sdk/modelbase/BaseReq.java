/* Stand-in for the WeChat SDK (a sign-in and share service that cannot be had here): it lets the app's code run and answers as the WeChat app would, without any network. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
