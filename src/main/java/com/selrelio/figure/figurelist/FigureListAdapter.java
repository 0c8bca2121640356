/*
 * Binds a list of FigureDataListItem entries into feed rows, each with an author header, category,
 * text, an image pager, and favourite, comment and share actions. getView fills a row whose child
 * views are cached in a ViewHolder, then hands off to getNoAdView, which attaches the action
 * listeners and builds an ImageAdapter for the row's comma-separated image URLs, sizing the pager
 * with getMax. Favourite and delete actions go through network requests whose callbacks read the
 * position or id saved in temppos and now_dataid, then update mItems, the local favourites
 * provider and the activity. Roster lookups through the content resolver decide whether a row
 * shows the follow, followed or trash button. mContent is static and set by the constructor, so
 * getMax works only after an adapter has been created.
 */
package com.selrelio.figure.figurelist;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.DeleteFigureDataModle;
import com.galnovik.allnetmodle.ModifyFavoriteModle;
import com.galnovik.allnetrequst.DeleteFigureDataRequest;
import com.galnovik.allnetrequst.ModifyFavoriteRequest;
import com.galnovik.base.BtBaseAdapter;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrelio.figure.figuredetails.FigureDetailsActivity;
import com.selrelio.figure.votecategory.CategoryVoteActivity;
import com.selrelio.imageshow.PhotoTextView;
import com.selrelio.ui.view.AshCustomDialog;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the click and touch listener for every row's author header; both handlers
 * read the row position from the view tag that getView sets.
 */
public class FigureListAdapter extends BtBaseAdapter<FigureDataListItem>
		implements View.OnClickListener, View.OnTouchListener {
	private LayoutInflater inflater = null;
	private ContentResolver mContentResolver;
	/**
	 * A single shared instance that onClick overwrites with the tapped row's fields; it is never
	 * one of the entries in mItems.
	 */
	private FigureDataListItem FigureItem = new FigureDataListItem();
	/**
	 * Static so that the static getMax can read screen metrics; each new adapter replaces the
	 * value.
	 */
	private static NeweActivity mContent;
	private static LinearLayout Figclicklayout;
	/**
	 * The logged-in account, read once at construction and compared against each row's author to
	 * decide whether the trash button shows.
	 */
	private String useracc = "";
	private XXApp btAPP;
	/**
	 * Id of the most recent delete request, read by codeajaxCallBack because the reply model does
	 * not carry the id.
	 */
	private String now_dataid;
	/**
	 * The pager adapter built by the most recent getNoAdView call; the single-touch callbacks set
	 * in getView flip its click flag.
	 */
	private ImageAdapter Picadapter;
	/**
	 * Avatar options: a placeholder drawable for empty or failed URIs, no memory or disc caching,
	 * a rounded displayer with radius 90, RGB_565 pixels and integer subsampling to keep bitmaps
	 * small.
	 */
	private DisplayImageOptions config = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.image_head_dad_rounded)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.image_head_dad_rounded)
			// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(false).cacheOnDisc(false)
			.displayer(new RoundedBitmapDisplayer(90)) // 是否设置为圆角，弧度为多少
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	/**
	 * Row index of the most recent favourite request; ajaxCallBack updates mItems at this index,
	 * so it must still point at the same item when the reply arrives.
	 */
	private int temppos;

	/**
	 * Caches the resolver, inflater, app singleton and account. The static mContent assignment
	 * made here is what getMax depends on later.
	 */
	public FigureListAdapter(NeweActivity context) {
		super(context);

		mContentResolver = context.getContentResolver();
		mContent = context;
		useracc = PreVals.getString(mContent, "account", "");
		inflater = (LayoutInflater) mContent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		btAPP = XXApp.getInstance();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	/**
	 * Replaces the entry in place without calling notifyDataSetChanged, so the caller has to
	 * refresh the list itself.
	 */
	public void setItem(int position, FigureDataListItem item) {
		mItems.set(position, item);
	}

	@Override
	public FigureDataListItem getItem(int position) {
		return mItems.get(position);
	}

	public void setAdView(View adView) {

	}
	
	/**还原图片大小*/
	public static int getMax(String[] arr)
	{
		// Reduces the per-image heights to one pager height in pixels. An empty first entry falls
		// back to 480, and every later entry must parse as an integer. The result is the largest
		// entry, adjusted below for the screen height.
		int max = TextUtils.isEmpty(arr[0])?480:Integer.parseInt(arr[0]);
		for (int x = 1; x < arr.length; x++)	//表示从数组中的第二个元素开始
		{
			if (Integer.parseInt(arr[x]) > max)
			{
				max = Integer.parseInt(arr[x]);
			}
		}
		
		//获取当前屏幕像素
		DisplayMetrics metric = new DisplayMetrics();
		// On screens of at most 1300 px the height is only capped at 960: {"600","1200"} gives
		// 960, while {"600","900"} gives 900.
		mContent.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;   // 屏幕高度（像素）
		L.e("当前高度为"+max);
		if(height <= 1300){
			//标准图片 小于1.3可以接受
			if(max > 960){
				max = 960;
			}
		}else{
			//特型屏幕 适配
			double rate = max/1280.0;     //现有定义为标准高度
			// On taller screens rate is max/1280. Heights below 800 pass through unchanged; larger
			// ones are scaled by 1+rate and capped at 1280. For example, 1000 gives a rate of
			// 0.78125 and 1781.25, which is capped to 1280. Because 800 already yields 800*1.625 =
			// 1300, any height of 800 or more ends at 1280.
			L.e("比率为"+rate);
			double nowmax = 0;
			if(max<800){
				nowmax = max;
			}else{
				//大于标准高度要进行比例放大
				nowmax = max*(1+rate);
				L.e("换算高度为"+nowmax);
			}
			
			//放大后高度处理
			if(nowmax > 1280){
				nowmax = 1280;
			}
			// Truncates the scaled double back to whole pixels.
			max = (int)nowmax;
		}
		return max;
	}

	/**
	 * Looks up the local roster table for a row with this JID and reports whether one exists. The
	 * cursor is closed on both paths before returning.
	 */
	public boolean isRosterFind(String Jid) {
		L.d("查询JID =" + Jid);
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, "jid = ?", new String[] { Jid }, null);
		L.d("查询结果 =" + cursor.getCount());
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Copies the row's fields into extras and starts the details screen for a result, using
	 * NeweActivity.RESULT_DETAILS as the request code.
	 */
	public void startFigureDetailsActivity(int position) {
		Intent intent = new Intent(mContent, FigureDetailsActivity.class);
		intent.putExtra("figureid", mItems.get(position).id);
		intent.putExtra("auther", mItems.get(position).auther);		
		intent.putExtra("autheracc", mItems.get(position).auther_acc);		
		intent.putExtra("auther_avatar", mItems.get(position).auther_avatar);
		intent.putExtra("cat_text", mItems.get(position).cat_text);
		intent.putExtra("create_time", mItems.get(position).create_time);
		intent.putExtra("content", mItems.get(position).content);
		intent.putExtra("fav_me", mItems.get(position).fav_me);
		intent.putExtra("pic", mItems.get(position).pic);
		intent.putExtra("pic_height", mItems.get(position).pic_height);
		intent.putExtra("vote_count", mItems.get(position).vote_count);
		intent.putExtra("com_count", mItems.get(position).com_count);
		intent.putExtra("fav_count", mItems.get(position).fav_count);
		mContent.startActivityForResult(intent, NeweActivity.RESULT_DETAILS);
	}

	/**
	 * Sends a delete request for the given id after a connectivity check; with no connection it
	 * only shows a toast. The progress dialog shown below is hidden by codeajaxCallBack on both
	 * failure and success.
	 */
	private void RequestDelData(String dataid) {
		if (!btAPP.isConn()) {
			mContent.showCustomToast("网络异常，请稍后再试");
			return;
		}
		String useracc = PreVals.getString(mContent, "account", "");
		AjaxParams postParams = new AjaxParams();
		postParams.put("useracc", useracc);
		postParams.put("dataid", dataid);
		now_dataid = dataid;
		mContent.showAshDialog("请求提交中..请稍候...");
		new DeleteFigureDataRequest(codeajaxCallBack, postParams);
	}

	/** 得到图片地址数组,默认选取首张*/
	public String GetImagePaths(String pic_url) {
		// Returns the first comma-separated URL, so "a.jpg,b.jpg" yields "a.jpg"; the loop breaks
		// on its first pass. A string made only of commas splits into an empty array, so the else
		// branch returns the input unchanged.
		String[] temptxt = pic_url.split(",");
		String reImage = "";
		if (temptxt.length > 0) {
			for (int i = 0; i < temptxt.length; i++) {
				//TODO 暂时只选取第一张
				reImage = temptxt[i];
				break;
			}
		} else {
			reImage = pic_url;
		}
		return reImage;
	}

	/**
	 * Removes only this figure's local favourite row in group 1; rows in other groups stay.
	 */
	private void DeleteFavorites(int position) {
		L.e("删除收藏" + position);
		FigureDataListItem entity = mItems.get(position);

		mContent.getContentResolver().delete(FavoritesProvider.CONTENT_URI,
				"figureid = ? AND fav_group = 1", new String[] { entity.id });
	}

	/**
	 * Mirrors the row into the local favourites table under group 1, the same group that
	 * DeleteFavorites removes.
	 */
	private void addFavorites(int position) {
		FigureDataListItem entity = mItems.get(position);
		ContentValues values = new ContentValues();
		values.put("fav_group", 1);
		values.put("figureid", entity.id);
		L.e("添加收藏到本地数据库" + entity.id);
		values.put("fig_content", entity.content);
		values.put("pic_url", entity.pic);
		values.put("pic_height", entity.pic_height);
		values.put("pic_num", entity.pic_num);
		values.put("pic_review", entity.revpic);
		values.put("uacc", entity.auther_acc);
		values.put("unick", entity.auther);
		values.put("uavatar", entity.auther_avatar);
		values.put("vote_count", entity.vote_count);
		values.put("com_count", entity.com_count);
		values.put("fav_count", entity.fav_count);
		mContent.getContentResolver().insert(FavoritesProvider.CONTENT_URI,
				values);
	}

	/**
	 * Sends a favourite request whose reply reports the resulting favourite state and count. dtype
	 * is fixed at "1". temppos records which row ajaxCallBack should update.
	 */
	private void RequestFavData(String dataid, int position) {
		if (!btAPP.isConn()) {
			mContent.showCustomToast("网络异常，请稍候再试");
			return;
		}
		temppos = position;
		String useracc = PreVals.getString(mContent, "account", "");
		AjaxParams postParams = new AjaxParams();
		postParams.put("dtype", "1");
		postParams.put("dataid", dataid);
		postParams.put("userid", useracc);
		mContent.showAshDialog("加入收藏中..请稍候...");
		new ModifyFavoriteRequest(ajaxCallBack, postParams);
	}

	/**
	 * Second half of row binding: it attaches the follow, favourite, comment and share handlers,
	 * then rebuilds the image pager for this position. It returns the same convertView it
	 * received.
	 */
	private View getNoAdView(final ViewHolder holder, final int position,
			View convertView, ViewGroup parent) {

		final String nowAuAcc = mItems.get(position).auther_acc;

		if (nowAuAcc != null) {
			holder.followbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The roster is queried when the button is tapped, not taken from the binding
					// result. When the author is absent, a roster add is sent, and the button
					// switches to the followed image and stays disabled until getView re-enables
					// it.
					if (isRosterFind(XMPPUtil.parseJidAndServer(nowAuAcc))) {
						mContent.showCustomToast("病例发布者已在好友列表中");
					} else {
						mContent.getService().addRosterItem(
								XMPPUtil.parseJidAndServer(nowAuAcc),
								mItems.get(position).auther);
						mContent.showCustomToast("好友请求发送成功");
						holder.followbtn
								.setImageResource(R.drawable.figure_btn_followed);
						holder.followbtn.setEnabled(false);
					}
				}
			});
		}

		holder.Figure_fav_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				L.d("点击收藏: ");
				// The star is highlighted before the server replies. On success,
				// notifyDataSetChanged rebinds the row from fav_me, so the final icon follows the
				// server's answer.
				holder.Figure_fav_cbox.setBackgroundResource(R.drawable.star_full_l);
				holder.Figure_fav_text.setTextColor(mContent.getResources().getColor(
												R.color.wxcolor));
				String dataid = mItems.get(position).id;
				RequestFavData(dataid, position);
			}
		});

		// The touch handlers only tint the button on press and release. Returning false leaves the
		// event unconsumed, so the click listener below still fires.
		holder.Figure_com_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					holder.Figure_com_cbox.setBackgroundResource(R.drawable.bubble_l);
					holder.Figure_com_text.setTextColor(mContent.getResources()
							.getColor(R.color.wxcolor));
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					holder.Figure_com_cbox.setBackgroundResource(R.drawable.bubble);
					holder.Figure_com_text.setTextColor(mContent.getResources()
							.getColor(R.color.figitem_gray));
				}
				return false;
			}
		});

		holder.Figure_com_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				L.d("点击评论: ");
				startFigureDetailsActivity(position);
			}
		});

		holder.Figure_remark_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					holder.Figure_remark_cbox.setBackgroundResource(R.drawable.share2_l);
					holder.Figure_remark_text.setTextColor(mContent
							.getResources().getColor(R.color.wxcolor));
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					holder.Figure_remark_cbox.setBackgroundResource(R.drawable.share2);
					holder.Figure_remark_text.setTextColor(mContent
							.getResources().getColor(R.color.figitem_gray));
				}
				return false;
			}
		});

		holder.Figure_remark_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				L.d("点击分享: ");
				// The sure callback branches on the tapped view id. The two share ids call
				// wechatShare with mode 0 or 1, passing the text and the first image URL. The
				// third id only shows a toast, and any other id does nothing.
				AshCustomDialog dialog = new AshCustomDialog(mContent,
						R.style.mydialogstyle, "分享到..", "请选择分享目标", false,
						3, R.layout.util_custom_dialog,
						new AshCustomDialog.OnSureClickListener() {
							@Override
							public void OnClickSure(View view,int check_count) {
								switch (view.getId()) {
								case R.id.share_weixin_friend:
									mContent.wechatShare(
											0,
											mItems.get(position).content,
											GetImagePaths(mItems
													.get(position).pic));
									break;
								case R.id.share_weixin_timeline:
									mContent.wechatShare(
											1,
											mItems.get(position).content,
											GetImagePaths(mItems
													.get(position).pic));
									break;
								case R.id.share_weibo:
									mContent.showCustomToast("接口尚未开通");
									break;
								default:
									break;
								}
							}
						});
				dialog.show();
			}
		});
		
		
		L.d("图片地址"+mItems.get(position).pic);
		String before = mItems.get(position).pic;
		// Splits pic the same way as GetImagePaths but keeps every URL, one pager page each;
		// "a,b,c" gives three pages.
		String temptxt[]= before.split(",");
		final ArrayList<String> pathes = new ArrayList<String>();
		if(temptxt.length > 0){
			for(int i =0;i<temptxt.length;i++){
				pathes.add(temptxt[i]);
			}
		}else{
			pathes.add(before);
		}
		
		// The page indicator is 1-based: selecting index 1 of three pages shows "2/3".
		holder.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 显示当前索引
				holder.mPtvPage.setText(new StringBuilder().append(arg0 + 1).append("/") 
						.append(pathes.size()).toString());
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				L.e("onPageScrolled"+arg0);
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				L.e("onPageScrollStateChanged"+arg0);
			}
		});
		
		// pic_height is split on commas and reduced by getMax to a single height shared by every
		// page of the pager.
		String tempheight=mItems.get(position).pic_height;
		String tempheight_text[] = tempheight.split(",");
		int nowHeight = getMax(tempheight_text);
		holder.pager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, nowHeight));
		// 显示当前索引
		holder.mPtvPage.setText("1/"+pathes.size());	
		// Each bind builds a fresh ImageAdapter for this row's URL list, and the indicator above
		// restarts at "1/n" to match the pager's first page.
		Picadapter = new ImageAdapter(pathes);		
		holder.pager.setAdapter(Picadapter);
		
		return convertView;
	}

	/**
	 * Views are looked up once at inflation and reused from the tag on recycled rows. Visibility,
	 * icons and texts are set again on each call from the current item, then binding continues in
	 * getNoAdView.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.figure_item_2, null);
			holder.figure_auther_btn = (LinearLayout) convertView
					.findViewById(R.id.figure_auther_btn);
			holder.fnick = (TextView) convertView.findViewById(R.id.figure_nick);
			holder.pager = (ChildViewPager)convertView.findViewById(R.id.viewpager);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.figure_avatar);
			holder.title = (TextView) convertView
					.findViewById(R.id.figure_content);
			holder.CommNum = (TextView) convertView
					.findViewById(R.id.figure_item_comment_count);
			holder.FavNum = (TextView) convertView
					.findViewById(R.id.figure_item_forward_count);
			holder.mPtvPage=(PhotoTextView) convertView.findViewById(R.id.imagebrowser_ptv_page);			
			holder.Figure_fav_btn = (LinearLayout) convertView
					.findViewById(R.id.Figure_favbtn);
			holder.Figure_fav_cbox = (CheckBox) convertView
					.findViewById(R.id.Figure_fav_cbox);
			holder.Figure_fav_text = (TextView) convertView
					.findViewById(R.id.Figure_fav_text);
			holder.Figure_com_btn = (LinearLayout) convertView
					.findViewById(R.id.Figure_com_btn);
			holder.Figure_com_cbox = (CheckBox) convertView
					.findViewById(R.id.Figure_com_cbox);
			holder.Figure_com_text = (TextView) convertView
					.findViewById(R.id.Figure_com_text);
			holder.Figure_remark_btn = (LinearLayout) convertView
					.findViewById(R.id.Figure_remarkbtn);
			holder.Figure_remark_cbox = (CheckBox) convertView
					.findViewById(R.id.Figure_remark_cbox);
			holder.Figure_remark_text = (TextView) convertView
					.findViewById(R.id.Figure_remark_text);
			holder.cat_btn = (Button) convertView.findViewById(R.id.figure_cat_btn);
			holder.Ftype = (TextView) convertView
					.findViewById(R.id.figure_category);
			holder.Fdate = (TextView) convertView.findViewById(R.id.date);
			holder.followbtn = (ImageButton) convertView
					.findViewById(R.id.figure_follow);
			holder.trashbtn = (ImageButton) convertView
					.findViewById(R.id.figure_trash);
			holder.flayout = (LinearLayout) convertView.findViewById(R.id.catlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String fnum = String.valueOf(mItems.get(position).fav_count);
		if (fnum != null) {
			holder.FavNum.setText(fnum);
		}
		// These position tags let the shared onClick and onTouch handlers find the row behind the
		// tapped view.
		holder.avatarView.setTag(position);
		holder.fnick.setTag(position);
		holder.figure_auther_btn.setTag(position);

		// Opens category voting for this figure with a right-to-left slide, using
		// NeweActivity.RESULT_CHANNEL as the request code.
		holder.cat_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				L.d("点击进入分类投票界面: ");
				Intent intent = new Intent(mContent,
						CategoryVoteActivity.class);
				intent.putExtra("figureid", mItems.get(position).id);
				mContent.startActivityForResult(intent, NeweActivity.RESULT_CHANNEL);
				mContent.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}

		});

		// fav_me of 1 marks a row the user has favourited; any other value shows the plain star
		// and grey text.
		if (mItems.get(position).fav_me == 1) {
			holder.Figure_fav_cbox.setBackgroundResource(R.drawable.star_full_l);
			holder.Figure_fav_text.setTextColor(mContent.getResources().getColor(
									R.color.wxcolor));
		} else {
			holder.Figure_fav_cbox.setBackgroundResource(R.drawable.star_full);
			holder.Figure_fav_text.setTextColor(mContent.getResources().getColor(
									R.color.figitem_gray));
		}
		String nowAuther = mItems.get(position).auther_acc;
		// There are three cases. If the author is in the roster and is not the current user, the
		// followed button shows. The current user's own item shows the trash button instead.
		// Anyone else gets the follow button. A recycled row's button may still be disabled by
		// another author's follow, so it is enabled again here.
		holder.followbtn.setEnabled(true);
		if (nowAuther != null) {
			if (isRosterFind(XMPPUtil.parseJidAndServer(nowAuther))
					&& !nowAuther.equals(useracc)) {
				holder.followbtn.setVisibility(View.VISIBLE);
				holder.followbtn
						.setImageResource(R.drawable.figure_btn_followed);
				holder.trashbtn.setVisibility(View.GONE);
			} else if (nowAuther.equals(useracc)) {
				holder.followbtn.setVisibility(View.GONE);
				holder.trashbtn.setVisibility(View.VISIBLE);
				holder.trashbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						RequestDelData(mItems.get(position).id);
					}
				});
			} else {
				holder.followbtn.setVisibility(View.VISIBLE);
				holder.followbtn.setImageResource(R.drawable.figure_btn_follow);
				holder.trashbtn.setVisibility(View.GONE);
			}
		}

		String nowaunick = mItems.get(position).auther;
		if (nowaunick != null && holder.fnick != null) {
			// An empty nickname shows the anonymous label, removes the header listeners and hides
			// the follow button. This overrides the visibility chosen above, because it runs
			// afterwards.
			if(nowaunick.equals("")){
				holder.fnick.setText("匿名");
				holder.figure_auther_btn.setOnTouchListener(null);
				holder.figure_auther_btn.setOnClickListener(null);
				holder.followbtn.setVisibility(View.GONE);
			}else{
				holder.fnick.setText(nowaunick);
				// The adapter itself handles header taps, where onClick opens the author card, and
				// press tinting, where onTouch changes the background.
				holder.figure_auther_btn.setOnTouchListener(this);
				holder.figure_auther_btn.setOnClickListener(this);
			}
			
		}

		String nowContent = mItems.get(position).content;
		if (nowContent != null) {
			holder.title.setText(nowContent);
		}
		holder.CommNum.setText("" + mItems.get(position).com_count);
		// Counts of zero or below are shown as "0".
		if (mItems.get(position).fav_count > 0) {
			holder.FavNum.setText("" + mItems.get(position).fav_count);
		} else {
			holder.FavNum.setText("0");
		}

		String avaurl = mItems.get(position).auther_avatar;
		if (avaurl != null) {
			if (holder.avatarView != null) {
				ImageLoader.getInstance().displayImage(avaurl, holder.avatarView, config);
			}
		}

		String nowCatText = mItems.get(position).cat_text;
		// An empty category clears the label and hides its layout; a non-empty one shows the label
		// and the layout.
		if (nowCatText != null) {
			if(!nowCatText.equals("")){
				holder.Ftype.setText(mItems.get(position).cat_text);
				holder.flayout.setVisibility(View.VISIBLE);
			}else{
				holder.Ftype.setText("");
				holder.flayout.setVisibility(View.GONE);
			}
		}

		String nowTimeText = mItems.get(position).create_time;
		if (nowTimeText != null) {
			holder.Fdate.setText(nowTimeText);
		}

		// A single tap on the pager opens the details screen. The before and cancel callbacks only
		// set or clear the ImageAdapter click flag, which instantiateItem reads for logging.
		holder.pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch() {
				//图片取消点击
				Picadapter.setstats(false);
				startFigureDetailsActivity(position);
				L.e("点击点击");
			}

			@Override
			public void onSingleTouchBefore() {
				Picadapter.setstats(true);
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onSingleTouchCancel() {
				L.e("点击取消");
				Picadapter.setstats(false);
			}
		});
		
		return getNoAdView(holder, position, convertView, parent);
	}

	/**
	 * Holds a row's child views; it is built once per inflated row and stored as the convertView
	 * tag.
	 */
	class ViewHolder {
		LinearLayout flayout;
		LinearLayout figure_auther_btn;
		LinearLayout Figure_fav_btn;
		LinearLayout Figure_com_btn;
		LinearLayout Figure_remark_btn;
		Button cat_btn;// 分类按钮
		ImageButton followbtn;
		ImageButton trashbtn;
		TextView Ftype;
		TextView fnick;
		TextView Fdate;
		ImageView avatarView;
		TextView title;
		TextView CommNum;
		TextView FavNum;
		ChildViewPager pager;
		PhotoTextView mPtvPage;
		CheckBox Figure_fav_cbox;
		CheckBox Figure_com_cbox;
		CheckBox Figure_remark_cbox;
		TextView Figure_fav_text;
		TextView Figure_com_text;
		TextView Figure_remark_text;
	}

	@Override
	public void onClick(View v) {
		// Reads the row position from the tag set in getView, so only views tagged there can use
		// this listener. The row's fields are copied into the shared FigureItem before branching
		// on the view id.
		int position = (Integer) v.getTag();
		FigureItem.auther_acc = mItems.get(position).auther_acc;
		FigureItem.auther_avatar = mItems.get(position).auther_avatar;
		FigureItem.id = mItems.get(position).id;
		FigureItem.auther = mItems.get(position).auther;
		FigureItem.cat_text = mItems.get(position).cat_text;
		FigureItem.create_time = mItems.get(position).create_time;
		FigureItem.content = mItems.get(position).content;
		FigureItem.pic = mItems.get(position).pic;
		FigureItem.pic_height = mItems.get(position).pic_height;
		FigureItem.vote_count = mItems.get(position).vote_count;
		FigureItem.com_count = mItems.get(position).com_count;
		FigureItem.fav_count = mItems.get(position).fav_count;

		switch (v.getId()) {

		case R.id.figure_auther_btn:
			L.e("点击头像");
			// For the author header, the roster subscription state is looked up and passed to the
			// author card along with the account, nickname and avatar; the remaining arguments are
			// fixed literals.
			int nowsub = mContent.getRosterSubscribe(XMPPUtil
					.parseJidAndServer(FigureItem.auther_acc));
			mContent.startVcardActivity(mContent, FigureItem.auther_acc,
					FigureItem.auther, "", "未知", FigureItem.auther_avatar, "",
					"0", "", "", "", nowsub);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		// Tints the author header on press and clears it on release. Returning false lets onClick
		// still run for the same gesture.
		switch (v.getId()) {

		case R.id.figure_auther_btn:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(
						mContent.getResources().getColor(R.color.wxcolor));
			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(mContent.getResources()
						.getColor(io.vov.vitamio.R.color.transparent));
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Handles the delete reply; failure and success both hide the progress dialog first. On status
	 * 1, the local favourites for now_dataid are removed except those in group 2, and the activity
	 * reloads the list. Other statuses only show the server's info text. super.onSuccess runs only
	 * for a non-null model.
	 */
	private AjaxCallBack<DeleteFigureDataModle> codeajaxCallBack = new AjaxCallBack<DeleteFigureDataModle>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mContent.hideAshDialog();
			mContent.showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(DeleteFigureDataModle t) {
			mContent.hideAshDialog();
			if (t == null) {
				mContent.showCustomToast("数据错误");
			} else {
				L.e("返回删除信息"+t.status);
				if (t.status == 1) {
					mContent.showCustomToast(t.info);
					// 删除缓存收藏中
					mContent.getContentResolver().delete(
							FavoritesProvider.CONTENT_URI, "figureid = ? AND fav_group != 2",
							new String[] { now_dataid });
					mContent.CallRefreshFigure();
				} else {
					mContent.showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}

	};

	/**
	 * Handles the favourite reply for the row at temppos. On status 1, the server's favme picks
	 * the branch: 1 marks the row favourited and inserts it locally, and any other value clears
	 * the mark and deletes the local copy. In both branches fav_count takes the server's nowfav.
	 */
	private AjaxCallBack<ModifyFavoriteModle> ajaxCallBack = new AjaxCallBack<ModifyFavoriteModle>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mContent.hideAshDialog();
			mContent.showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(ModifyFavoriteModle t) {
			mContent.hideAshDialog();
			if (t == null) {
				mContent.showCustomToast("数据异常");
			} else {				
				if (t.status == 1) {
					if(t.favme == 1){
						FigureDataListItem tempitem = mItems.get(temppos);
						tempitem.fav_me = 1;
						tempitem.fav_count = t.nowfav;
						mItems.set(temppos, tempitem);						
						addFavorites(temppos);
					}else{
						FigureDataListItem tempitem = mItems.get(temppos);
						tempitem.fav_count = t.nowfav;
						tempitem.fav_me = 0;
						mItems.set(temppos, tempitem);
						DeleteFavorites(temppos);
					}
					// Rebinds the visible rows so the star icon and count reflect the updated
					// item.
					notifyDataSetChanged();
					mContent.showCustomToast(t.info);
				} else {
					mContent.showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}

	};
	
	/**
	 * Pager adapter over one row's image URLs; each page is an inflated image view with a loading
	 * spinner.
	 */
	private class ImageAdapter extends PagerAdapter {
		private List<String> images_url;
		private LayoutInflater inflater;
		private boolean nowclick = false;

		ImageAdapter(List<String> pathes) {
			this.images_url = pathes;
			inflater = LayoutInflater.from(mContent);

		}
		
		public void setstats(boolean nowclick_stats){
			this.nowclick = nowclick_stats;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are added straight to the container in instantiateItem, so they are removed
			// from it directly here.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images_url.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching to the container; the page is added explicitly further
			// down, at index 0.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// FIT_XY stretches each image to the pager's size, whose height comes from getMax.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			final String temp_url = images_url.get(position);
			L.d("临时图片地址 ="+temp_url);
			if(nowclick){
				L.e("当前点击中");
			}
			view.addView(imageLayout, 0);
			// The spinner shows while loading and hides on completion or failure. On failure or
			// cancel, both caches are cleared and the URL is displayed again without a listener,
			// so a second failure starts no further retry.
			ImageLoader.getInstance().displayImage(temp_url, imageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					ImageLoader.getInstance().clearDiscCache();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage(temp_url, imageView);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					ImageLoader.getInstance().clearDiscCache();
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage(temp_url, imageView);
				}
			});

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so comparing the view with
			// the key is enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved, so restoreState has nothing to read.
			return null;
		}
	}

}
