/*
 * Feeds a comment list for one figure post: row 0 is a header showing the post (image pager,
 * author, categories, counts and action buttons), and each later row is one comment from mItems,
 * shifted by one. The header reads the post from adData, which callers set through setAdData
 * before the list draws. The favourite, comment-vote and delete actions send network requests
 * whose callbacks change adData or a comment item and then call notifyDataSetChanged, so the rows
 * redraw with the server's numbers. Author taps reach the adapter's own onTouch and onClick
 * through the view tag set in getAdView.
 */
package com.selrelio.figure.figuredetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.AddPraiseModle;
import com.galnovik.allnetmodle.DeleteAttionModle;
import com.galnovik.allnetmodle.ModifyFavoriteModle;
import com.galnovik.allnetrequst.AddPraiseRequest;
import com.galnovik.allnetrequst.DeleteFigureComment;
import com.galnovik.allnetrequst.ModifyFavoriteRequest;
import com.galnovik.base.BtBaseAdapter;
import com.galnovik.base.tools.UtilViewHolder;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.activity.FeedBackActivity;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrelio.figure.figurelist.ChildViewPager;
import com.selrelio.figure.figurelist.FigureDataListItem;
import com.selrelio.figure.votecategory.CategoryVoteActivity;
import com.selrelio.imageshow.PhotoActivity;
import com.selrelio.imageshow.PhotoTextView;
import com.selrelio.ui.view.AshCustomDialog;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the touch and click listeners itself only for the author button in the header; both
 * methods read that view's Integer tag, so any view they are attached to needs one.
 */
public class FigureDetailsAdapter extends BtBaseAdapter<FigureCommentItem> implements View.OnTouchListener,View.OnClickListener{
	/**
	 * Scratch copy that onClick fills from adData on every click before opening the author's card.
	 */
	private FigureDataListItem FigureItem = new FigureDataListItem();
	/**
	 * title and CommNum are reused by header and comment rows alike and are reassigned on each
	 * getView, so they only hold the views of the row drawn last.
	 */
	private TextView title;
	private TextView Ftype;
	private TextView fnick;
	private TextView Fdate;
	private TextView FavNum;
	private TextView CommNum;
	private FigureDetailsActivity mContext;
	/**
	 * Starts as an empty item so the header can be asked for before setAdData runs; replaced
	 * wholesale by setAdData.
	 */
	private FigureDataListItem adData = new FigureDataListItem();
	private XXApp btAPP;
	private ImageAdapter Picadapter;
	/**
	 * The signed-in account, read once here; it decides which comments show a delete button and is
	 * sent with votes.
	 */
	private String selfacc;
	private ChildViewPager pager;
	private LinearLayout flayout;
	public FigureDetailsAdapter(FigureDetailsActivity context) {
		super(context);
		mContext = context;
		btAPP = XXApp.getInstance();
		selfacc = PreVals.getString(mContext, "account", "");
	}
	@Override
	public int getViewTypeCount() {
		// Two layouts in use: type 0 for the header, type 1 for comment rows.
		return 2;
	}
	@Override
	public int getCount() {
		// One extra row for the header, so an empty comment list still shows the post.
		return mItems.size()+1;
	}

	public void setAdData(FigureDataListItem adData) {
		L.e("设置顶部数据 = "+adData.auther);
		this.adData = adData;
	}
	public FigureDataListItem getAdData() {
		return adData;
	}
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; getView subtracts one from every other position to index
		// mItems.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}
	/**
	 * Returns the tallest entry, clamped to the screen. An empty first entry counts as 480, as in
	 * the feed; every other entry must parse as an int.
	 */
	public int getMax(String[] arr){
		int max=TextUtils.isEmpty(arr[0])?480:Integer.parseInt(arr[0]);
		for(int x=1;x<arr.length;x++){
		  if(Integer.parseInt(arr[x])>max){
		   max = Integer.parseInt(arr[x]);
		  }
		}
		// 进行缩放匹配
		DisplayMetrics metric = new DisplayMetrics();
		// The clamp depends on the physical screen height, read from the activity's window.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;  // 屏幕高度（像素）
		L.e("当前高度为"+max);
		// On screens up to 1300 px the tallest image is only capped, e.g. entries "600,1000" give
		// 1000, which becomes 960.
		if(height<=1300)
		{
			
			if(max>960)
			    max = 960;
		}else
		{
			// On taller screens a height of 800 or more grows by its own ratio to 1280, e.g. 1000
			// × (1 + 1000/1280) = 1781.25, which the cap below cuts to 1280; since 800 × 1.625 =
			// 1300, every height from 800 up ends at 1280, while 700 stays 700.
			double rate =(double)max/1280;
			double nowmax = 0;
			if(max<800)
			{
				nowmax = max;
			}else
			{
				nowmax = (max*(1+rate));
				L.e("换算高度为"+nowmax);
			}
			L.e("换算高度为"+nowmax);
			
			if(nowmax>1280)
				nowmax = 1280;
			max = (int)nowmax;
		}
		return max;
	}
	private View getAdView(final int position,View view,ViewGroup parent)
	{
		// Looks up every header view through UtilViewHolder on each call, so a reused header view
		// is rebound with fresh listeners each time.
		pager = UtilViewHolder.get(view, R.id.viewpager);
		title = UtilViewHolder.get(view, R.id.figure_content);
		CommNum = UtilViewHolder.get(view, R.id.figure_item_comment_count);
		FavNum = UtilViewHolder.get(view, R.id.figure_item_forward_count);
		final PhotoTextView mPtvPage = UtilViewHolder.get(view, R.id.imagebrowser_ptv_page);
		Ftype = UtilViewHolder.get(view, R.id.figure_category);
		Fdate = UtilViewHolder.get(view, R.id.date);
		fnick = UtilViewHolder.get(view, R.id.figure_nick);
		LinearLayout figure_auther_btn = UtilViewHolder.get(view, R.id.figure_auther_btn);
		fnick = UtilViewHolder.get(view, R.id.figure_nick);
		ImageView avatarView = UtilViewHolder.get(view, R.id.figure_avatar);
		// The position tag is what onClick and onTouch cast back to an Integer.
		avatarView.setTag(position);
		fnick.setTag(position);
		figure_auther_btn.setTag(position);
		figure_auther_btn.setOnTouchListener(this);
		figure_auther_btn.setOnClickListener(this);
		final Button cat_btn = UtilViewHolder.get(view, R.id.figure_cat_btn);
		// Opens the category voting screen for this post in mode 2; the result comes back to the
		// activity under RESULT_CHANNEL.
		cat_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击进入分类投票界面: ");
				Intent nowintent = new Intent(mContext,CategoryVoteActivity.class);
				nowintent.putExtra("figureid",adData.id);
				nowintent.putExtra("bmode",2);
				mContext.startActivityForResult(nowintent, FigureDetailsActivity.RESULT_CHANNEL);
				mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		final ImageButton followbtn = UtilViewHolder.get(view, R.id.figure_follow);
		followbtn.setVisibility(View.GONE);
		final LinearLayout Figure_fav_btn = UtilViewHolder.get(view, R.id.Figure_favbtn);
		final CheckBox Figure_fav_cbox = UtilViewHolder.get(view, R.id.Figure_fav_cbox);
		final TextView Figure_fav_text = UtilViewHolder.get(view, R.id.Figure_fav_text);
		// The star reflects fav_me from the last data set; after a favourite request the callback
		// redraws the header, which brings this branch in line with the server.
		if(adData.fav_me == 1)
		{
			Figure_fav_cbox.setBackgroundResource(R.drawable.star_full_l);
			Figure_fav_text.setTextColor(mContext.getResources().getColor(R.color.wxcolor));
		}else
		{
			Figure_fav_cbox.setBackgroundResource(R.drawable.star_full);
			Figure_fav_text.setTextColor(mContext.getResources().getColor(R.color.figitem_gray));
		}
		// Lights the star at once, before the server answers; ajaxCallBack then sets fav_me and
		// redraws, which keeps or clears the highlight.
		Figure_fav_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				L.d("点击收藏: ");
				Figure_fav_cbox.setBackgroundResource(R.drawable.star_full_l);
				Figure_fav_text.setTextColor(mContext.getResources().getColor(R.color.wxcolor));
				String dataid = adData.id;
				RequestFavData(dataid);
			}
		});
		String avaurl = adData.auther_avatar;
		// The avatar is not cached in memory or on disc, is rounded with radius 90 and decoded as
		// RGB_565; an empty or failing URI shows the default round head.
		final DisplayImageOptions Avaoptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_head_dad_rounded)
		.showImageOnFail(R.drawable.image_head_dad_rounded)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.displayer(new RoundedBitmapDisplayer(90))
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
		.build();
		
		ImageLoader.getInstance().displayImage(avaurl,avatarView,Avaoptions,new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		final CheckBox Figure_com_cbox = UtilViewHolder.get(view, R.id.Figure_com_cbox);
		final TextView Figure_com_text = UtilViewHolder.get(view, R.id.Figure_com_text);
		final LinearLayout Figure_com_btn = UtilViewHolder.get(view, R.id.Figure_com_btn);
		// Swaps the bubble icon and label colour while pressed; returning false leaves the event
		// to the click listener below.
		Figure_com_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Figure_com_cbox.setBackgroundResource(R.drawable.bubble_l);
					Figure_com_text.setTextColor(mContext.getResources().getColor(R.color.wxcolor));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					Figure_com_cbox.setBackgroundResource(R.drawable.bubble);
					Figure_com_text.setTextColor(mContext.getResources().getColor(R.color.figitem_gray));
				}
				return false;
			}
		});
		Figure_com_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击发表评论按钮: ");
				// false and empty strings open the editor for a new top-level comment rather than
				// a reply.
				mContext.showcommentedit(false,"","");
			}
		});
		final LinearLayout Figure_remark_btn = UtilViewHolder.get(view, R.id.Figure_remarkbtn);
		final CheckBox Figure_remark_cbox = UtilViewHolder.get(view, R.id.Figure_remark_cbox);
		final TextView Figure_remark_text = UtilViewHolder.get(view, R.id.Figure_remark_text);
		// Same pressed-state swap as the comment button, for the share icon.
		Figure_remark_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Figure_remark_cbox.setBackgroundResource(R.drawable.share2_l);
					Figure_remark_text.setTextColor(mContext.getResources().getColor(R.color.wxcolor));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					Figure_remark_cbox.setBackgroundResource(R.drawable.share2);
					Figure_remark_text.setTextColor(mContext.getResources().getColor(R.color.figitem_gray));
				}
				return false;
			}
		});
		Figure_remark_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击分享: ");
				L.d("点击分享: ");
				// The dialog hands back the id of the tapped target; both WeChat cases share the
				// post text and its first image, and differ only in the first argument, 0 or 1.
				AshCustomDialog dialog = new AshCustomDialog(mContext, R.style.mydialogstyle, "分享到..", "请选择分享目标", false, 3, R.layout.util_custom_dialog, new AshCustomDialog.OnSureClickListener() {
					
					@Override
					public void OnClickSure(View v, int check_count) {
						switch (v.getId()) {
						case R.id.share_weixin_friend:
							mContext.wechatShare(0, adData.content, GetImagePaths(adData.pic));
							break;
						case R.id.share_weixin_timeline:
							mContext.wechatShare(1, adData.content, GetImagePaths(adData.pic));
							break;
						case R.id.share_weibo:
							mContext.showCustomToast("接口尚未开通");
							break;
						default:
							break;
						}
					}
				});
				dialog.show();
			}
		});
		flayout = UtilViewHolder.get(view, R.id.catlayout);
		if(adData!=null)
		{
			L.d("图片地址"+adData.pic);
			String before = adData.pic;
			// pic is a comma-separated list of image URLs, e.g. "a.jpg,b.jpg" gives two pages;
			// split drops trailing empties, so a string of only commas yields no parts and the
			// whole string is used as the single path.
			String[] temptxt = before.split(",");
			final ArrayList<String> pathes = new ArrayList<>();
			
			if(temptxt.length > 0)
			{
				for(int i=0;i<temptxt.length;i++)
				{
					pathes.add(temptxt[i]);
				}
			}
			else
				pathes.add(before);
			// A single tap on the pager opens the full-screen viewer with every path, always
			// starting at index 0, under request code 10.
			pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				
				@Override
				public void onSingleTouch() {
					// 打开大图查看界面
					Intent i = new Intent(mContext,PhotoActivity.class);
					i.putExtra("nowkey", 0);
					i.putStringArrayListExtra("pathes", pathes);
					mContext.startActivityForResult(i,10);
					L.e("点击查看大图");
				}

				@Override
				public void onSingleTouchCancel() {

				}

				@Override
				public void onSingleTouchBefore() {

				}
			});
			// Keeps the page counter in sync, e.g. selecting page index 1 of three shows "2/3".
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					L.d("滚动");
					mPtvPage.setText((arg0+1)+"/"+pathes.size());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			// pic_height lists one height per image in the same comma order as pic; the pager
			// takes the tallest after getMax's screen clamp.
			int nowHeight = getMax(adData.pic_height.split(","));
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,nowHeight);
			pager.setLayoutParams(params);
			mPtvPage.setText("1"+"/"+pathes.size());
			// A new ImageAdapter is built on each header bind, so the pager always starts again at
			// the first image.
			Picadapter = new ImageAdapter(pathes);
			pager.setAdapter(Picadapter);
			
			if(adData.auther!="" && adData.auther!=null && adData.auther.length()>0)
			{
				fnick.setText(adData.auther);
			}
			else
				fnick.setText("匿名");
			Ftype.setText("");
			String temp_str = adData.cat_text;
			// split takes a regular expression, so " | " matches a single space and each word of
			// cat_text becomes its own clickable span.
			String[] strarray=temp_str.split(" | ");
			for(int i=0;i<strarray.length;i++)
			{
				if(strarray[i]!="" && strarray[i]!=null && strarray[i]!="|")
				{
					L.e("分类 ="+strarray[i]);
					// Each category gets a ClickableSpan; LinkMovementMethod below is what lets
					// the TextView route taps to those spans.
					SpannableString spStr = new SpannableString(strarray[i]);    
					spStr.setSpan(typeClick(strarray[i]), 0, spStr.length(),   
					        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					Ftype.append(spStr);
				}

			}
			Ftype.setHighlightColor(Color.RED);
			Ftype.setMovementMethod(LinkMovementMethod.getInstance());  

			// With no category text the whole category row is hidden rather than shown empty.
			if("".equals(adData.cat_text))
			{
				Ftype.setText("");
				flayout.setVisibility(View.GONE);
			}
			else
				flayout.setVisibility(View.VISIBLE);
			Fdate.setText(adData.create_time);
			title.setText(adData.content);
			CommNum.setText(""+adData.com_count);
			// A zero or negative count is shown as "0".
			if(adData.fav_count>0)
			{
				FavNum.setText(""+adData.fav_count);
			}else
			{
				FavNum.setText("0");
			}
		}
		return view;
	}
	// 设置标签可点击 
			public ClickableSpan typeClick(final String value){  
			    // Builds a span that draws the category in the normal or pressed colour according
			    // to mIsPressed, without underline; tapping only logs the value.
			    return new ClickableSpan() {  
			        private int mPressedTextColor = mContext.getResources().getColor(R.color.wxbcolor);
			        private int mNormalTextColor = mContext.getResources().getColor(R.color.figuretxt);
			        private boolean mIsPressed = false;
			        @Override  
			        public void onClick(View widget) {  
			        	L.e("点击分类 ="+value); 
			        } 
			        @Override
			        public void updateDrawState(TextPaint ds) {  
			            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);  
			            ds.setUnderlineText(false); //去掉下划线  
			        }  
			    };  
			}
	/**
	 * Returns the first comma-separated entry, e.g. "a.jpg,b.jpg" gives "a.jpg"; if split yields
	 * nothing the input comes back unchanged. Used as the share image.
	 */
	public String GetImagePaths(String pic_url)
	{
		String[] temptxt = pic_url.split(",");
		String reImage="";
		if(temptxt.length > 0)
		{
			for(int i=0;i<temptxt.length;i++)
			{
				reImage = temptxt[i];
				break;
			}
		}
		else
			reImage= pic_url;
		return reImage;
	}
	/**
	 * Placeholder row shown when the comment list holds the "nothing" marker; its button opens the
	 * new-comment editor.
	 */
	private View getNullView(int position,View view,ViewGroup parent)
	{
		Button Reply_Btn = UtilViewHolder.get(view, R.id.Vcard_Send_Btn);
		// 回复按钮 
		Reply_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击发表评论按钮: ");
				mContext.showcommentedit(false,"","");
			}
		});
		return view;
	}
	/**
	 * position here is already an index into mItems, not a list row; each listener captures it and
	 * reads the item again when clicked.
	 */
	private View getNoAdView(final int position,View view,ViewGroup parent)
	{// 评论项内容
		title = UtilViewHolder.get(view, R.id.figure_comment_title);
		CommNum = UtilViewHolder.get(view, R.id.figure_comment_vote_num);
		TextView Reply_Btn = UtilViewHolder.get(view, R.id.figure_comment_reply_btn);
		TextView Delete_Btn = UtilViewHolder.get(view, R.id.figure_comment_delete_btn);
		final TextView Com_author = UtilViewHolder.get(view, R.id.comment_author);
		TextView Report_Btn = UtilViewHolder.get(view, R.id.figure_comment_report_btn);
		Report_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击反馈按钮: ");
				Intent intent = new Intent(mContext,FeedBackActivity.class);// 投诉
				intent.putExtra("now_mode", 1);
				// The comment id must parse as an int, or the report tap throws
				// NumberFormatException.
				intent.putExtra("now_cp_comid",Integer.parseInt(mItems.get(position).id));// 发送当前的评论ID
				intent.putExtra("now_cp_uacc",mItems.get(position).re_acc);
				intent.putExtra("now_cp_nick",mItems.get(position).re_nick);
				mContext.startActivity(intent);
			}
		});
		ImageButton Comment_Up_Btn = UtilViewHolder.get(view, R.id.figure_comment_up_btn);
		ImageButton Comment_Down_Btn = UtilViewHolder.get(view, R.id.figure_comment_down_btn);
		
		Reply_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击回复按钮: ");
				// true switches the editor to reply mode, passing the comment id and the nick to
				// reply to.
				mContext.showcommentedit(true,mItems.get(position).id,mItems.get(position).re_nick);
			}
		});
		Com_author.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击评论者昵称: ");
				Com_author.setTextColor(mContext.getResources().getColor(R.color.wxcolor));
			}
		});
		Comment_Up_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击投票+1: ");
				praise(position, 1);
			}
		});
		Comment_Down_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击投票-1: ");
				praise(position, -1);
			}
		});
		if(mItems!=null && mItems.get(position)!=null)
		{
		String author_name = "";
		if(!"".equals(mItems.get(position).re_nick))
			author_name = mItems.get(position).re_nick ;
		else
			author_name = "匿名";
		String at_name = mItems.get(position).re_atnick ;
		// The delete button appears only when the comment's account equals the signed-in account;
		// a null account hides it.
		if(mItems.get(position).re_acc==null)
		{
			Delete_Btn.setVisibility(View.GONE);
		}else if(mItems.get(position).re_acc.equals(selfacc))// 如果是自己的评论
		{
			Delete_Btn.setVisibility(View.VISIBLE);
			Delete_Btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					L.d("点击删除按钮: ");
					// The progress dialog shown here is closed by DelComNetData's callback on both
					// success and failure.
					mContext.showAshDialog("删除中，请稍候");
					DelComNetData(mItems.get(position).id,selfacc);
				}
			});
		}else
		{
			Delete_Btn.setVisibility(View.GONE);
		}
		String addhtml = "";
		// The @ mention is added only when the reply target's nick is non-empty; it is escaped
		// like the other user text.
		if(!"".equals(at_name))
			addhtml = "&nbsp@"+TextUtils.htmlEncode(String.valueOf(at_name));
		// The author is drawn bold in maincolor, followed by the optional @name, three
		// non-breaking spaces, and then the comment text in grey. The users' texts are escaped,
		// so they show as typed.
		String html = "<strong><font color=\""+mContext.getResources().getColor(R.color.maincolor)+"\">"+TextUtils.htmlEncode(author_name)+"</font></strong>"+addhtml+"&nbsp&nbsp&nbsp<font color=\"#505050\">"+TextUtils.htmlEncode(String.valueOf(mItems.get(position).re_text))+"</font>";
		Com_author.setText(Html.fromHtml(html));
		title.setText("");
		// likes is kept as a string; praise parses it and writes the new total back.
		CommNum.setText(""+mItems.get(position).likes);
		}
		return view;
	}
	// 评论投票: 1 赞同, -1 反对; 成功后改动显示的票数
	private void praise(final int position, final int vote)
	{
		// The item is taken when the vote is sent, so the callback changes that item even if the
		// list shifts meanwhile.
		final FigureCommentItem item = mItems.get(position);
		new AddPraiseRequest(new AjaxCallBack<AddPraiseModle>()
		{
			@Override
			public void onSuccess(AddPraiseModle t) {
				super.onSuccess(t);
				if(t==null)
				{
					mContext.showCustomToast("数据异常");
				}else if(t.status==1)
				{
					// The server's success only confirms the vote; the count is changed locally,
					// e.g. likes "4" with vote -1 becomes "3". likes must parse as an int.
					item.likes = "" + (Integer.parseInt(item.likes) + vote);
					notifyDataSetChanged();
				}else
				{
					mContext.showCustomToast(t.info);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mContext.showCustomToast("服务器异常 "+strMsg);
			}
		}, selfacc, mContext.getSelfData().getName(), "" + vote, item.id);
	}

	// 删除评论
	private void DelComNetData(final String cid,String userid)
	{
		new DeleteFigureComment(new AjaxCallBack<DeleteAttionModle>() 
		{
			@Override
			public void onSuccess(DeleteAttionModle t) {
				super.onSuccess(t);
				mContext.hideAshDialog();
				// On success the header's comment count is replaced with the server's nowcom and
				// the activity removes comment cid from its list; the toast shows the server's
				// message.
				if(t != null && t.status==1)
				{
					adData.com_count = t.nowcom;
					notifyDataSetChanged();// 动态绑定
					mContext.deletecom(cid);
					mContext.showCustomToast(t.info);
				}else
				{
					mContext.showCustomToast(t == null ? "数据异常" : t.info);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mContext.hideAshDialog();
				mContext.showCustomToast(strMsg);
			}
		}, cid, userid);
	}
	
	/**
	 * One shared callback for all favourite requests; it always closes the progress dialog opened
	 * by RequestFavData before reading the result.
	 */
	private AjaxCallBack<ModifyFavoriteModle> ajaxCallBack = new AjaxCallBack<ModifyFavoriteModle>(){
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mContext.hideAshDialog();
			mContext.showCustomToast("服务器异常 "+strMsg);
			super.onFailure(t, errorNo, strMsg);
		}
		@Override
		public void onSuccess(ModifyFavoriteModle t) {
			mContext.hideAshDialog();
			if(t==null)
				mContext.showCustomToast("数据异常");
			else
			{
				if(t.status == 1)
				{// 成功
					// Both branches take the server's nowfav as the count; only fav_me differs,
					// set to 1 when favme is 1 and to 0 otherwise.
					if(t.favme == 1)
					{
						adData.fav_me = 1;
						adData.fav_count = t.nowfav;
					}else
					{
						adData.fav_count = t.nowfav;
						adData.fav_me = 0;
					}
					notifyDataSetChanged();
					mContext.showCustomToast(t.info);
				}else
				{
					mContext.showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
			
		}
	};
	// 标记收藏
	private void RequestFavData(String dataid)
	{
		// Without a connection no request is made and the star lit by the click stays lit until
		// the header redraws.
		if(!btAPP.isConn())
		{
			mContext.showCustomToast("网络异常，请稍候再试");
		}else
		{
			// The account is read again from preferences here, not taken from selfacc.
			String useracc = PreVals.getString(mContext, "account", "");
			AjaxParams postParams = new AjaxParams();
			// dtype "1" is sent together with the post id and user account.
			postParams.put("dtype", "1");
			postParams.put("dataid", dataid);
			postParams.put("userid", useracc);
			// 弹出等待动画
			mContext.showAshDialog("加入收藏中..请稍候...");
			new ModifyFavoriteRequest(ajaxCallBack,postParams);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		L.d("显示ID"+position);
		View adView;
		if(position==0)
		{
			// Only the header reuses convertView; comment rows below are inflated fresh each time,
			// so a recycled header view never ends up as a comment row.
			convertView = convertView==null?mContext.getLayoutInflater().inflate(R.layout.figure_item_2, null):convertView;
			adView = getAdView(position,convertView,parent);
		}else
		{
			final int pos = position - 1;
			L.e("评论者"+mItems.get(pos).re_nick);
			// A comment whose re_nick is "nothing" is the marker for an empty comment list and
			// gets the placeholder layout; re_nick must not be null here.
			if(mItems.get(pos).re_nick.equals("nothing"))
			{
				convertView = mContext.getLayoutInflater().inflate(R.layout.figure_no_com, null);
				adView = getNullView(pos,convertView,parent);
			}else
			{
				convertView = mContext.getLayoutInflater().inflate(R.layout.activity_figure_comment_item, null);
				adView = getNoAdView(pos,convertView,parent);
			}
		}
		return adView;
	}

	@Override
	public void onClick(View v) {
		// Copies the header post into FigureItem before acting, so the card opened below uses the
		// current adData.
		int id = (Integer)v.getTag();
		FigureItem.auther_acc = adData.auther_acc;
		FigureItem.auther_avatar = adData.auther_avatar;
		FigureItem.id = adData.id;
		FigureItem.auther = adData.auther;
		FigureItem.cat_text = adData.cat_text;
		FigureItem.create_time = adData.create_time;
		FigureItem.content = adData.content;
		FigureItem.pic = adData.pic;
		FigureItem.pic_height = adData.pic_height;
		FigureItem.vote_count = adData.vote_count;
		FigureItem.com_count = adData.com_count;
		FigureItem.fav_count = adData.fav_count;
		switch (v.getId()) {	
		case R.id.figure_auther_btn:
		{
			L.e("点击头像");
			Intent intent = new Intent(mContext, FigureDetailsActivity.class);
			// The author's account is reduced with XMPPUtil.parseJidAndServer to look up the
			// roster subscription state, which is passed to the card screen.
			int nowsub = mContext.getRosterSubscribe(XMPPUtil.parseJidAndServer(FigureItem.auther_acc));
			mContext.startVcardActivity(mContext,FigureItem.auther_acc,FigureItem.auther,"","未知",FigureItem.auther_avatar,"","0","","","",nowsub);// 进入名片页面
		}
		break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		// The tag cast throws if a view without an Integer tag is wired to this listener.
		@SuppressWarnings("unused")
		int id = (Integer)v.getTag();
		switch (v.getId()) {
		case R.id.figure_auther_btn:
			// Highlights the author area while it is pressed and clears it on release; returning
			// false lets the click reach onClick.
			if(arg1.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundColor(mContext.getResources().getColor(R.color.wxcolor));
			}
			else if(arg1.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundColor(mContext.getResources().getColor(io.vov.vitamio.R.color.transparent));
			}
			break;
		default:
			break;
		}
		return false;
	}
	 /**
	  * Pager adapter over the post's image URLs; each page is a fresh layout holding one image and
	  * a loading spinner.
	  */
	 private class ImageAdapter extends PagerAdapter {

		    private List<String> images_url;
		    private LayoutInflater inflater;


		    ImageAdapter(List<String> pathes)
		    {
		    	images_url = pathes;
		        inflater = LayoutInflater.from(mContext);
		    }

		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
		        // Removes the page view that instantiateItem returned, so the pager keeps only the
		        // pages it holds.
		        container.removeView((View) object);
		    }

		    @Override
		    public int getCount() {
		        return images_url.size();
		    }

		    @Override
		    public Object instantiateItem(ViewGroup view, int position) {
		        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
		        assert imageLayout != null;
		        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		        // FIT_XY stretches each image to the pager height getMax chose.
		        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		        final String temp_url = images_url.get(position);
		        imageLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						L.e("点击图片");
					}
		        });
		        // The page is added to the container before loading starts, so the spinner is
		        // visible during the download.
		        view.addView(imageLayout, 0);
		        ImageLoader.getInstance().displayImage(temp_url, imageView,new ImageLoadingListener() {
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
		            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                spinner.setVisibility(View.GONE);
		            }

		            @Override
		            public void onLoadingCancelled(String imageUri, View view) {
		            	ImageLoader.getInstance().clearDiscCache();
		                ImageLoader.getInstance().clearMemoryCache();
		                ImageLoader.getInstance().displayImage(temp_url, imageView);
		            }
		        });

		        return imageLayout;
		    }

		    @Override
		    public boolean isViewFromObject(View view, Object object) {
		        // Pages are matched by identity with the layout instantiateItem returned.
		        return view.equals(object);
		    }

		    @Override
		    public void restoreState(Parcelable state, ClassLoader loader) {
		    }

		    @Override
		    public Parcelable saveState() {
		        // Nothing is saved, so the pager does not restore its page on its own.
		        return null;
		    }
	 }
}
