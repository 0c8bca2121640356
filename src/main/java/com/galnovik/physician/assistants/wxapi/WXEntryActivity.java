/*
 * Receives WeChat SDK callbacks and, based on the stored share_mode preference, either finishes a
 * share flow or drives WeChat login. For login, onResp passes the auth code to getOpenid, whose
 * result feeds getUserInfo, whose profile fields feed RequestWxLoginData, which posts them to the
 * app's login request. ajaxCallBack then saves the returned account, password and verification
 * flag to preferences and opens NeweActivity. Each step is asynchronous and starts the next from
 * its success callback, and most failures along the chain send the user back to SplashActivity and
 * finish this activity.
 */
package com.galnovik.physician.assistants.wxapi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.DoFigureWxLoginModle;
import com.galnovik.allnetrequst.DoFigureWxLoginRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selrelio.util.L;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {
	/**
	 * Status label from the activity_otlogin layout, set to progress text while a response is
	 * being handled.
	 */
	private TextView cont_text;

	/**
	 * Created in onCreate; handleIntent routes the launching intent to onReq or onResp on this
	 * activity.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otlogin);
		initView();
		// The API must exist before handleIntent, which parses the intent WeChat used to start
		// this activity and calls back into this handler.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	private void initView() {
		cont_text = (TextView) findViewById(R.id.cont_txt);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		L.e("微信反馈", "resp.errCode:" + resp.errCode + ",resp.errStr:"
				+ resp.errStr);
		// Both targets are built up front. i returns to NeweActivity and reuses an existing
		// instance instead of stacking a new one; intents goes back to SplashActivity.
		Intent i = new Intent(this, NeweActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Intent intents = new Intent(this, SplashActivity.class);

		// Defaults to 0 when unset, which falls to the share branches below; only 1 is treated as
		// login.
		int share_mode = PreVals.getInt(WXEntryActivity.this, "share_mode", 0);

		switch (resp.errCode) {
		// share_mode 1: login, otherwise share
		case BaseResp.ErrCode.ERR_OK:
			if (share_mode == 1) {
				cont_text.setText("登录中，请稍候...");
				// The cast is valid only for auth responses, which is why it happens only under
				// share_mode 1; the code is a one-time value that getOpenid exchanges for a token.
				String code = ((SendAuth.Resp) resp).code;
				getOpenid(code);
			} else if (share_mode == 2) {
				cont_text.setText("分享反馈中，请稍候...");
				showCustomToast("分享成功");
				startActivity(i);
				finish();
			} else {
				showCustomToast("分享成功");
				startActivity(i);
				finish();
			}

			break;
		// On login, cancel and denial both go back to SplashActivity. In share modes they return
		// to NeweActivity, each with its own toast.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (share_mode == 1) {
				cont_text.setText("登录反馈，请稍候...");
				showCustomToast("登入取消");
				startActivity(intents);
				finish();
			} else {
				cont_text.setText("分享反馈中，请稍候...");
				showCustomToast("分享取消");
				startActivity(i);
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (share_mode == 1) {
				cont_text.setText("登录反馈，请稍候...");
				showCustomToast("登入取消");
				startActivity(intents);
				finish();
			} else {
				cont_text.setText("分享反馈中，请稍候...");
				showCustomToast("分享失败");
				startActivity(i);
				finish();
			}
			break;
		// Other error codes finish without starting anything, so the user lands on whichever
		// activity is below.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Description:获取微信登陆openid
	 * 
	 * @param code
	 *            code
	 */
	public void getOpenid(String code) {
		// Exchanges the auth code for an access token and openid. The base URL comes from the
		// wx.api system property and falls back to the public WeChat API host.
		RequestParams params = new RequestParams();
		params.put("appid", "YOUR_WECHAT_APP_ID");
		params.put("secret", "YOUR_WX_APP_SECRET");
		params.put("code", code);
		params.put("grant_type", "authorization_code");

		String httpurl = System.getProperty("wx.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token";

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(httpurl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only a 200 with a non-empty openid continues the chain. Any other status, or an
				// empty openid, ends here without navigating or finishing.
				if (statusCode == 200) {
					try {
						String openid = response.getString("openid");
						String access_token = response
								.getString("access_token");
						if (openid != null && !openid.equals("")) {
							L.e("getOpenid返回值 =" + openid);
							getUserInfo(access_token, openid);

						}
					} catch (JSONException e) {
						// getString throws when openid or access_token is missing from the
						// response, which lands here.
						showCustomToast("连接错误，请联系管理员");
						e.printStackTrace();
						startActivity(new Intent(WXEntryActivity.this, SplashActivity.class));
						finish();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				showCustomToast("连接错误，请联系管理员");
				startActivity(new Intent(WXEntryActivity.this, SplashActivity.class));
				finish();
			}
		});
	}

	/**
	 * Description:获取微信登陆的Userinfo
	 * 
	 * @param accesstoken
	 *            accesstoken
	 * @param openid
	 *            openid
	 */
	public void getUserInfo(String accesstoken, String openid) {
		// Fetches the profile for the token and openid obtained in getOpenid, then hands selected
		// fields to RequestWxLoginData.
		RequestParams params = new RequestParams();
		params.put("access_token", accesstoken);
		params.put("openid", openid);
		params.put("lang", "zh_CN");

		String httpurl = System.getProperty("wx.api", "https://api.weixin.qq.com") + "/sns/userinfo";

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(httpurl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						L.e("getUserInfo返回值 =" + response);
						String openid = response.getString("openid");
						if (openid != null && !openid.equals("")) {

							openid = response.getString("openid");
							String sex = response.getString("sex");
							String nickname = response.getString("nickname");
							// Every field is read with getString. A profile missing any of them,
							// such as unionid, goes to the JSONException path instead of the login
							// call.
							String unionid = response.getString("unionid");
							String avatar = response.getString("headimgurl");
							String country = response.getString("country");
							String province = response.getString("province");
							String city = response.getString("city");
							// Parts are joined with single spaces; for example, country China,
							// province Guangdong and city Shenzhen give China Guangdong Shenzhen,
							// and empty parts leave doubled spaces.
							String region = country + " " + province + " "
									+ city;
							RequestWxLoginData(openid, sex, nickname, region,
									avatar, unionid);
						}
					} catch (JSONException e) {
						showCustomToast("getUserInfo连接错误，请联系管理员");
						e.printStackTrace();
						Intent intent = new Intent(WXEntryActivity.this,
								SplashActivity.class);
						startActivity(intent);
						finish();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				showCustomToast("连接错误，请联系管理员");
				Intent intent = new Intent(WXEntryActivity.this,
						SplashActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Description:请求微信登录接口，返给我们自己的帐号密码
	 */
	private void RequestWxLoginData(String openid, String sex, String nickname,
			String region, String avatar, String unionid) {
		// Checked before reading device details; with no connection the flow returns to
		// SplashActivity instead of sending the login request.
		if (!mKXApp.isConn()) {
			showCustomToast("网络异常，请稍后再试");
			startActivity(new Intent(WXEntryActivity.this, SplashActivity.class));
			finish();
			return;
		} else {

			// Device model and ID are sent with the profile as p_mode and p_device, alongside the
			// WeChat fields.
			TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String deviceID = tManager.getDeviceId();
			String ModelName = Build.MODEL;
			L.e("手机型号 = " + ModelName + "手机唯一识别码 =" + deviceID);
			AjaxParams postParams = new AjaxParams();
			postParams.put("openid", openid);
			postParams.put("p_mode", ModelName);
			postParams.put("p_device", deviceID);
			postParams.put("sex", sex);
			postParams.put("nickname", nickname);
			postParams.put("region", region);
			postParams.put("avatar", avatar);
			postParams.put("unionid", unionid);
			// The request is given ajaxCallBack, which receives its result.
			new DoFigureWxLoginRequest(ajaxCallBack, postParams);
		}
	}

	/**
	 * Final step of login: it stores the returned credentials, or on any failure returns the user
	 * to SplashActivity.
	 */
	private AjaxCallBack<DoFigureWxLoginModle> ajaxCallBack = new AjaxCallBack<DoFigureWxLoginModle>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			startActivity(new Intent(WXEntryActivity.this, SplashActivity.class));
			finish();
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(DoFigureWxLoginModle data) {
			hideAshDialog();
			if (data == null) {
				showCustomToast("登入错误，请联系管理员");
				Intent intent = new Intent(WXEntryActivity.this,
						SplashActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Only status 1 counts as success; any other value sends the user back to
				// SplashActivity, just as a null body does.
				if (data.status == 1) {
					String wxacc = data.wxacc;
					String wxpass = data.wxpass;
					int wxverified = data.wxverified;

					PreVals.setString(WXEntryActivity.this, "account",
							wxacc);
					PreVals.setString(WXEntryActivity.this, "password",
							wxpass);
					// The verification flag is stored as an int under cpass, next to the account
					// and password.
					PreVals.setInt(WXEntryActivity.this, "cpass", wxverified);

					Intent intent = new Intent(WXEntryActivity.this,
							NeweActivity.class);
					// Every successful login passes uploadcheck 1 to NeweActivity.
					intent.putExtra("uploadcheck", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // 登录页不留在主页之下
					startActivity(intent);
					finish();
				} else {
					showCustomToast("登入错误，请联系管理员");
					Intent intent = new Intent(WXEntryActivity.this,
							SplashActivity.class);
					startActivity(intent);
					finish();
				}

				// Called after navigation in both status branches, but not in the null branch
				// above.
				super.onSuccess(data);
			}
		}
	};

}
