/*
 * Renders the category rows built by FigureCatActivity in two layouts, a header row and a category
 * row with picture and subscription button, and handles both row actions. Tapping a category row
 * sets the activity's OK result with its id, tab and title, then finishes it. Tapping the
 * subscription button sends a change request. The shared callback writes the returned flag into
 * that row's map and redraws the list. Row layout, title, picture and listeners all come from the
 * string keys in each map.
 */
package com.selrelio.figure.catselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.ModifyCatSubModle;
import com.galnovik.allnetrequst.ModifyCatSubRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.selrelio.util.L;

import java.util.List;
import java.util.Map;

public class FigureCatListAdapter extends BaseAdapter {

	private List<Map<String, String>> listData;
	private List<Map<String, String>> splitData;
	private LayoutInflater inflater = null;
	private FigureCatActivity mContent;
	
	private XXApp btAPP;
	/**
	 * Position of the last row whose subscription was requested. If a second request starts before
	 * the first returns, both results land on the second row.
	 */
	private int temppos;

	/**
	 * Pictures load after a 300 ms delay and fade in over 500 ms. They are decoded as RGB_565 and
	 * kept only in the disk cache. An empty URI shows the broken-image drawable.
	 */
	private DisplayImageOptions config = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.break_image)
	.showImageOnFail(R.color.trans)
	.cacheInMemory(false)
	.cacheOnDisc(false)
	.cacheOnDisk(true)
	.delayBeforeLoading(300)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.resetViewBeforeLoading(false)
	.displayer(new FadeInBitmapDisplayer(500))
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();


	/**
	 * Keeps the lists by reference, so row maps changed by the subscription callback are the same
	 * objects the activity holds.
	 */
	public FigureCatListAdapter(FigureCatActivity mContent, List<Map<String, String>> listData, List<Map<String, String>> splitData) {
		this.mContent = mContent;
		btAPP = XXApp.getInstance();
		inflater = (LayoutInflater) mContent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listData = listData;
		this.splitData = splitData; 
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two item_tag values, so ListView only recycles a header view into a header
		// row and a category view into a category row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 为分类条目，1 为分组标题
		return Integer.parseInt(listData.get(position).get("item_tag"));
	}

	@Override
	public boolean isEnabled(int position) {
		// Compares by map equality: a row is disabled whenever an equal map is present in
		// splitData.
		if (splitData.contains(listData.get(position))){
			return false;
		}else{
			return super.isEnabled(position);
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		String temp_tag = listData.get(position).get("item_tag");
		final int temp_type = Integer.parseInt(temp_tag);

		// A recycled view always has the same type as this row, because getItemViewType keys on
		// item_tag, so its holder has the fields this row needs.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (temp_type) {
			case 0:
				convertView = inflater.inflate(R.layout.activity_figure_cat_item, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.comment_author);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.figure_cat_images); 
				viewHolder.timeline_layout = (LinearLayout) convertView.findViewById(R.id.timeline_layout); 
				viewHolder.sub_button = (LinearLayout) convertView.findViewById(R.id.figure_comment_down_btn); 
				viewHolder.sub_image = (ImageView) convertView.findViewById(R.id.figure_comment_down_image); 
				break;
			case 1:
				convertView = inflater.inflate(R.layout.activity_figure_cat_tag, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.figure_cat_name);
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String nowtitle = listData.get(position).get("item_title");
		if (nowtitle!=null)
			viewHolder.textView.setText(nowtitle);
		
		// Only category rows carry cat_sub, so this branch runs only for holders that have the
		// subscription views.
		String now_sub = listData.get(position).get("cat_sub");
		if (now_sub!=null)
		{
			// A flag of "1" shows one icon and any other value the default icon.
			if (now_sub.equals("1"))
				viewHolder.sub_image.setImageResource(R.drawable.ic_categories_list_not_subscribed);
			else
				viewHolder.sub_image.setImageResource(R.drawable.figure_cat_sub_default);
			// Set again on each bind so a recycled view requests the change for its current
			// position.
			if (viewHolder.sub_button!=null)
				viewHolder.sub_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String catid = listData.get(position).get("item_id");
						RequestNetData(catid, position);
					}
				});
		}

		String item_title = listData.get(position).get("item_title");                                                          
		if (item_title!=null)                                                                                                         
			viewHolder.textView.setText(item_title);                                                                              
		                                                                                                                                  
		final String typeid = listData.get(position).get("item_id");                                                                  
		                                                                                                                                  
		String temp_url = listData.get(position).get("item_pic");                                                             
		if (temp_url!=null)
		{
			if (!temp_url.contains("http"))
				temp_url = "FILE:///"+temp_url;
			else
				temp_url = listData.get(position).get("item_pic");
			if (viewHolder.imageView!=null){
				// Blanks the recycled picture first so the previous row's image is not shown
				// during the load delay.
				viewHolder.imageView.setImageResource(R.drawable.trans);
				ImageLoader.getInstance().displayImage(temp_url, viewHolder.imageView, config);
			}
		}
		// Rebound on every getView so the listener refers to this position. The caller receives
		// the row's id, the current tab and the title. Group headers have no id and are not picked.
		if (temp_type == 0)
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				L.e("选择的分类 = "+typeid);
				Intent intent = new Intent();
				intent.putExtra("nowCattype", typeid);
				intent.putExtra("nowgenus", mContent.getnowgenus());
				intent.putExtra("nowgenustext", listData.get(position).get("item_title"));
				mContent.setResult(Activity.RESULT_OK, intent);
				mContent.finish();
			}
		} );
		return convertView;
	}
	
	private static class ViewHolder {
		TextView textView;
		ImageView imageView;
		ImageView sub_image;
		LinearLayout timeline_layout;
		LinearLayout sub_button;
	}
	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids; rows have no stable ids.
		return position;
	}

	/**
	 * Without a connection it only shows a toast. Otherwise it records the row and reads the
	 * account saved in preferences ("" if none). It then shows a progress dialog that the callback
	 * hides on both success and failure.
	 */
	private void RequestNetData(String type, int position){
		if (!btAPP.isConn()) {
			mContent.showCustomToast("网络不给力");
		} else {
			temppos = position;
			String useracc = PreVals.getString(mContent, "account", "");
			mContent.showAshDialog("变更订阅中..请稍候...");
			new ModifyCatSubRequest(ajaxCallBack, useracc, type);
		}
	}
	/**
	 * A null model only shows a toast. Status 1 stores nowsub in the remembered row and redraws
	 * the list. Any other status only shows the server's info text.
	 */
	private AjaxCallBack<ModifyCatSubModle> ajaxCallBack = new AjaxCallBack<ModifyCatSubModle>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mContent.hideAshDialog();
			mContent.showCustomToast("服务器异常 " + strMsg);
			super.onFailure(t, errorNo, strMsg);
		}
		@Override
		public void onSuccess(ModifyCatSubModle t) {
			mContent.hideAshDialog();
			if (t == null) {
				mContent.showCustomToast("数据异常");
			} else {
				if (t.status==1){
					if (t.nowsub.equals("1")){
						Map<String, String> mp = listData.get(temppos);
						mp.put("cat_sub", t.nowsub);
						listData.set(temppos, mp);
					}
					else
					{
						Map<String, String> mp = listData.get(temppos);
						mp.put("cat_sub", t.nowsub);
						listData.set(temppos, mp);
					}
					// Runs getView again so the row's icon reflects the new flag.
					notifyDataSetChanged();
					mContent.showCustomToast(t.info);
				}else{
					mContent.showCustomToast(t.info);
				}
				super.onSuccess(t);
			}
		}
	};
}
