/*
 * Binds FigureBBSCatItem rows from the inherited mItems list into recycled activity_bbs_cats_item
 * views held in a ViewHolder. Each row gets a title, a post count, a description run through
 * XMPPUtil's spannable conversion, a last-reply time and an optional logo. Tapping the logo opens
 * FigureBBSThreadsActivity for that row. A separate delete path posts the account and a data id,
 * remembers the id in now_dataid, and on status 1 deletes the matching figureid rows from
 * FavoritesProvider.
 */
package com.selrelio.figure.medstats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.DeleteFigureDataModle;
import com.galnovik.allnetrequst.DeleteFigureDataRequest;
import com.galnovik.base.BtBaseAdapter;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.TimeUtil;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;

public class FigureBBSCatsAdapter extends BtBaseAdapter<FigureBBSCatItem> implements View.OnClickListener,View.OnTouchListener {

	/**
	 * Static, so each new adapter overwrites the activity seen by every instance.
	 */
	private static FigureBBSCatsActivity mContent;
	private LayoutInflater inflater = null;

	private List<String> pathesList = new ArrayList<String>();

	/**
	 * Builds rounded display options (radius 90, RGB_565, no memory or disc cache) with the same
	 * fallback drawable for empty and failed URIs.
	 */
	private DisplayImageOptions config = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_head_dad_rounded)
			.showImageOnFail(R.drawable.image_head_dad_rounded).cacheInMemory(false).cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(90))
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	private XXApp btAPP;

	public FigureBBSCatsAdapter(FigureBBSCatsActivity context) {
		super(context);
		mContent = context;
		inflater = (LayoutInflater) mContent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		btAPP = XXApp.getInstance();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {

		// Every row reports the same view type, so any recycled view fits any position.
		return 1;
	}

	public void setItem(int location, FigureBBSCatItem object) {
		mItems.set(location, object);
	}

	@Override
	public FigureBBSCatItem getItem(int position) {

		return mItems.get(position);
	}

	/**
	 * The thread list receives the section id under the "nowcats" extra and its title under
	 * "nowtitle".
	 */
	public void startBBSThreadActivity(final int position){
		// Reads id and title from mItems at call time, so position must still be in range when the
		// logo is clicked.
		Intent intent = new Intent(mContent,FigureBBSThreadsActivity.class);
		intent.putExtra("nowcats", mItems.get(position).id);
		intent.putExtra("nowtitle", mItems.get(position).title);
		mContent.startActivity(intent);
		
	}

	/**
	 * Remembers the id being deleted so the success callback can remove the local favorites rows;
	 * a second request before the first answers overwrites it.
	 */
	private String now_dataid;
	private void RequestDelData(String dataid ) {
		if (!btAPP.isConn()) {// 检测网络
			mContent.showCustomToast("网络异常，请稍后再试");
		} else {

			String useracc = PreVals.getString(mContent, "account", "");
			AjaxParams postParams = new AjaxParams(); // 请求参数类
			postParams.put("useracc", useracc);
			postParams.put("dataid", dataid);
			now_dataid = dataid;
			
			mContent.showAshDialog("请求提交中..请稍候...");
			// The progress dialog shown above is hidden in both callbacks, and the success
			// callback also hides it when the response is null.
			new DeleteFigureDataRequest(codeajaxCallBack, postParams);
		}

	}
	
	private AjaxCallBack<DeleteFigureDataModle> codeajaxCallBack = new AjaxCallBack<DeleteFigureDataModle>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {

			mContent.hideAshDialog();												//隐藏对话框
			mContent.showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onSuccess(DeleteFigureDataModle t) {
			
			mContent.hideAshDialog();
			if (t == null) {
				mContent.showCustomToast("数据错误");
			} else {
				L.e("返回删除信息" + t.status);
				
				// Only status 1 removes the local rows, matching figureid against now_dataid; any
				// other status only shows the server's info text.
				if (t.status == 1) //如果删除成功  
				{
					 mContent.showCustomToast(t.info);
					 //删除当前数据
					 mContent.getContentResolver().delete(FavoritesProvider.CONTENT_URI, "figureid = ?", new String[] { now_dataid });
				} else
					mContent.showCustomToast(t.info); 
			    
				super.onSuccess(t);  
			}
		}
	};
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		// A new row inflates its views once and stores them in the tag; a recycled row reads them
		// back from the tag instead of calling findViewById again.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_bbs_cats_item, null);
			mViewHolder.TitleView = (TextView) convertView.findViewById(R.id.cat_title);
			mViewHolder.threadNumView = (TextView) convertView.findViewById(R.id.cat_thread_num);
			mViewHolder.lastUpdateView = (TextView) convertView.findViewById(R.id.cat_last_update);
			
			mViewHolder.descriptionView = (TextView) convertView.findViewById(R.id.cat_description);
			mViewHolder.catlogoView = (ImageView) convertView.findViewById(R.id.cat_logo);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		
		String Fnick ;
		String desText;
		String logoUrl;
		String threadSum;
		
		Fnick = mItems.get(position).title;
		// A null title skips setText, so a recycled row keeps its earlier title; an empty title
		// shows the placeholder text.
		if (Fnick != null) {
			if (mItems.get(position).title != null && !mItems.get(position).title.equals(""))
				mViewHolder.TitleView.setText(mItems.get(position).title);
			else
				mViewHolder.TitleView.setText("无标题");
		}

		desText = mItems.get(position).description;
		logoUrl = mItems.get(position).logo;
		
		// String concatenation always yields a non-null value, e.g. 0 becomes "0", so the check
		// before the post count passes every time.
		threadSum = mItems.get(position).post_count + "";
		
		// A null logo or "none" clears the image and click listener a recycled row may still hold.
		if(logoUrl != null && !logoUrl.equals("none") )		
		{	
			
			L.d("LOGO地址 = " + logoUrl);
			
			// -- 仅在Logo不为空的情况下加载
            if(logoUrl != null && !logoUrl.equals("none"))
            {
                // Values without "http" in them are loaded with first argument 5, and values
                // containing it with 1.
                if(!logoUrl.contains("http"))
                    new AshImgLoader(mContext).loadBitmapByPath(5, logoUrl, mViewHolder.catlogoView ,null);
                else
                    new AshImgLoader(mContext).loadBitmapByPath(1, logoUrl, mViewHolder.catlogoView , null);
            }
            
            // The listener captures this call's position, and a recycled row gets a new listener
            // each time it binds a logo.
            mViewHolder.catlogoView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				L.d("点击查看帖子列表 " + mItems.get(position).id);
    				startBBSThreadActivity(position);
    			}
    		});
		} else {
			mViewHolder.catlogoView.setImageDrawable(null);
			mViewHolder.catlogoView.setOnClickListener(null);
		}
		 
		// A null description skips setText, leaving a recycled row's earlier text.
		if(desText != null )   //使用Xmpp的表情解析方法 
		mViewHolder.descriptionView.setText(XMPPUtil.convertNormalStringToSpannableString(mContext,desText,true));
		if(threadSum != null)
		mViewHolder.threadNumView.setText("贴子数：" +threadSum);
		
		// Converts seconds to milliseconds, e.g. "120" becomes 120000; an empty or non-numeric
		// value makes parseLong throw.
		long dateMillis = Long.parseLong(mItems.get(position).last_reply_time) * 1000;
		String dateStr = TimeUtil.getChatTime(dateMillis);
		mViewHolder.lastUpdateView.setText("更新：" +dateStr);
		
		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so any touch passed here is left unconsumed.
		return false;
	}
	@Override
	public void onClick(View view) {
	}

	/**
	 * Caches the row's five child views so that binding a row avoids repeated lookups.
	 */
	private static class ViewHolder {
		
		TextView TitleView;								//标题
		
		TextView threadNumView;							//帖子数
		
		TextView lastUpdateView;
		
		TextView descriptionView;						//描述
		
		ImageView catlogoView;								//图片LOGO

	}

}
