/*
 * Runs the physician credential check and submits one of three kinds of request. Each of the two
 * verify buttons sends checktype 1 or 2 with the typed invitation and certificate codes. A badge
 * photo from the gallery or camera is first sent to an FTP server on a worker thread. mainHandler
 * then submits checktype 3 with that photo's public URL, which uploadcerimage stored in
 * up_httpurl. A successful reply saves the server's vermode under "cpass", and reverstatus reads
 * it to lock the screen.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.CheckMesCodeModle;
import com.galnovik.allnetrequst.CheckFigureDocRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.ftp.FTP;
import com.selrelio.imagefactory.ImageFilterActivity;
import com.selrelio.util.L;
import com.selrelio.util.PhotoUtil;
import com.zhy.imageloader.FindImageActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class CertificationActivity extends BaseActivity {
	/**
	 * Request codes for onActivityResult. The gallery picker uses 6, the image filter screen uses
	 * 97, and the camera uses the literal 99.
	 */
	protected static final int RESULT_LOAD_IMAGE = 6;
	protected static final int RESULT_CUT_PHOTO = 97;
	private Dialog mdialog;
	private LinearLayout cert_chose_layout;
	private TextView cert_call_back;
	private EditText invitation_code, certificate_code;
	private CheckBox public_checkbox;
	private Button verify_btn_1, verify_btn_2, upload_doctag_btn;
	private XXApp btAPP;
	/**
	 * Written by uploadcerimage before the upload thread starts and read by mainHandler once the
	 * upload succeeds, so both must refer to the same upload.
	 */
	private String up_httpurl;
	CustomProgressDialog loaddia;
	/**
	 * Bound to the main looper, so messages 1 and 2 posted from the FTP thread are handled on the
	 * UI thread, where the dialog and toasts can be touched.
	 */
	private Handler mainHandler;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btAPP = (XXApp) getApplication();
		setContentView(R.layout.activity_certification);
		setTitle("医师资格验证");
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		initview();
		// 处理上传后返回图片后的操作
		mainHandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// 成功，发送文件地址
					L.d("上传胸牌照完毕，发送文件地址");
					// Message 1 is upload success: the stored public URL is submitted as checktype
					// 3, and the progress dialog opened in uploadcerimage is hidden.
					RequestverData(3, up_httpurl);
					loaddia.hide();
					break;
				case 2:
					// 上传失败，关闭进度框
					loaddia.hide();
					showCustomToast("图片上传失败，请重试");
					break;
				}
			}
		};
	};

	public void initview() {
		cert_chose_layout = (LinearLayout) findViewById(R.id.cert_chose_layout);
		cert_call_back = (TextView) findViewById(R.id.cert_call_back);
		// 两个EditText
		invitation_code = (EditText) findViewById(R.id.invitation_code);
		certificate_code = (EditText) findViewById(R.id.certificate_code);
		// ﹙保密方式﹚
		public_checkbox = (CheckBox) findViewById(R.id.public_checkbox);
		// 验证按钮
		verify_btn_1 = (Button) findViewById(R.id.verify_btn_1);
		verify_btn_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RequestverData(1, "");
			}
		});

		verify_btn_2 = (Button) findViewById(R.id.verify_btn_2);
		verify_btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RequestverData(2, "");		
			}
		});

		upload_doctag_btn = (Button) findViewById(R.id.upload_doctag_btn);
		upload_doctag_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPhotoSelDialog();
			}
		});

		// Called last, so the views it disables have already been looked up.
		reverstatus();
	}

	/**
	 * 反显界面状态
	 */
	public void reverstatus() {
		// The default 0 leaves the screen usable. Any positive value stored after a successful
		// reply hides the choice layout and disables all three buttons, and nothing in this class
		// turns them back on.
		int Cpass = PreVals.getInt(this, "cpass", 0);
		if (Cpass > 0) {
			L.e("Cpass = " + Cpass);
			cert_call_back.setTextColor(getResources().getColor(R.color.maincolor));
			cert_call_back.setText("您的账号已在认证中。非常感谢您对康源的支持。");
			cert_chose_layout.setVisibility(View.GONE);
			verify_btn_1.setEnabled(false);
			verify_btn_2.setEnabled(false);
			upload_doctag_btn.setEnabled(false);
		}
	}

	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			// Returns the text after the last dot. For example, "a.jpg" gives "jpg", while "a."
			// (the dot is the last character), "name" (no dot), "" and null are each returned
			// unchanged.
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * 处理FTP文件上传接口
	 * 
	 * @param file
	 * @param fromJID
	 */
	@SuppressLint("SimpleDateFormat")
	private void uploadcerimage(File file, String fromJID) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// The 14-digit second-level timestamp keeps new names unique per account. For example, a
		// "badge.png" uploaded by account "u1" becomes "u1" plus the timestamp plus ".png".
		String timestep = formatter.format(curDate);// 格式化日期方法
		String file_extname = CertificationActivity.getExtensionName(file.getName());
		String file_newname = fromJID + timestep + "." + file_extname;
		String up_fileurl = "/NeweFile/" + fromJID + "/DocImage/";
		// The public URL mirrors the FTP directory and file name under a base taken from the
		// files.url system property, with a built-in default when that property is unset.
		up_httpurl = System.getProperty("files.url", "http://files.example/Public/Upload") + "/NeweFile/" + fromJID + "/DocImage/" + file_newname;

		// The dialog is assigned before the upload thread starts, because both handler messages
		// call hide on it.
		loaddia = new CustomProgressDialog(this).show(this, "progress", "图片上传中...");
		uploadfileFTP(file, up_fileurl, file_newname);
	}

	public void uploadfileFTP(final File file, final String up_fileurl, final String file_newname) {

		// The FTP transfer runs on its own thread and reports back only through mainHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 调用uploadSingle方法。将当前文件与远程目录作为参数传递过
					// file：当前文件，uploadSingleFile文件最后的字符串，就是上传到远程ftp上后保存后的文件名称
					// UploadProgressListener事件
					new FTP().uploadSingleFile(file, up_fileurl, file_newname, new FTP.UploadProgressListener() {
						@Override
						public void onUploadProgress(String currentStep, long uploadSize, File file) {
							Log.d("SmackImpl", currentStep);
							// Success is found by exact match on the listener's step text. If the
							// FTP class changes that string, no message is ever sent. A failed
							// connection or upload sends message 2.
							if (currentStep.equals(PreConf.FTP_UPLOAD_SUCCESS)) {
								Log.d("SmackImpl", "-----上传中--" + "完成");
								Message message = new Message();
								message.what = 1;
								mainHandler.sendMessage(message);
							} else if (currentStep.equals(PreConf.FTP_UPLOAD_LOADING)) {
								long fileSize = file.length();
								// This progress figure is only logged. For example, 512 bytes sent
								// of a 2048-byte file gives 0.25, which becomes 25%.
								float num = (float) uploadSize / (float) fileSize;
								int result = (int) (num * 100);
								Log.d("SmackImpl", "-----上传中---" + result + "%");
							} else if (currentStep.equals(PreConf.FTP_CONNECT_FAIL) || currentStep.equals(PreConf.FTP_UPLOAD_FAIL)) {
								mainHandler.sendEmptyMessage(2);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					mainHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void RequestverData(int checktype,String doccardurl) {
		// When the app reports no connection, only a toast is shown and no request is built.
		if (btAPP.isConn() == false) {
			showCustomToast("网络异常，请稍后再试");
		} else {
			String useracc = PreVals.getString(this, "account", "");
			String invcode = invitation_code.getText().toString();
			String cercode = certificate_code.getText().toString();
			String ispublic;
			if (public_checkbox.isChecked() == true) {
				ispublic = "1";
			} else {
				ispublic = "0";
			}
			AjaxParams postParams = new AjaxParams();
			// All six fields are sent for every check type; doccard is empty for types 1 and 2,
			// and the invitation and certificate codes are whatever the fields hold at that
			// moment.
			postParams.put("checktype", "" + checktype);
			
			postParams.put("useracc", useracc);
			postParams.put("invcode", invcode);
			postParams.put("doccert", cercode);
			postParams.put("doccard", doccardurl);
			postParams.put("ispublic", ispublic);

			// The waiting dialog shown here is hidden by whichever ajaxCallBack method runs.
			showAshDialog("反馈提交中..请稍候...");
			new CheckFigureDocRequest(ajaxCallBack, postParams);
		}
	}

	private AjaxCallBack<CheckMesCodeModle> ajaxCallBack = new AjaxCallBack<CheckMesCodeModle>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(CheckMesCodeModle t) {
			hideAshDialog();
			if (t == null) {
				showCustomToast("数据错误");
			} else {
				L.e("返回验证信息" + t.status);
				// On status 1, vermode is saved as cpass. A vermode of 1 closes the screen. Any
				// other vermode re-runs reverstatus, which locks the screen only for positive
				// values. The server's info text is shown on both outcomes.
				if (t.status == 1) {
					PreVals.setInt(CertificationActivity.this, "cpass", t.vermode);
					if (t.vermode == 1) {
						finish();
					} else {
						reverstatus();
					}
					showCustomToast(t.info);
				} else {
					showCustomToast(t.info);
				}
				// The parent onSuccess runs only for a non-null result.
				super.onSuccess(t);
			}
		}
	};

	/**
	 * 弹出选择框
	 */
	private void showPhotoSelDialog() {

		View view = getLayoutInflater()
				.inflate(R.layout.util_photo_choose_dialog, null);
		// The chooser dialog offers three actions: cancel, take a photo with the camera, or pick a
		// photo through FindImageActivity.
		mdialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		mdialog.setContentView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		Window window = mdialog.getWindow();
		Button CancelBtn = (Button) view.findViewById(R.id.Figure_combtn);
		CancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});

		Button CamBtn = (Button) view.findViewById(R.id.TOCAM);
		CamBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				photo();
			}
		});

		Button GrallyBtn = (Button) view.findViewById(R.id.TOLOCAL);
		GrallyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mdialog.dismiss();

				Intent intent = new Intent();
				intent.setClass(CertificationActivity.this,
						FindImageActivity.class);
				intent.putExtra("NowSelMode", 1);
				startActivityForResult(intent, RESULT_LOAD_IMAGE);
			}
		});

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The dialog window is made full width and given a vertical offset equal to the display
		// height.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		mdialog.onWindowAttributesChanged(wl);
		mdialog.setCanceledOnTouchOutside(true);
		mdialog.show();

	}

	// 处理拍照事件
	@SuppressLint("SdCardPath")
	public void photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(PreConf.DEFAULT_SAVE_PATH + "/Camera/");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The target path lives on mKXApp rather than in a local variable, because the result for
		// request 99 arrives in a later callback.
		mKXApp.mUploadPhotoPath = PreConf.DEFAULT_SAVE_PATH + "/Camera/" + UUID.randomUUID().toString();
		File file = new File(mKXApp.mUploadPhotoPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {

			}
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		// 99.在onActivityResult方法中处理
		startActivityForResult(intent, 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("返回数据: " + requestCode);
		File cfile;
		// Gallery results are uploaded directly. Camera results go through ImageFilterActivity
		// first, and its result comes back as RESULT_CUT_PHOTO before the upload. Each branch
		// needs RESULT_OK, and the first two also need a non-null intent carrying "path".
		switch (requestCode) {
		case RESULT_LOAD_IMAGE:
			if (resultCode == RESULT_OK && data != null) {
				String now_path = data.getStringExtra("path");
				L.d("相册选择完毕" + now_path);			
				cfile = new File(now_path);
				try {
					// The saved account name becomes both the upload directory and the file name
					// prefix.
					String usr = PreVals.getString(this, "account", "");
					uploadcerimage(cfile, usr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case RESULT_CUT_PHOTO:
			if (resultCode == RESULT_OK && data != null) {
				String now_path = data.getStringExtra("path");
				L.d("返回文件" + now_path);
				cfile = new File(now_path);
				try {
					String usr = PreVals.getString(this, "account", "");
					uploadcerimage(cfile, usr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 99:
			if (resultCode == RESULT_OK) {
				// Without mounted external storage the captured photo is not processed and a toast
				// is shown instead.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(this, ImageFilterActivity.class);

				// The full camera image is decoded at screen size and saved again, and that new
				// path is what the filter screen edits.
				Bitmap fBitmap = PhotoUtil.createBitmap(
						mKXApp.mUploadPhotoPath, mScreenWidth, mScreenHeight);

				String path = PhotoUtil.saveToLocal(fBitmap);

				intent.putExtra("mode", 1);
				intent.putExtra("path", path);
				intent.putExtra("isSetResult", true);
				startActivityForResult(intent, RESULT_CUT_PHOTO);
				L.d("拍照文件路径: " + path);
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// False is returned even after the up button closes the screen.
		return false;
	}
}
