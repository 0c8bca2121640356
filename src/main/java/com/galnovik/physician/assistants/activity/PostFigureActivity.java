/*
 * Lets the user write a case description and post it together with a list of already chosen
 * images. Pressing send checks the text and then uploads the images one at a time over FTP, each
 * on a background thread. Each upload result is posted to mainHandler on the main looper, which
 * advances now_handle and either starts the next upload or, after the last one, sends the form
 * with the file names collected in outputUrl. ajaxCallBack then clears the form and, on status 1,
 * stores the new case in the favorites provider and closes the screen. The send button, the
 * handler and uploadfigureimage all share the upload fields, so uploads run strictly one after
 * another.
 */
package com.galnovik.physician.assistants.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.AddFigurePostModle;
import com.galnovik.allnetrequst.AddFigurePostRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.ftp.FTP;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.L;
import com.selrelio.util.T;
import com.zhy.imageloader.FindImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class PostFigureActivity extends SwipeBackActivity {

	private LinearLayout select_layout;
	private EditText mFigurecontEt;
	private TextView feed_text_num;
	private String resultcontent;
	private int nowlen;
	/**
	 * Character limit for the description. The counter shows the remaining characters, or the
	 * excess with a minus sign, against this limit.
	 */
	private int maxnum = 999;
	private Button mSendBtn;
	private XXApp btAPP;
	/**
	 * Comma-separated list of uploaded file names, sent as pic_url. It starts as a single comma,
	 * and each upload appends a name plus a comma, so two images give ",n1,n2,".
	 */
	private String outputUrl = ",";
	private Handler mainHandler;
	/**
	 * Index into NowSelItem of the image being uploaded. Send resets it to 0 (and outputUrl to
	 * ",") before the first upload.
	 */
	private int now_handle = 0;
	/**
	 * Path of the image being uploaded, taken from NowSelItem at now_handle.
	 */
	private String now_path;
	/**
	 * Account read when send is pressed; it prefixes every generated remote file name.
	 */
	private String now_user;
	/**
	 * Upload progress dialog. It is created on each send and hidden by the handler when the chain
	 * finishes or fails.
	 */
	CustomProgressDialog loaddia;
	// 当前图标
	private List<String> NowSelItem = new ArrayList<String>();

	/**
	 * 病例提交后的回馈
	 */
	private AjaxCallBack<AddFigurePostModle> ajaxCallBack = new AjaxCallBack<AddFigurePostModle>() {
		// Hides the submission dialog and shows the server message. The text and thumbnails stay,
		// so the user can send again.
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			hideAshDialog();
			showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(AddFigurePostModle t) {
			hideAshDialog();
			// A null model means the reply could not be used, so now_handle is reset and the form
			// is kept.
			if (t == null) {
				showCustomToast("数据错误");
				now_handle = 0;
			} else {
				L.e("返回病例文本");
				// Any non-null reply clears the thumbnails and the text, whether or not the status
				// is 1.
				select_layout.removeAllViews();
				mFigurecontEt.setText("");
				if (t.status == 1) {
					// 通知更新列表
					PreVals.setBoolean(PostFigureActivity.this,"ReFreshTimeLine", true);
					showCustomToast(t.info);
					// 删除缓存的图片
					PostFigureActivity.deleteTemp(PreConf.DEFAULT_SAVE_PATH + "/Review/");
					L.e("t.fav_time =" + t.fav_time);
					L.e("t.auther_acc =" + t.auther_acc);
					L.e("t.auther =" + t.auther);
					L.e("t.pic_height =" + t.pic_height);
					L.e("t.pic_url =" + t.pic_url);
					L.e("t.revpic =" + t.revpic);
					// Copies the returned case into a favorites row in group 3, with a vote count
					// of 1, before the screen closes.
					ContentValues values = new ContentValues();
					values.put("fav_group", 3);
					values.put("date", t.fav_time);
					// 病例ID
					values.put("figureid", t.figure_id);
					// 病例文本
					values.put("fig_content", t.content);
					// 病例图片
					values.put("pic_url", t.pic_url);
					// 病例图片高度
					values.put("pic_height", t.pic_height);
					// 病例图片数量
					values.put("pic_num", t.pic_num);
					// 病例图片有无点评
					values.put("pic_review", t.revpic);
					// 发布人登陆账号
					values.put("uacc", t.auther_acc);
					// 发布人呢称
					values.put("unick", t.auther);
					// 头像
					values.put("uavatar", t.auther_avatar);
					// 赞数
					values.put("vote_count", 1);
					getContentResolver().insert(FavoritesProvider.CONTENT_URI,values);
					finish();
				} else {
					showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}

	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_figure_post);
		ActionBar bar = getActionBar();
		setTitle("返回");
		select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		select_layout.removeAllViews();
		// The image paths come from the list stored under ImagePathList. Each path becomes a 150
		// by 150 thumbnail, which overrides the action-bar-based size set in iconImage.
		NowSelItem = getListByKey("ImagePathList");
		for (int i = 0; i < NowSelItem.size(); i++) {
			ImageView imageView;
			try {
				imageView = iconImage(NowSelItem.get(i), i, true);
				if (null != imageView) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.height = 150;
					params.width = 150;
					imageView.setPadding(5, 5, 5, 5);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					select_layout.addView(imageView);

				}
			} catch (FileNotFoundException e) {
				// A thumbnail whose file cannot be found is skipped, and the remaining ones are
				// still added.
				e.printStackTrace();
			}

		}
		feed_text_num = (TextView) findViewById(R.id.feed_text_num);
		btAPP = (XXApp) getApplication();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		// Bound to the main looper, so results from the upload threads update the dialog and
		// now_handle on the UI thread.
		mainHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 图片上传完毕
				case 1:
					L.d("上传图片完毕，下一张");
					now_handle++;
					// Example with three images: after the first success now_handle becomes 1 and
					// the second path is uploaded. After the third it becomes 3, equal to the
					// size, so the dialog closes and the form is sent.
					if (now_handle >= NowSelItem.size()) {
						loaddia.hide();
						// 提交病例数据
						RequestFigureData();
					} else {
						now_path = NowSelItem.get(now_handle);
						File cfile = new File(now_path);
						uploadfigureimage(cfile, now_user);
					}
					break;
				// 图片上传失败
				case 2:
					// A failure stops the chain. Names already appended to outputUrl stay until
					// the next send resets them.
					loaddia.hide();
					T.showShort(PostFigureActivity.this, "图片上传失败，请重试");
					break;
				}
			}
		};
		// 病例内容
		mFigurecontEt = (EditText) findViewById(R.id.Figure_Content_Edit);
		mFigurecontEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Example with the limit of 999: 10 characters show 989/999 in gray, and 1002
				// characters show -3/999 in red.
				resultcontent = mFigurecontEt.getText().toString();
				nowlen = resultcontent.length();
				if (nowlen <= maxnum) {
					nowlen = maxnum - nowlen;
					feed_text_num.setTextColor(getResources().getColor(
							R.color.gray));
					feed_text_num.setText(String.valueOf(nowlen) + "/"
							+ maxnum);
				} else {
					nowlen = nowlen - maxnum;
					feed_text_num.setTextColor(Color.RED);
					feed_text_num.setText("-" + String.valueOf(nowlen) + "/"
							+ maxnum);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		mSendBtn = (Button) findViewById(R.id.Figure_Send_Btn);
		mSendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mFigurecontEt.getText().toString();
				// Text that is too long or empty is rejected before any upload starts.
				if (content.length() > maxnum) {
					T.showShort(PostFigureActivity.this, "病例描述内容过长！");
				} else if (!TextUtils.isEmpty(content)) {
					// Only the first image is started here. The rest of the chain is driven by
					// the handler.
					now_handle = 0;
					outputUrl = ",";
					now_path = NowSelItem.get(now_handle);
					File cfile = new File(now_path);
					now_user = PreVals.getString(PostFigureActivity.this,
							"account", "");
					loaddia = new CustomProgressDialog(PostFigureActivity.this)
							.show(PostFigureActivity.this, "progress", "图片上传中...");
					uploadfigureimage(cfile, now_user);
				} else {
					T.showShort(PostFigureActivity.this, "请输入病例内容！");
				}
			}
		});
	}

	/**
	 * 生成并返回图标区
	 * 
	 * @param filepath
	 *            图标路径 ： add_more
	 * @param i
	 *            图标在图片list中的下标
	 * @throws FileNotFoundException
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, final int i,
			final boolean checkBox) throws FileNotFoundException {
		// Thumbnails are sized to the action bar height minus 3 pixels in each direction.
		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(actionBar.getHeight() - 3,
				actionBar.getHeight() - 3);
		ImageView imageView = new ImageView(PostFigureActivity.this);
		imageView.setLayoutParams(params);
		imageView.setAlpha(100f);
		// The path add_more is a marker rather than a file. It makes a tile that reopens the image
		// picker in mode 2 with the current list and then closes this screen.
		if (!filepath.equals("add_more")) {
			imageView.setBackgroundResource(R.drawable.photo_preview_back);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_head_dad_rounded)
					.showImageOnFail(R.drawable.image_head_dad_rounded)
					.cacheInMemory(false).displayer(new RoundedBitmapDisplayer(30)).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
			// The path is turned into a file URI for the image loader. The image is drawn with
			// rounded corners of radius 30 and is not kept in the memory cache.
			ImageLoader.getInstance().displayImage("file:///" + filepath, imageView, options);
			imageView.setOnClickListener(new ImgOnclick(filepath, checkBox));
		} else {
			imageView.setBackgroundResource(R.drawable.take_new_photo_btn);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PostFigureActivity.this,
							FindImageActivity.class);
					intent.putExtra("NowSelMode", 2);
					intent.putStringArrayListExtra("ImagePathList",
							(ArrayList<String>) NowSelItem);
					startActivity(intent);
					finish();
				}
			});
		}
		return imageView;

	}

	/**
	 * 提交病例文本
	 */
	private void RequestFigureData() {
		// Without a connection, only a toast is shown; the uploaded names stay in outputUrl and
		// are not sent.
		if (!btAPP.isConn()) {
			showCustomToast("网络异常，请稍后再试");
		} else {
			String useracc = PreVals.getString(PostFigureActivity.this, "account", "");
			AjaxParams postParams = new AjaxParams();
			postParams.put("useracc", useracc);
			postParams.put("pic_url", outputUrl);
			// pic_num is the number of selected images, which matches the number of names in
			// outputUrl after a complete upload chain.
			postParams.put("pic_num", NowSelItem.size() + "");
			postParams.put("figuretext", mFigurecontEt.getText().toString());
			showAshDialog("数据提交中..请稍候...");
			new AddFigurePostRequest(ajaxCallBack, postParams);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void uploadfigureimage(File file, String FromJID) {
		// 通过FTP上传图片
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSS");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		// 以yyyyMMddHHmmssSS为格式化参数
		String timestep = formatter.format(curDate);
		// The remote name is the account, then the formatted current time, then the original
		// extension. For example, account doc1 and file a.jpg give doc1, followed by the time
		// digits, followed by .jpg.
		String file_extname = getExtensionName(file.getName());
		String file_newname = FromJID + timestep + "." + file_extname;
		// The name is recorded before the transfer starts, so it is in outputUrl even if this
		// upload later fails.
		outputUrl = outputUrl + file_newname + ",";
		String up_fileurl = "/figureDATA/";
		uploadfileFTP(file, up_fileurl, file_newname);
	}

	/**
	 * 删除缓存的图片
	 * 
	 * @param path
	 */
	public static void deleteTemp(String path) {
		File path2 = new File(path);
		// Only regular files directly inside the folder are deleted; subfolders and their contents
		// are left in place.
		if (path2 != null && path2.exists() && path2.isDirectory()) {
			File[] fileList = path2.listFiles();
			for (File file : fileList) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns the text after the last dot, so photo.jpg gives jpg. With no dot, or with the dot
	 * last as in photo., the whole name comes back, and null or empty input is returned as it is.
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	public void uploadfileFTP(final File file, final String up_fileurl,
			final String file_newname) {
		// The transfer runs on a new thread to keep the network call off the main thread, and it
		// reports only through the listener below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new FTP()
							.uploadSingleFile(
									file,
									up_fileurl,
									file_newname,
									new FTP.UploadProgressListener() {
										@Override
										public void onUploadProgress(
												String currentStep,
												long uploadSize, File file) {
											Log.d("SmackImpl", currentStep);
											// The success step posts message 1 and moves the chain
											// on; a failed step posts message 2, which ends it.
											if (currentStep.equals(PreConf.FTP_UPLOAD_SUCCESS)) {
												Log.d("SmackImpl", "-----上传中--完成");
												Message message = new Message();
												message.what = 1;
												mainHandler.sendMessage(message);
											} else if (currentStep
													.equals(PreConf.FTP_UPLOAD_LOADING)) {
												long fileSize = file.length();
												// Example: 512 of 2048 bytes gives 0.25, which is
												// logged as 25%.
												float num = (float) uploadSize
														/ (float) fileSize;
												int result = (int) (num * 100);
												Log.d("SmackImpl", "-----上传中---"
														+ result + "%");
											} else if (currentStep.equals(PreConf.FTP_UPLOAD_FAIL)
													|| currentStep.equals(PreConf.FTP_CONNECT_FAIL)) {
												mainHandler.sendEmptyMessage(2);
											}
										}
									});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 图片点选事件
	 * 
	 */
	class ImgOnclick implements OnClickListener {

		/**
		 * Path and flag given when the thumbnail is built. A click only clears this listener's own
		 * flag.
		 */
		String filepath;
		boolean checkBox;

		public ImgOnclick(String filepath, boolean checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}
		@Override
		public void onClick(View v) {
			checkBox = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the activity.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return false;
	}
}
