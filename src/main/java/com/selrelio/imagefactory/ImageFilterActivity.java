/*
 * Provides an image-editing screen that loads a picture from a file path onto a FigureImageView
 * and edits it there. The user can crop it in ImageFilterCropActivity, undo, set pen colour and
 * size, stamp an overlay image, and blacken the eyes of a detected face. Slow steps (decoding,
 * saving, face detection) run off the main thread and report back through mainHandler, which
 * restores the UI or starts the next step. On confirm, the screen either returns one composed file
 * path to its caller, or re-renders every path in NowSelItem one after another and opens
 * PostFigureActivity with the saved paths. A layout listener must set width and height before any
 * decode, since every decode uses them as its target size.
 */
package com.selrelio.imagefactory;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.galnovik.physician.assistants.activity.PostFigureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selrelio.util.FigureColorPickerDialog;
import com.selrelio.util.L;
import com.selrelio.util.OnStartButton;
import com.selrelio.util.PhotoUtil;
import com.yskang.colorpicker.ColorPicker;
import com.yskang.colorpicker.OnColorSelectedListener;
import com.zhy.imageloader.FigureImageLoader;
import com.zhy.imageloader.FindImageActivity;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageFilterActivity extends BaseActivity
{
	/**
	 * Path handed to the crop screen while mIsOld is true; after the second edit it holds the
	 * version before the latest one.
	 */
	private String mOldPath;// 图片地址

	/**
	 * Path of the most recent edited version (crop or face mask).
	 */
	private String mNewPath;

	/**
	 * Drawing surface holding the background bitmap, the strokes and the current picture index
	 * (pic id).
	 */
	private FigureImageView mDisplay;

	/**
	 * Message codes for mainHandler: an image finished loading, or one auto-save step finished,
	 * with arg1 set to the next list index.
	 */
	protected static final int RESULT_INIT_IMAGE = 2;
	protected static final int RESULT_AUTO_IMAGE = 3;

	/**
	 * True until the first crop or face result arrives; it picks which path goes to the crop
	 * screen and how onActivityResult shifts the paths.
	 */
	private boolean mIsOld = true;

	private Bitmap mOldBitmap;

	private Bitmap mNewBitmap;

	/**
	 * Read from the "isSetResult" extra; when true, confirm returns a path to the caller instead
	 * of running the batch save.
	 */
	private boolean mIsSetResult = false;

	private LinearLayout mToolsBar;

	ImageFUtil ImgUtil;

	private Button mCut; // 剪切

	private Button mPen; // 画笔

	private Button mFace; // 去人脸

	private Button mColor; // 画笔颜色

	private Button mArrow; // 箭头
	final int N_MAX = 1;

	/**
	 * Overlay view shown by the mArrow button; submitimg stamps its bitmap onto mDisplay at its
	 * on-screen position.
	 */
	HSuperImageView iv_show;// 小图

	ImageView iv_minpic1;// 查看图片1

	/* 显示视图宽高 */
	public static int width;
	/**
	 * Static size of mDisplay, filled in once after the first layout; both stay 0 until then and
	 * serve as the decode target for every image.
	 */
	public static int height;

	private ColorPicker colorPicker_1;

	private FigureColorPickerDialog dialog;

	/** 预定义颜色 */
	private ArrayList<Integer> presetColors = new ArrayList<Integer>();

	public static int ScreenWidth;

	/**
	 * Computed in onCreate from the default display, with the action bar height and a further 60
	 * px subtracted from the height.
	 */
	public static int ScreenHeight;

	LinearLayout ll_penSize;// 画笔调节布局
	SeekBar penSizeSb;// 调节画笔大小
	PenSizeView pv;// 显示画笔大小窗口

	public boolean AUTO_SCALE_IMAGE = false;

	/**
	 * Paths shown as thumbnails and processed by the batch save; crop and face results replace
	 * entries in place by picture index.
	 */
	private List<String> NowSelItem = new ArrayList<String>();// 需要处理的图片列表
	/**
	 * Output paths from auto_save, appended in list order.
	 */
	private List<String> NowFixItem = new ArrayList<String>();// 处理完毕的图片列表

	private Handler mainHandler;
	/**
	 * 页面启动模式
	 */
	private int nowmode = 0;
	/**
	 * Only looked up in mode 3; rereviewimg fills it with thumbnails.
	 */
	LinearLayout select_layout;
	Button surebtn;
	int[] location;

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The mode and the path list must be read before setActionBarLayout, because the layout,
		// the button text and (in mode 3) the thumbnail strip depend on them.
		nowmode = getIntent().getIntExtra("mode", 0);
		NowSelItem = getListByKey("ImagePathList");
		if (nowmode == 3)
		{
			L.e("当前模式 =" + nowmode);
			setActionBarLayout(R.layout.ash_actionbar_figure);
		}
		else
		{
			setActionBarLayout(R.layout.ash_actionbar_newe);

		}
		// surebtn is assigned inside setActionBarLayout; it stays disabled until the first image
		// finishes loading (RESULT_INIT_IMAGE).
		surebtn.setEnabled(false);
		// Worker threads only send messages here, so the dialog, button and activity changes all
		// happen on the main thread.
		mainHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{

				case RESULT_INIT_IMAGE:
					hideAshDialog();
					surebtn.setEnabled(true);// 恢复
					break;
				case RESULT_AUTO_IMAGE:// 自动处理下一张
					// arg1 is the index of the next image to process. With 3 paths, arg1 values 1
					// and 2 start auto_save again, and 3 ends the batch.
					int nowhanle = msg.arg1;
					L.e("nowhanle =" + nowhanle);
					if (nowhanle < NowSelItem.size())
					{
						auto_save(nowhanle);// 保存文件
					}
					else
					{
						// 已经处理完了
						hideAshDialog();
						Intent intent = new Intent();
						intent.setClass(ImageFilterActivity.this,
								PostFigureActivity.class);
						intent.putStringArrayListExtra("ImagePathList",
								(ArrayList<String>) NowFixItem);
						startActivity(intent);
						// 结束当前页面
						finish();
					}
					break;

				}
			};
		};
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		ScreenHeight = wm.getDefaultDisplay().getHeight();
		// Example: a 1920 px display with a 0 px action bar height at this point gives 1860.
		ScreenHeight = ScreenHeight - getActionBar().getHeight() - 60;

		setContentView(R.layout.imagefilter_activity);

		mDisplay = (FigureImageView) findViewById(R.id.myView);
		mToolsBar = (LinearLayout) findViewById(R.id.toolsbarlayout);
		ViewTreeObserver vto = mDisplay.getViewTreeObserver();

		// Fires after the first layout pass and unregisters itself, so width and height are
		// captured once from mDisplay's laid-out size.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				mDisplay.getViewTreeObserver().removeOnGlobalLayoutListener(
						this);
				width = mDisplay.getWidth();
				height = mDisplay.getHeight();

			}
		});

		// Must run before setListener, which reads pv and the buttons cached here.
		findViewById();
		setListener();

		initAll();

	}

	public void submitimg()
	{
		checkllBtnVisable();
		Matrix m = new Matrix();
		location = new int[2];
		iv_show.getLocationOnScreen(location);

		// If the overlay has no bitmap, nothing is drawn, but the overlay is still hidden by
		// checkllBtnVisable.
		Bitmap nowmap = iv_show.getcusbitmap();
		// Turns iv_show's screen position into mDisplay drawing coordinates by taking off
		// mDisplay's own screen position. Example: location (100, 400), mDisplay at (0, 159)
		// → translate (100, 241).
		int[] origin = new int[2];
		mDisplay.getLocationOnScreen(origin);
		m.postTranslate(location[0] - origin[0], location[1] - origin[1]);
		if (nowmap != null)
		{
			mDisplay.drawMinPic(m, nowmap);
		}
	}

	/**
	 * 检测箭头是否显示 如果是显示则隐藏
	 */
	public void checkllBtnVisable()
	{
		if (iv_show.getVisibility() == View.VISIBLE)
		{
			iv_show.setVisibility(View.GONE);
		}

	}

	/**
	 * Caches the toolbar views and sets up the pen-size seek bar with a range of 0–80 and a start
	 * of 10. Each change goes to both the preview (pv) and mDisplay.
	 */
	private void findViewById()
	{
		mCut = (Button) findViewById(R.id.imagefilter_cut);
		mPen = (Button) findViewById(R.id.imagefilter_pen);
		mFace = (Button) findViewById(R.id.imagefilter_face);
		mColor = (Button) findViewById(R.id.imagefilter_color);
		mArrow = (Button) findViewById(R.id.imagefilter_arrow);
		iv_show = (HSuperImageView) findViewById(R.id.showIv);
		ll_penSize = (LinearLayout) findViewById(R.id.ll_pen);
		pv = (PenSizeView) findViewById(R.id.penSizeIv);
		penSizeSb = (SeekBar) findViewById(R.id.penSizeSb);
		penSizeSb.setMax(80);
		penSizeSb.setProgress(10);
		penSizeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				pv.setPaintSize(progress);
				mDisplay.setSize(progress);
			}
		});
	}

	private void setListener()
	{
		/* 裁剪操作 */
		mCut.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Sends the original path until the first edit, and the latest edited path
				// afterwards, plus the current picture index so the result can replace the right
				// list entry.
				Intent intent = new Intent();

				intent.setClass(ImageFilterActivity.this,
						ImageFilterCropActivity.class);

				String nowPath;

				if (mIsOld)
				{
					nowPath = mOldPath;
				}
				else
				{
					nowPath = mNewPath;

				}
				L.e("跳转到裁切" + nowPath);
				intent.putExtra("imgID", mDisplay.getPic_id());
				intent.putExtra("path", nowPath);
				// onActivityResult does not check this request code; any OK result carrying data
				// is handled as a crop result.
				startActivityForResult(intent, 14);
			}
		});
		mPen.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// This button's click undoes the last action on mDisplay.
				mDisplay.undo();
			}
		});
		mFace.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				showAshDialog("正在检测中，请稍候...");
				// Stays disabled until onPostExecute (or the no-image branch below), so only one
				// detection runs at a time.
				mFace.setEnabled(false);
				Bitmap bgmap = mDisplay.getbgBitmap();
				if (bgmap == null)
				{
					showCustomToast("图像数据错误");
					hideAshDialog();
					mFace.setEnabled(true);
				}
				else
				{
					new DetectFaceAsyncTask(bgmap).execute();
				}

			}
		});

		/*
		 * 颜色选择
		 */
		final OnColorSelectedListener button1ColorSelectedListener = new OnColorSelectedListener()
		{

			@Override
			public void onSelected(int selectedColor)
			{
				pv.setPaintColor(selectedColor);
				mDisplay.setColor(selectedColor);

			}
		};

		/** 当前画笔颜色、黄色、蓝色、青色、黑色为预定义颜色 */
		presetColors.add(pv.getPaintColor());
		presetColors.add(Color.YELLOW);
		presetColors.add(Color.BLUE);
		presetColors.add(Color.CYAN);
		presetColors.add(Color.BLACK);
		// The picker starts from pv's colour at setup, which is also the first preset. A selection
		// updates both the preview and mDisplay.
		colorPicker_1 = new ColorPicker(ImageFilterActivity.this,
				pv.getPaintColor(), button1ColorSelectedListener, presetColors);

		mColor.setOnClickListener(new OnStartButton(colorPicker_1.getDialog()));
		/*
		 * 显示箭头
		 */
		mArrow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				L.e("弹出箭头层");
				// Shows a fixed drawable on top of the other views; submitimg later draws it into
				// the image and hides it.
				iv_show.setImageDrawable(getResources().getDrawable(
						R.drawable.smallpaper00));
				iv_show.setVisibility(View.VISIBLE);
				iv_show.bringToFront();
			}
		});
	}

	/**
	 * Decodes the file on a new thread, scaled to width × height. It installs the result as
	 * mDisplay's background, calls redo_all, then posts RESULT_INIT_IMAGE to close the dialog and
	 * enable confirm. Both paths are reset to the loaded file. mImgName and pic_handle are only
	 * logged.
	 */
	private void init_nowimage(final String mImgUrl, String mImgName,
			int pic_handle)
	{
		L.e("INIT图片地址 =" + mImgUrl + "pic_handle =" + pic_handle);
		showAshDialog("初始化中，请稍候...");

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				mOldPath = mImgUrl;
				mNewPath = mImgUrl;
				Bitmap loadedImage = FigureImageLoader
						.decodeSampledBitmapFromResource(mImgUrl, width, height);
				mDisplay.setBgBitmap(loadedImage);
				mDisplay.redo_all();
				Message message = new Message();
				message.what = RESULT_INIT_IMAGE;
				mainHandler.sendMessage(message);
			}

		};
		thread.start();

	}

	private void initAll()
	{
		iv_show.setVisibility(View.GONE);
		mIsSetResult = getIntent().getBooleanExtra("isSetResult", false);

		mOldPath = getIntent().getStringExtra("path");
		mNewPath = getIntent().getStringExtra("path");
		L.e("接收图片地址为" + mOldPath);

		// Delayed by 500 ms instead of run at once, because width and height only get their values
		// from the layout listener after the first layout pass.
		mainHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				mDisplay.clear();
				init_nowimage(mOldPath, mOldPath, 0);
				mDisplay.setPic_id(0);

			}
		}, 500);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one without data, leaves every path and bitmap unchanged.
		if (resultCode == RESULT_OK && data != null)
		{
			// Path shift example: after the first crop, old = the original and new = crop1. After
			// a second crop, old = crop1 and new = crop2.
			if (mIsOld)
			{
				mNewPath = data.getStringExtra("path");
				mNewBitmap = mKXApp.getPhoneAlbum(mNewPath);
			}
			else
			{
				mOldPath = mNewPath;
				mOldBitmap = mNewBitmap;

				mNewPath = data.getStringExtra("path");
				mNewBitmap = mKXApp.getPhoneAlbum(mNewPath);
			}
			mIsOld = false;
			int nowimgID = data.getIntExtra("imgID", 0);

			// The returned imgID selects the list entry to replace; an index outside the list
			// updates only the display.
			if (NowSelItem != null && nowimgID < NowSelItem.size())
			{
				L.e("图片是否为旧的=" + mIsOld + "裁剪后图片地址" + mNewPath + "nowimgID"
						+ nowimgID);
				NowSelItem.set(nowimgID, mNewPath);
				rereviewimg();
			}

			mDisplay.setBgBitmap(mNewBitmap);
		}
	}

	/**
	 * 加载展示图片
	 */
	private void rereviewimg()
	{
		// Rebuilds the thumbnail strip from NowSelItem. Tile i is bound to index i, so clicking it
		// loads that entry, and an "add more" tile goes last. A tile whose iconImage throws
		// FileNotFoundException is logged and left out.
		showAshDialog("正在处理中，请稍候...");
		select_layout.removeAllViews();
		for (int i = 0; i < NowSelItem.size(); i++)
		{
			// 重置图片展示
			try
			{
				ImageView imageView = iconImage(NowSelItem.get(i), i, true);
				if (imageView != null)
				{
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					// These 150×150 params replace the action-bar-height params set inside
					// iconImage.
					params.height = 150;
					params.width = 150;
					imageView.setPadding(5, 5, 5, 5);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// 添加一个图片
					select_layout.addView(imageView);
				}

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		// 添加更多图片的按钮

		try
		{
			// The "add_more" string selects the add tile branch in iconImage; index 999 is not
			// used by that branch.
			ImageView imageView = iconImage("add_more", 999, true);
			getActionBar();
			if (imageView != null)
			{
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = 150;
				params.width = 150;
				imageView.setPadding(5, 5, 5, 5);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// 添加一个图片
				select_layout.addView(imageView);
			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		hideAshDialog();

	}

	/*
	 * 设置ActionBar自定义布局
	 */
	public void setActionBarLayout(int layoutId)
	{

		// Does nothing when there is no action bar. Modes 1 and 3 label confirm "下一步"; the others
		// use "确定并使用". Only mode 3 shows and fills the thumbnail strip.
		ActionBar actionBar = getActionBar();
		if (null != actionBar)
		{
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(layoutId, null);
			Button backbtn = (Button) v.findViewById(R.id.custom_left_btn);
			backbtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			surebtn = (Button) v.findViewById(R.id.custom_right_btn);
			if (nowmode == 1 || nowmode == 3)
			{
				surebtn.setText("下一步");
			}
			else
			{
				surebtn.setText("确定并使用");
			}

			if (nowmode == 3)
			{
				select_layout = (LinearLayout) v
						.findViewById(R.id.selected_image_layout);
				select_layout.removeAllViews();
				// Enabled only if at least one path was passed, though onCreate disables it again
				// until the first image loads.
				if (NowSelItem.size() > 0)
				{
					surebtn.setEnabled(true);
				}
				else
				{
					surebtn.setEnabled(false);
				}
				rereviewimg();
			}
			else
			{
				LinearLayout select_selected_title = (LinearLayout) v
						.findViewById(R.id.custom_middle);
				select_selected_title.setVisibility(View.GONE);
			}
			surebtn.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					/*
					 * 根据启动方式 选择是直接返回还是 作为 初步图片处理入口
					 */
					if (mIsSetResult)
					{
						// 返回结果：合成了涂鸦、贴图和遮脸的图片
						Intent intent = new Intent();
						intent.putExtra("path", mDisplay.saveBitmap2file());
						L.d("返回数据");
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						// 自动保存操作
						L.d("开始自动保存线程");
						// Runs the batch over every entry of NowSelItem, then moves on to
						// PostFigureActivity.
						StartAutoSave();
					}
				}
			});

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);

		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		L.d("进程销毁");
		// Frees the display's content and drops both bitmap references before the loader's memory
		// cache is cleared.
		mDisplay.clear();
		mOldBitmap = null;
		mNewBitmap = null;
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();

	}

	private void StartAutoSave()
	{
		showAshDialog("正在检测中，请稍候...");
		mDisplay.getPic_id();
		// Stores the current edits before clearing, the same order ImgOnclick uses when switching
		// images. The batch then starts at index 0.
		mDisplay.save_action();// 保存当前修改
		mDisplay.clear();
		auto_save(0);

	}

	/*
	 * 大图自动保存
	 */
	public void auto_save(final int nowhandle)
	{

		// Each call handles one index on its own thread and asks mainHandler to start the next
		// one. Images are therefore processed one at a time, in list order. setPic_id runs before
		// setBgBitmap and redo_all, so those work under this image's index.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				String mImgUrl = NowSelItem.get(nowhandle);
				Bitmap loadedImage = FigureImageLoader
						.decodeSampledBitmapFromResource(mImgUrl, width, height);
				mDisplay.setPic_id(nowhandle);
				mDisplay.setBgBitmap(loadedImage);
				mDisplay.redo_all();
				String filePath = mDisplay.saveBitmap2file();
				L.e("处理完毕，文件地址为 " + filePath);
				NowFixItem.add(filePath);
				mDisplay.clear();
				Message message = new Message();
				message.what = RESULT_AUTO_IMAGE;
				// The next index; once it reaches the list size, the handler ends the batch.
				message.arg1 = nowhandle + 1;
				mainHandler.sendMessage(message);

			}

		};
		thread.start();

	}

	/**
	 * 展示照片层
	 * 
	 * @param filepath
	 *            文件地址
	 * @param index
	 *            索引值
	 * @param checkBox
	 *            是否能被选择
	 * @return 返回生成图片
	 * @throws FileNotFoundException
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index, boolean checkBox)
			throws FileNotFoundException
	{

		// Sizes the tile to the action bar height minus 3 px in both directions; rereviewimg
		// overrides this with 150 px.
		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				actionBar.getHeight() - 3, actionBar.getHeight() - 3);
		ImageView imageView = new ImageView(ImageFilterActivity.this);
		imageView.setLayoutParams(params);
		imageView.setAlpha(100.0f);

		// The sentinel path "add_more" builds the add tile; any other value is treated as a file
		// to show.
		if (!filepath.equals("add_more"))
		{
			imageView.setBackgroundResource(R.drawable.photo_preview_back);

			DisplayImageOptions config = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_head_dad_rounded)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.image_head_dad_rounded)// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.displayer(new RoundedBitmapDisplayer(30))// 设置成圆角图片
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
			// Loaded through the shared ImageLoader from a file URI, with rounded corners of
			// radius 30, RGB_565 pixels, and a disc cache but no memory cache.
			ImageLoader.getInstance().displayImage("file:///" + filepath,
					imageView, config);
			// 选择按钮监听
			imageView.setOnClickListener(new ImgOnclick(filepath, index,
					checkBox));
		}
		else
		{
			imageView.setBackgroundResource(R.drawable.ash_add_more);
			// Opens FindImageActivity in selection mode 2 with the current list, then finishes
			// this screen.
			imageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(ImageFilterActivity.this,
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
	 * Click handler bound to one thumbnail's path and index.
	 */
	class ImgOnclick implements View.OnClickListener
	{
		String filepath;
		int filehandle;
		boolean checkBox;

		public ImgOnclick(String filepath, int filehandle, boolean checkBox)
		{
			this.filepath = filepath;
			this.filehandle = filehandle;
			this.checkBox = checkBox;

		}

		@Override
		public void onClick(View v)
		{
			checkBox = false;
			// Saves the current edits under the current index and clears the display, then
			// switches to the clicked index and loads its file.
			int saveid = mDisplay.getPic_id();
			mDisplay.save_action();
			L.e("保存ID=" + saveid);
			mDisplay.clear();
			mDisplay.setPic_id(filehandle);
			init_nowimage(filepath, filepath, filehandle);
		}
	}

	/**
	 * Runs face detection on a background thread. faceBitmap is created in doInBackground and only
	 * used in onPostExecute, after the task finishes.
	 */
	private class DetectFaceAsyncTask extends AsyncTask<String, Integer, Integer>
	{
		private Bitmap bitmap;

		private Bitmap faceBitmap;// 绘制了眼部遮挡的图片

		private DetectFaceAsyncTask(Bitmap bitmap)
		{
			this.bitmap = bitmap;
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			return detectFace(bitmap);
		}

		@Override
		protected void onPostExecute(Integer faceCount)
		{
			super.onPostExecute(faceCount);
			hideAshDialog();
			mFace.setEnabled(true);
			// Replaces the background with the masked copy, even when no face was found. The
			// strokes are kept, and the masked copy is saved as the current file so that crop and
			// auto-save start from it.
			mDisplay.save_action();
			mDisplay.setBgBitmap(faceBitmap);
			mDisplay.redo_all();
			mNewPath = PhotoUtil.saveToLocal(faceBitmap);
			mIsOld = false;
			// The list entry is replaced only when saveToLocal returned a path and the current
			// index lies inside the list.
			if (NowSelItem != null && mNewPath != null
					&& mDisplay.getPic_id() < NowSelItem.size())
			{
				NowSelItem.set(mDisplay.getPic_id(), mNewPath);
				rereviewimg();
			}
			Toast.makeText(getApplicationContext(), "检测到人脸: " + faceCount,
					Toast.LENGTH_SHORT).show();
		}

		private int detectFace(Bitmap bitmap)
		{
			Bitmap myBitmap = null;
			if (bitmap == null)
			{
				// With no input bitmap, a bundled drawable is used instead, so detection always
				// has a bitmap to run on.
				myBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.no_network_p);
			}
			else
			{
				myBitmap = bitmap;
			}
			// FaceDetector only accepts RGB_565 bitmaps of even width, and a Canvas needs a mutable
			// bitmap. This copy (an odd last column dropped) meets all three needs and leaves the
			// display's bitmap untouched until onPostExecute.
			faceBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth() & ~1,
					myBitmap.getHeight()).copy(Bitmap.Config.RGB_565, true);
			int width = faceBitmap.getWidth();
			int height = faceBitmap.getHeight();

			FaceDetector.Face[] faces = new FaceDetector.Face[1];
			// maxFaces is 1, so findFaces reports 0 or 1, and the one-element array is enough to
			// hold the result.
			FaceDetector faceDetector = new FaceDetector(width, height, 1);

			int detectedFaceCount = faceDetector.findFaces(faceBitmap, faces);

			drawFaces(faces, detectedFaceCount);

			return detectedFaceCount;
		}

		/**
		 * Places each eye at the face's midpoint ± half the eye distance horizontally, at the
		 * midpoint's height. Example: midpoint (200,150) with eyesDistance 60 gives eyes at
		 * (170,150) and (230,150), each covered by a black filled circle of radius 100.
		 */
		private void drawFaces(FaceDetector.Face[] faces, int detectedFaceCount)
		{
			for (int i = 0; i < detectedFaceCount; i++)
			{
				FaceDetector.Face f = faces[i];

				PointF midPoint = new PointF();
				float dis = f.eyesDistance();

				f.getMidPoint(midPoint);
				int dd = (int) dis;

				// 左眼
				Point eyeLeft = new Point(
						(int) (midPoint.x - dis / 2),
						(int) midPoint.y);

				// 右眼
				Point eyeRight = new Point(
						(int) (midPoint.x + dis / 2),
						(int) midPoint.y);

				new Rect((int) (midPoint.x - dd),
						(int) (midPoint.y - dd), (int) (midPoint.x + dd),
						(int) (midPoint.y + dd));

				// The canvas draws straight into faceBitmap, so the masks are part of the bitmap
				// that onPostExecute installs and saves.
				Canvas canvas = new Canvas(faceBitmap);
				Paint p = new Paint();
				p.setAntiAlias(true);// 设置画笔的抗锯齿效果

				p.setStrokeWidth(5.0f);
				p.setStyle(Paint.Style.FILL_AND_STROKE);

				// 用黑色圆点遮挡双眼
				p.setColor(Color.BLACK);
				canvas.drawCircle(eyeLeft.x, eyeLeft.y,
						100.0f, p);
				canvas.drawCircle(eyeRight.x, eyeRight.y,
						100.0f, p);
			}
		}
	}

	/**
	 * Home finishes the activity; the method returns false for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		case android.R.id.home:

			// app icon in action bar clicked; go home
			finish();
			break;

		default:
			break;
		}
		return false;
	}

}
