/*
 * Shows the image from the intent's "path" in a crop view fixed at a 10:10 aspect ratio, with two
 * buttons that rotate it by 270 or 90 degrees. A custom action bar's confirm button saves the
 * cropped image through PhotoUtil.saveToLocal. It returns the new path and the incoming "imgID"
 * with RESULT_OK. Back, home and the bar's left button all finish with RESULT_CANCELED, as does an
 * image that can't be loaded, after a toast.
 */
package com.selrelio.imagefactory;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.edmodo.cropper.CropImageView;
import com.selrelio.util.L;
import com.selrelio.util.PhotoUtil;

public class ImageFilterCropActivity extends BaseActivity {
  /**
   * Message codes for handler; REMOVE_PROGRESS also drops any SHOW_PROGRESS still queued.
   */
  public static final int SHOW_PROGRESS = 0;	
  public static final int REMOVE_PROGRESS = 1;
  /**
   * Equal X and Y values give a square crop.
   */
  private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
  private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
  private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

  private CropImageView cropImageView;
  private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
  private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
  private String mPath;
  private int nowPicID;

  private ProgressBar mProgressBar;

  private Button mLeft;
  private Button mRight;

  private Bitmap mBitmap;
  
  
  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
    bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
    mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
  }

  /**
   * findViewById must run before setListener and init, which both use the views it looks up.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.imagefilter_crop_activity);
    setActionBarLayout(R.layout.ash_actionbar_newe);
    findViewById();
    setListener();
    init();
  }

  /**
   * This no-argument overload sits beside Activity.findViewById(int); the calls inside it take an
   * id, so they resolve to the framework method.
   */
  private void findViewById() {
    cropImageView = (CropImageView) findViewById(R.id.imagefilter_crop_display);
    mProgressBar = (ProgressBar) findViewById(R.id.imagefilter_crop_progressbar);
    mLeft = (Button) findViewById(R.id.imagefilter_crop_left);
    mRight = (Button) findViewById(R.id.imagefilter_crop_right);
  }

  private void setListener() {
    mLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cropImageView.rotateImage(270);
      }
    });
    mRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cropImageView.rotateImage(90);
      }
    });
  }

  /**
   * "imgID" defaults to 0. A null bitmap or any exception while loading shows a toast, cancels and
   * finishes, so the crop view stays empty.
   */
  private void init() {
    mPath = getIntent().getStringExtra("path");
    nowPicID = getIntent().getIntExtra("imgID", 0);
    L.e("图片地址 =" + mPath+"图片ID ="+nowPicID);
    cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
    
    try {
      mBitmap = PhotoUtil.createBitmap(mPath, mScreenWidth, mScreenHeight);
      if(mBitmap == null){
    	  showCustomToast("没有找到图片");
    	  setResult(RESULT_CANCELED);
    	  finish();
      }else{
    	  resetImageView(mBitmap);
      }
    } catch (Exception e) {
    	showCustomToast("没有找到图片");
    	setResult(RESULT_CANCELED);
    	finish();
    }
  }

  /**
   * Clears the crop view's children and recycles the loaded bitmap so its pixels are freed with
   * the activity.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    L.d("进程销毁");
    cropImageView.removeAllViews();
    if (mBitmap != null) {
      mBitmap.recycle();
    }
    mBitmap = null;
    System.gc();
  }

  private void resetImageView(Bitmap b) {
    cropImageView.setImageBitmap(b);
  }

  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case SHOW_PROGRESS:
        mProgressBar.setVisibility(View.VISIBLE);
        break;
      case REMOVE_PROGRESS:
        // Removing queued SHOW_PROGRESS messages first stops a late show from making the bar
        // visible again after it is hidden.
        handler.removeMessages(SHOW_PROGRESS);
        mProgressBar.setVisibility(View.INVISIBLE);
        break;
      }
    }
  };
  
  private void backDialog(){
	  setResult(RESULT_CANCELED);
	  finish(); 
  }

/**
 * Hides the home icon and title and installs the inflated layout as a full-size custom view. The
 * layout needs custom_left_btn, custom_middle and custom_right_btn. Without an action bar nothing
 * is set up.
 */
public void setActionBarLayout(int layoutId) {
	ActionBar actionBar = getActionBar();
	if (null != actionBar) {
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		v = inflator.inflate(layoutId, null);

		Button backbtn = ((Button) v
				.findViewById(R.id.custom_left_btn));
		backbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				backDialog();
			}});
		LinearLayout middle = (LinearLayout) v
				.findViewById(R.id.custom_middle);
		middle.setVisibility(View.GONE);
		Button surebtn = (Button) v
				.findViewById(R.id.custom_right_btn);
		surebtn.setText("确定裁切");
		surebtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The picture id is sent back unchanged so the caller can match the cropped file
				// to its picture.
				mPath = PhotoUtil.saveToLocal(cropImageView.getCroppedImage());
				Intent intent =new Intent();
				intent.putExtra("path", mPath);
				intent.putExtra("imgID", nowPicID);
				setResult(RESULT_OK,intent);
				finish();
			}});
		

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		actionBar.setCustomView(v, layout);
	}
	
}

/**
 * Home cancels like back, and the method returns false for every item.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home: {
		backDialog();
		break;
	}
	default:
		break;
	}
	return false;
}
/**
 * Back never uses the default behaviour; it always finishes with RESULT_CANCELED.
 */
@Override
public void onBackPressed() {
	backDialog();
}
  
  
  
}
