/*
 * Binds notice items to rows that show sender name, avatar, message text, an optional image and a
 * formatted time. Tapping an avatar opens the sender's card through the activity, except for the
 * admin account. Tapping the image opens FigureDetailsActivity with the item's fields. A delete
 * path sends the data id to the server, keeps it in now_dataid, and on status 1 removes the
 * matching favorites rows, using the activity for toasts, dialogs and the content resolver.
 */
package com.selrelio.figure.notice;

import android.annotation.SuppressLint;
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
import com.selrelio.figure.figuredetails.FigureDetailsActivity;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.TimeUtil;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例通知Adapter
 */
public class FigureNoticeAdapter extends BtBaseAdapter<FigureNoticeItem>
		implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Static, so every adapter instance shares it, and it holds whichever activity constructed an
	 * adapter last.
	 */
	private static FigureNoticeActivity mContent;
	private LayoutInflater inflater = null;
	private XXApp btAPP;
	/**
	 * Set before the delete request is sent, so the success callback knows which figureid rows to
	 * remove.
	 */
	private String now_dataid; // 当前删除的病例数据ID

	private List<String> pathesList = new ArrayList<String>();
	private DisplayImageOptions config = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.image_head_dad_rounded)
			.showImageOnFail(R.drawable.image_head_dad_rounded)
			.cacheInMemory(false).cacheOnDisc(false)
			.displayer(new RoundedBitmapDisplayer(90))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	/**
	 * Replaces the item in place without notifying the list; callers must notify for the row to
	 * redraw.
	 */
	public void setItem(int position, FigureNoticeItem item) {
		mItems.set(position, item);
	}

	@Override
	public FigureNoticeItem getItem(int position) {
		return mItems.get(position);
	}

	public FigureNoticeAdapter(FigureNoticeActivity context) {
		super(context);
		mContent = context;
		inflater = (LayoutInflater) mContent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		btAPP = XXApp.getInstance();
	}

	private static class ViewHolder {
		TextView jidView;// 病例通知人
		TextView dataView; // 病例通知时间
		TextView msgView;// 病例通知内容
		ImageView AvatarView;// 用于显示用户头像
		ImageView favimages;
		RelativeLayout favLayout;
	}

	public void startFigureDetailsActivity(int position) {
		// Copies the item's case fields into extras; request code 17 is what the activity's result
		// handler receives. The position must be within mItems.
		Intent intent = new Intent(mContent, FigureDetailsActivity.class);
		intent.putExtra("figureid", mItems.get(position).id);
		intent.putExtra("autheracc", mItems.get(position).auther_acc);
		intent.putExtra("cat_text", mItems.get(position).cat_text);
		intent.putExtra("content", mItems.get(position).content);
		intent.putExtra("fav_me", mItems.get(position).fav_me);
		intent.putExtra("pic", mItems.get(position).pic);
		intent.putExtra("pic_height", mItems.get(position).pic_height);
		mContent.startActivityForResult(intent, 17);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Request Del Data
	 */
	private void RequestDelData(String dataid) {
		// Offline, only a toast is shown and no request is made.
		if (!btAPP.isConn()) {
			mContent.showCustomToast("网络异常，请稍后再试");
		} else {
			String useracc = PreVals.getString(mContent, "account", "");
			AjaxParams postParams = new AjaxParams();
			postParams.put("useracc", useracc);
			postParams.put("dataid", dataid);
			// Overwritten on each call, so overlapping deletes would all remove the last id.
			now_dataid = dataid;
			mContent.showAshDialog("请求提交中..请稍候...");
			new DeleteFigureDataRequest(codeajaxCallBack, postParams);
		}

	}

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
				L.e("返回删除信息" + t.status);
				// Only status 1 clears local favorites rows for now_dataid; any other status just
				// shows the server's info text.
				if (t.status == 1) {
					mContent.showCustomToast(t.info);
					mContent.getContentResolver()// 清除数据库
							.delete(FavoritesProvider.CONTENT_URI,
									   "figureid = ?",
									   new String[] { now_dataid });
				} else {
					mContent.showCustomToast(t.info);
				}
				super.onSuccess(t);

			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Views are inflated once and their children cached in a ViewHolder tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_favorites_chat_item, null);
			mViewHolder.jidView = (TextView) convertView
					.findViewById(R.id.favorites_item_name);
			mViewHolder.favLayout = (RelativeLayout) convertView
					.findViewById(R.id.front);
			mViewHolder.dataView = (TextView) convertView
					.findViewById(R.id.favorites_item_time);
			mViewHolder.AvatarView = (ImageView) convertView
					.findViewById(R.id.icon);
			mViewHolder.msgView = (TextView) convertView
					.findViewById(R.id.favorites_item_msg);
			mViewHolder.favimages = (ImageView) convertView
					.findViewById(R.id.favorites_icon);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		String Fnick = mItems.get(position).fnick;
		// An empty fnick shows a fixed admin label. A null fnick leaves the name text as it was on
		// the recycled row.
		if (Fnick != null) {
			if (mItems.get(position).fnick == null
					|| mItems.get(position).fnick.equals("")) {
				mViewHolder.jidView.setText("医酷管理员");
			} else {
				mViewHolder.jidView.setText(mItems.get(position).fnick);
			}

		}

		String AvaUrl = mItems.get(position).fuicon;// 头像地址
		String favimages_url = mItems.get(position).revpic; // 相关的图片地址
		String message = mItems.get(position).ntext;
		// 取 "<@>" 分隔后的正文部分
		String[] tempmsg = message.split("<@>");
		if (tempmsg.length > 1) {
			message = tempmsg[1];
		}
		// "none" or null means no avatar. Both branches reset the click listener, because recycled
		// rows would otherwise keep an earlier row's handler.
		if (AvaUrl != null && !AvaUrl.equals("none")) {
			AshImgLoader mImgLoader = new AshImgLoader(mContext);
			mImgLoader.loadBitmapByPath(2, AvaUrl, mViewHolder.AvatarView, null);
			mViewHolder.AvatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Avatars of the admin account open nothing; other accounts pass their
					// subscription state to the card screen.
					if (!mItems.get(position).fuacc.equals("admin")) {
						int nowsub = mContent
								.getRosterSubscribe(XMPPUtil
										.parseJidAndServer(mItems.get(position).fuacc));
						mContent.startVcardActivity(mContent,
								mItems.get(position).fuacc,
								mItems.get(position).fnick, "", "未知",
								mItems.get(position).fuicon, "", "0", "", "", "", nowsub); // 提交头像昵称和账号过去
					}
				}
			});
		} else {
			mViewHolder.AvatarView.setImageResource(R.drawable.image_head_dad_rounded);
			mViewHolder.AvatarView.setOnClickListener(null);
		}
		// 判断发布的类型是否是图文类型
		int NotType=mItems.get(position).type;
		// Types 7, 8 and 9 show the image view beside the text; all other types hide it.
		if (NotType==7||NotType==9||NotType==8) { 
			mViewHolder.msgView.setVisibility(View.VISIBLE);
			mViewHolder.favimages.setVisibility(View.VISIBLE);
			if (favimages_url != null && !favimages_url.equals("none")) {
				if (favimages_url != null && !favimages_url.equals("none")) {
					// Paths without "http" are loaded in loader mode 5, and others in mode 1.
					if (!favimages_url.contains("http")) {
						AshImgLoader mImgLoader = new AshImgLoader(mContext);
						mImgLoader.loadBitmapByPath(5, favimages_url,
								mViewHolder.favimages, null);
					} else {
						AshImgLoader mImgLoader = new AshImgLoader(mContext);
						mImgLoader.loadBitmapByPath(1, favimages_url,
								mViewHolder.favimages, null);
					}
				}

				mViewHolder.favimages.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						L.d("点击查看病例详细内容 ");
						startFigureDetailsActivity(position);
					}
				});
			} else {
				// Clears the image and listener so a recycled row does not show or open the
				// previous row's case.
				mViewHolder.favimages.setImageDrawable(null);
				mViewHolder.favimages.setOnClickListener(null);
			}
			if (message != null) {
				mViewHolder.msgView.setText(XMPPUtil
						.convertNormalStringToSpannableString(mContext,
								message, true));
			}
		} else {// 不是图文消息就只显示文字内容
			mViewHolder.msgView.setVisibility(View.VISIBLE);
			mViewHolder.favimages.setVisibility(View.GONE);
			if (message != null) {
				mViewHolder.msgView.setText(XMPPUtil
						.convertNormalStringToSpannableString(mContext,
								message, true));
			}
		}
		// ntime holds seconds; for example "1500000000" becomes 1500000000000 ms. An empty or
		// non-numeric ntime throws NumberFormatException.
		long dateMilliseconds = Long.parseLong(mItems.get(position).ntime) * 1000;// 时间戳是10位的（秒）
		String date = TimeUtil.getChatTime(dateMilliseconds);
		mViewHolder.dataView.setText(date);
		return convertView;
	}

}
