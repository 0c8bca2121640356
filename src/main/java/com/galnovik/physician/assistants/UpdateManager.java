/*
 * Checks for a new app version and, once the user agrees, downloads it. checkUpdateInfo first
 * checks connectivity, then builds the check URL and requests JSON asynchronously. Its callback
 * either opens showNoticeDialog or reports the outcome. The dialog's confirm button builds a
 * DownloadTask and passes it to downloadApk, which queues it with the system download service. The
 * auto flag only controls which toasts appear.
 */
package com.galnovik.physician.assistants;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.galvino.config.PreConf;
import com.galnovik.toolkit.toolkit.json.BaseJsonObject;
import com.galnovik.toolkit.toolkit.net.JsonHttp;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.selrelio.util.T;
import com.xckevin.download.DownloadTask;

/**
 * 检查更新。检查地址取系统属性 app.update_url, 缺省为 PreConf.UPDATE_CHECK_URL, 后面按
 * /Data/<Action>/键/值 的格式带上 ostype 与当前版本号。服务器回 {status, info, url}:
 * status 为 1 表示有新版本, info 是更新说明, url 是安装包地址 (为空时用 PreConf.APK_URL)。
 * 用户确认后交给系统的 DownloadManager 下载。
 * auto 为 true (登录后自动检查) 时, 已是最新版本或检查失败都不提示。
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo(final boolean auto) {
		if (!XXApp.getInstance().isConn()) {
			if (!auto) {
				T.showShort(mContext, R.string.net_error_tip);
			}
			return;
		}
		// A system property, when set, overrides the configured check address.
		String url = System.getProperty("app.update_url", PreConf.UPDATE_CHECK_URL);
		// Adds the separator so the key/value segments join cleanly. For example, a base ending in
		// check with versionName 2.0 becomes check/ostype/1/version/2.0.
		if (!url.endsWith("/")) {
			url += "/";
		}
		url += "ostype/1/version/" + XXApp.getInstance().GetVersion();
		new JsonHttp().getJson(url, BaseJsonObject.class, new AjaxCallBack<BaseJsonObject>() {
			@Override
			public void onSuccess(BaseJsonObject t) {
				// A null body or any status other than 1 counts as up to date.
				if (t != null && t.status == 1) {
					showNoticeDialog(t);
				} else if (!auto) {
					T.showShort(mContext, "当前已是最新版本");
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (!auto) {
					T.showShort(mContext, "检查更新失败 " + strMsg);
				}
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void showNoticeDialog(final BaseJsonObject result) {
		// A dialog can't be shown on an Activity that is finishing, so the reply is dropped.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage(result.info == null ? "" : result.info)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task keeps its preset URL unless the server sent a non-empty one.
						DownloadTask task = PreConf.getSimpleTask();
						if (result.url != null && result.url.length() > 0) {
							task.setUrl(result.url);
						}
						downloadApk(task);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	// 安装包下载交给系统 DownloadManager, 完成后在通知栏点击安装
	private void downloadApk(DownloadTask task) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.getUrl()));
		request.setTitle(mContext.getString(R.string.app_name));
		request.setDescription(task.getName());
		request.setMimeType("application/vnd.android.package-archive");
		// The notification stays after completion so the user can tap it.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
		T.showShort(mContext, "开始下载新版本");
	}
}
