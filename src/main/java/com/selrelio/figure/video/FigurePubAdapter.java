/*
 * Builds a list whose row 0 is a header showing one FigureDataListItem and whose other rows map to
 * the FigurePubItem entries held by the base adapter. getView picks the layout by position and
 * passes the view to getAdView or getNoAdView, which find child views through UtilViewHolder and
 * bind them. The header splits the record's comma-separated picture list into paths, shows them
 * through the inner ImageAdapter in a ChildViewPager, and sizes the pager from the tallest listed
 * height. setAdData must be called before the header is drawn for it to be filled, and the bound
 * views live in shared fields that each bind overwrites.
 */
package com.selrelio.figure.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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

import com.galnovik.base.BtBaseAdapter;
import com.galnovik.base.tools.UtilViewHolder;
import com.galnovik.physician.assistants.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrelio.figure.figurelist.ChildViewPager;
import com.selrelio.figure.figurelist.FigureDataListItem;
import com.selrelio.imageshow.PhotoActivity;
import com.selrelio.imageshow.PhotoTextView;
import com.selrelio.util.L;

import java.util.ArrayList;
import java.util.List;

public class FigurePubAdapter extends BtBaseAdapter<FigurePubItem> {
	
	private ImageAdapter Picadapter;
    /**
     * These view fields point at whichever row was bound last; getAdView and getNoAdView both
     * reassign title and CommNum, so none of them belongs to one row.
     */
    private ChildViewPager pager;
    private TextView title;
    private TextView CommNum,FavNum;
    private TextView Ftype,Fdate,fnick;
    private LinearLayout flayout;
    /**
     * Record shown in the header; while it is null, getAdView sets the click listeners but binds
     * no content.
     */
    private FigureDataListItem adData;
    private View adView;
    
    public FigurePubAdapter(FigurePublicActivity context) {
        super(context);
        Fcontext = context;
    }
    
    private FigurePublicActivity Fcontext;
    
    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle header and comment rows separately, so getView never
        // gets a convertView of the other layout.
        return 2;
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0, so three items give a count of four.
        return mItems.size() + 1;
    }
    
    public void setAdView(View view) {
    	adView= view;
    }
    
    public void setAdData(FigureDataListItem item) {
    	adData = item;
    }
    
    /**
     * Only adView is cleared; adData stays set and the header shows it again on the next bind.
     */
    public void clearAdData() {
    	adView = null;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
    
    /**
     * Parses each string as a decimal int and keeps the largest, so {"300","450","200"} gives 450.
     * A non-numeric entry throws NumberFormatException and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getMax(String[] arr) {  
        int max = Integer.parseInt(arr[0]);  
        for (int x = 1; x < arr.length; x++) {  
            if (Integer.parseInt(arr[x]) > max) {  
                max = Integer.parseInt(arr[x]);  
            }  
        }  
        return max;  
    }  
    /**
     * 广告
     * @param position
     * @param view
     * @param parent
     * @return
     */
    private View getAdView(int position, View view, ViewGroup parent) {
        pager = UtilViewHolder.get(view, R.id.viewpager);
        title = UtilViewHolder.get(view, R.id.figure_content);
        CommNum= UtilViewHolder.get(view,R.id.figure_item_comment_count);
        FavNum = UtilViewHolder.get(view,R.id.figure_item_forward_count);
        final PhotoTextView mPtvPage = UtilViewHolder.get(view,R.id.imagebrowser_ptv_page);
        Ftype = UtilViewHolder.get(view,R.id.figure_category);
        Fdate = UtilViewHolder.get(view,R.id.date);
        fnick = UtilViewHolder.get(view,R.id.figure_nick);
        final LinearLayout Figure_fav_btn = UtilViewHolder.get(view,R.id.Figure_favbtn);
        final CheckBox Figure_fav_cbox = UtilViewHolder.get(view,R.id.Figure_fav_cbox);
        final TextView Figure_fav_text = UtilViewHolder.get(view,R.id.Figure_fav_text);
        // Clicking the favourite area only swaps the star icon and text colour; nothing here
        // resets them.
        Figure_fav_btn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				L.d("点击收藏: ");
				Figure_fav_cbox.setBackgroundResource(R.drawable.star_full_l);
				Figure_fav_text.setTextColor(Fcontext.getResources().getColor(R.color.wxcolor));
			}
		});
        final LinearLayout Figure_com_btn = UtilViewHolder.get(view,R.id.Figure_com_btn);
        // The comment button is hidden in the header, so its checkbox and text are looked up but
        // never bound.
        Figure_com_btn.setVisibility(View.GONE);
		final CheckBox Figure_com_cbox = UtilViewHolder.get(view,R.id.Figure_com_cbox);
		final TextView Figure_com_text = UtilViewHolder.get(view,R.id.Figure_com_text);
		final LinearLayout Figure_remark_btn = UtilViewHolder.get(view,R.id.Figure_remarkbtn);
		final CheckBox Figure_remark_cbox = UtilViewHolder.get(view,R.id.Figure_remark_cbox);
	    final TextView Figure_remark_text = UtilViewHolder.get(view,R.id.Figure_remark_text);	
		Figure_remark_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击反馈: ");
				Figure_remark_cbox.setBackgroundResource(R.drawable.share2_l);	
			    Figure_remark_text.setTextColor(Fcontext.getResources().getColor(R.color.wxcolor));
			}
		});
		flayout = UtilViewHolder.get(view,R.id.catlayout);
		if (adData!=null) {
			L.d("图片地址"+adData.pic);
			String before=adData.pic;
			// Each comma-separated element becomes one page, so "a.jpg,b.jpg" yields two paths;
			// pathes is final because the listeners below capture it.
			String []temptxt = before.split(",");
			final ArrayList<String> pathes = new ArrayList<String>();
			if (temptxt.length>0) {
				for (int i = 0; i < temptxt.length; i++) {
					pathes.add(temptxt[i]);
				}
			}else {
				pathes.add(before);
			}
			// A single tap opens PhotoActivity with request code 10, the whole path list and start
			// index 0, whichever page is showing.
			pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				
				@Override
				public void onSingleTouchBefore() {
										
				}
				
				@Override
				public void onSingleTouchCancel() {
					
				}
				
				@Override
				public void onSingleTouch() {
					Intent intent = new Intent(mContext, PhotoActivity.class);
					intent.putExtra("nowkey", 0);
					intent.putStringArrayListExtra("pathes", pathes);
					mContext.startActivityForResult(intent,10);
					L.e("点击查看大图");			
				}
			});
			
			
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
				
				
				@Override
				public void onPageSelected(int idx) {  
					L.d("滚动");
					// Page labels are 1-based: selecting index 1 of two paths shows "2/2".
					mPtvPage.setText(new StringBuilder().append(idx + 1).append("/").append(pathes.size()).toString());					
				}  
				
				@Override  
				public void onPageScrollStateChanged(int arg0) {  
					
				}  
				
				@Override  
				public void onPageScrolled(int arg0, float arg1, int arg2) {  
				}  
			});
			// The largest pic_height entry becomes the pager height in pixels at full width, so
			// "300,450" gives a 450-pixel pager.
			int nowHeight = getMax(adData.pic_height.split(","));
			pager.setLayoutParams(new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,nowHeight));
			mPtvPage.setText("1" + "/" + pathes.size());
			Picadapter = new ImageAdapter(pathes);
			pager.setAdapter(Picadapter);
			if (!"".equals(adData.auther)) {
				fnick.setText(adData.auther);
			}else {
				fnick.setText("昵称");
			}
			// An empty category hides the category layout; the other branch leaves its visibility
			// unchanged.
			if (!"".equals(adData.cat_text)) {
				Ftype.setText(adData.cat_text);
			}else {
				Ftype.setText("");
				flayout.setVisibility(View.GONE);
		    }
			Fdate.setText(adData.create_time);
			title.setText(adData.content);
			CommNum.setText(""+adData.com_count);
			// Counts of zero or below are shown as "0".
			if (adData.fav_count>0) {
				FavNum.setText(""+adData.fav_count);
			}else {
				FavNum.setText("0");
			}
		}		
		return view;
      }
    
    /**
     *  Send按钮
     */
    private View getNullView(int position, View view, ViewGroup parent) {
        Button Reply_Btn = UtilViewHolder.get(view, R.id.Vcard_Send_Btn);
        Reply_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击回复按钮: ");
				
			}
		});
        return view;
    }
  
    
    /**
     * 评论条目：标题，投票，评论者
     * @param position
     * @param view
     * @param parent
     * @return
     */
    private View getNoAdView(int position, View view, ViewGroup parent) {
    	// Comment rows reuse the shared title and CommNum fields for their own views.
    	title = UtilViewHolder.get(view, R.id.figure_comment_title);
        CommNum= UtilViewHolder.get(view,R.id.figure_comment_vote_num);
        final TextView figureCommentReplyBtn = UtilViewHolder.get(view,R.id.figure_comment_reply_btn);
        final TextView Com_author = UtilViewHolder.get(view,R.id.comment_author);
        final TextView figureCommentReportBtn = UtilViewHolder.get(view,R.id.figure_comment_report_btn);
        final ImageButton  Comment_Up_Btn = UtilViewHolder.get(view,R.id.figure_comment_up_btn);
        final ImageButton  Comment_Down_Btn = UtilViewHolder.get(view,R.id.figure_comment_down_btn);
        // Tapping the author name recolours it; the vote buttons below only log.
        Com_author.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击评论者昵称: ");
				Com_author.setTextColor(Fcontext.getResources().getColor(R.color.wxcolor));
				
			}
		});
        
        Comment_Up_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				L.d("点击投票+1: ");				
			}
		});
        Comment_Down_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("点击投票-1: ");				
			}
		});
		// Row 0 is the header, so this row's entry is mItems[position - 1]. This returns early for a
		// null list or entry. By then the listeners are already set and title keeps its old text.
		if (mItems == null || mItems.get(position - 1) == null)
			return view;
        title.setText("");
        return view;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		L.d("显示ID"+position);
		// A recycled convertView is reused as is, which is sound because getItemViewType keeps
		// header and comment views apart.
		if (position == 0)
			return getAdView(position, convertView == null ? Fcontext.getLayoutInflater().inflate(R.layout.figure_item_2, null) : convertView, parent);
		return getNoAdView(position, convertView == null ? Fcontext.getLayoutInflater().inflate(R.layout.activity_figure_comment_item, null) : convertView, parent);
	}

	/**
	 * 自定义图片加载器
	 */
	private class ImageAdapter extends PagerAdapter {
		/**
		 * Each page shows one URL from this list, so the page count equals its size.
		 */
		private List<String> images_url;		
		private LayoutInflater inflater;
		
		ImageAdapter(List<String> list) {			
			images_url = list;
			inflater = LayoutInflater.from(Fcontext);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public int getCount() {
            return images_url.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching, then added at index 0 of the container by hand; the same
			// view is returned as the page key that isViewFromObject compares.
			View imageLayout = inflater.inflate(R.layout.activity_favorites_chat_item, view, false);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);			
			final String temp_url = images_url.get(position);
			imageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					L.e("点击图片");
				}
			});
			view.addView(imageLayout, 0);
			// The spinner shows while loading and hides on success or failure; a cancel leaves it
			// as it is.
			ImageLoader.getInstance().displayImage(temp_url, imageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					// On failure, as on cancel, both caches are cleared and the URL is requested
					// again without a listener, so the retry does not touch the spinner.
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
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}
		
		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it gets.
			return null;
		}

	}    
  
    
}
