/*
 * Turns FigureBBSThreadsItem entries into thread rows, reusing row views through ViewHolder and
 * filling in nick, title, content, counts, update time, thread thumbnail and author avatar. Images
 * go through AshImgLoader with mode 5 for paths lacking "http" and mode 1 otherwise. A delete flow
 * is also held here: RequestDelData posts the account and item id and remembers the id in
 * now_dataid. On status 1 the callback deletes rows with that figureid from FavoritesProvider.
 * Toasts, dialogs and the content resolver all go through the static mContent activity.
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
import android.widget.RelativeLayout;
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

/**
 * 帖子列表的adapter
 */
public class FigureBBSThreadsAdapter extends BtBaseAdapter<FigureBBSThreadsItem> implements View.OnClickListener, View.OnTouchListener {
	private LayoutInflater inflater = null;
	/**
	 * Static, so every adapter instance shares it and each constructor overwrites it with its own
	 * activity; the delete callback uses whichever activity was set last.
	 */
	private static FigureBBSThreadsActivity mContent;
	private List<String> pathesList = new ArrayList<String>();
	private DisplayImageOptions config = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_head_dad_rounded).showImageOnFail(R.drawable.image_head_dad_rounded)
			.cacheInMemory(false).cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(90)).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	private XXApp btAPP;
	/**
	 * Set by RequestDelData just before the request so the success callback knows which local row
	 * to remove; only one pending delete is tracked at a time.
	 */
	private String now_dataid;// 当前删除ID
	// 删除请求回调
	private AjaxCallBack<DeleteFigureDataModle> codeajaxCallBack = new AjaxCallBack<DeleteFigureDataModle>() {
		// 返回错误信息
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mContent.hideAshDialog();
			mContent.showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}

		// 返回具体数据
		public void onSuccess(DeleteFigureDataModle t) {
			mContent.hideAshDialog();
			// A null model shows a generic error and skips the base callback.
			if (t == null) {
				mContent.showCustomToast("数据错误");
			} else {
				L.e("返回删除信息" + t.status);
				if (t.status == 1) {/* 删除成功 */
					mContent.showCustomToast(t.info);
					// Only a status of 1 removes the local row, matched on the figureid column
					// with the id saved in now_dataid; other statuses just show the server's info
					// text.
					mContent.getContentResolver().delete(FavoritesProvider.CONTENT_URI,// 删除一条数据
							"figureid = ?", new String[] { now_dataid });
				} else {
					mContent.showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}
	};

	/**
	 * The activity is needed both for the inflater and for the toast and dialog helpers the
	 * callbacks call.
	 */
	public FigureBBSThreadsAdapter(FigureBBSThreadsActivity context) {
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
		// Every row reports the same view type, matching the single layout inflated in getView.
		return 1;
	}

	public void setItem(int position, FigureBBSThreadsItem item) {
		mItems.set(position, item);
	}

	public FigureBBSThreadsItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Opens another thread list, passing this item's id under "cat_id".
	 */
	public void startBBSThreadActivity(int position) {
		Intent intent = new Intent(mContent, FigureBBSThreadsActivity.class);
		intent.putExtra("cat_id", mItems.get(position).id);
		mContent.startActivity(intent);
	}

	private void RequestDelData(String dataid) {// 删除数据
		// Without a connection nothing is sent and now_dataid keeps its previous value.
		if (!btAPP.isConn()) {
			mContent.showCustomToast("网络异常，请稍后再试");
		} else {
			String useracc = PreVals.getString(mContent, "account", "");
			AjaxParams postParams = new AjaxParams();
			postParams.put("useracc", useracc);
			postParams.put("dataid", dataid);
			now_dataid = dataid;
			mContent.showAshDialog("请求提交中..请稍候...");
			new DeleteFigureDataRequest(codeajaxCallBack, postParams);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated and its child views looked up once, then the holder is stored as
		// the tag so recycled rows skip findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_bbs_threads_item, null);
			// 更新展示
			mViewHolder.TitleView = (TextView) convertView.findViewById(R.id.thread_title);
			mViewHolder.autherNickView = (TextView) convertView.findViewById(R.id.auther_nick);
			mViewHolder.comNumView = (TextView) convertView.findViewById(R.id.thread_reply_num);
			mViewHolder.readNumView = (TextView) convertView.findViewById(R.id.thread_read_num);
			mViewHolder.lastUpdateView = (TextView) convertView.findViewById(R.id.cat_last_update);
			mViewHolder.contentView = (TextView) convertView.findViewById(R.id.thread_content);
			mViewHolder.threadlogoView = (ImageView) convertView.findViewById(R.id.thread_logo);
			mViewHolder.autherAvatarView = (ImageView) convertView.findViewById(R.id.auther_avatar);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		L.e("缩略图地址 =" + mItems.get(position).review);
		String Fnick = mItems.get(position).auther_nick;
		// A null or empty nick shows 匿名.
		if (Fnick != null) {
			if (mItems.get(position).auther_nick != null && !mItems.get(position).auther_nick.equals("")) {
				mViewHolder.autherNickView.setText(Fnick);
			} else {
				mViewHolder.autherNickView.setText("匿名");
			}
		} else {
			mViewHolder.autherNickView.setText("匿名");
		}
		String desTitle = mItems.get(position).title;
		String desText = mItems.get(position).content;
		String logoUrl = mItems.get(position).review;
		String aPicUrl = mItems.get(position).auther_pic;
		String readNum = "" + mItems.get(position).view_count, replyNum = "" + mItems.get(position).reply_count;// 阅读数
		// A null URL or the literal "none" means no thumbnail; the image is cleared so a recycled
		// row does not keep an old picture.
		if (logoUrl != null && !logoUrl.equals("none")) {
			L.d("LOGO地址 = " + logoUrl);
			if (logoUrl != null && !logoUrl.equals("none")) {
				if (logoUrl.contains("http") == false) {
					new AshImgLoader(mContext).loadBitmapByPath(5, logoUrl, mViewHolder.threadlogoView, null);
				} else {
					new AshImgLoader(mContext).loadBitmapByPath(1, logoUrl, mViewHolder.threadlogoView, null);
				}
			}
			mViewHolder.threadlogoView.setOnClickListener(new View.OnClickListener() {// 缩略图事件
						@Override
						public void onClick(View view) {
							L.d("点击查看帖子列表 ");
						}
					});
		} else {
			mViewHolder.threadlogoView.setImageDrawable(null);
		}
		if (aPicUrl != null && !aPicUrl.equals("none")) {
			L.d("LOGO地址 = " + aPicUrl);
			if (aPicUrl != null && !aPicUrl.equals("none")) {
				if (aPicUrl.contains("http") == false) {
					new AshImgLoader(mContext).loadBitmapByPath(5, aPicUrl, mViewHolder.autherAvatarView, null);
				} else {
					new AshImgLoader(mContext).loadBitmapByPath(1, aPicUrl, mViewHolder.autherAvatarView, null);
				}
			}
			mViewHolder.autherAvatarView.setOnClickListener(new View.OnClickListener() {// 头像事件
						@Override
						public void onClick(View view) {
							L.d("点击查看帖子列表 ");
						}
					});
		} else {
			// A missing avatar falls back to the default rounded head drawable rather than being
			// cleared.
			mViewHolder.autherAvatarView.setImageResource(R.drawable.image_head_dad_rounded);
		}

		// Title and content are converted to spannable text before display; a null field leaves
		// the recycled view's previous text in place.
		if (desTitle != null) {
			mViewHolder.TitleView.setText(XMPPUtil.convertNormalStringToSpannableString(mContext, desTitle, true));
		}
		if (desText != null) {
			mViewHolder.contentView.setText(XMPPUtil.convertNormalStringToSpannableString(mContext, desText, true));
		}
		if (replyNum != null) {
			mViewHolder.comNumView.setText("" + replyNum);
		}
		if (readNum != null) {
			mViewHolder.readNumView.setText("" + readNum);
		}

		// last_reply_time holds seconds, multiplied by 1000 for TimeUtil, so "90" becomes 90000
		// ms. The field must be numeric, since parseLong throws on anything else.
		long dateMilliseconds = Long.parseLong(mItems.get(position).last_reply_time) * 1000;
		String date = TimeUtil.getChatTime(dateMilliseconds);
		mViewHolder.lastUpdateView.setText("更新：" + date);
		return convertView;
	}

	private static class ViewHolder {
		TextView lastUpdateView;
		TextView TitleView;
		TextView autherNickView;
		TextView comNumView;
		TextView contentView;
		TextView readNumView;
		ImageView autherAvatarView;
		ImageView threadlogoView;
		RelativeLayout threadlogoLayout;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
