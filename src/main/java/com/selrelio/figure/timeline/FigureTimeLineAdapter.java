/*
 * Feeds a list with exactly two rows: row 0 is the view given to setAdView, returned as is, and
 * row 1 is a comment row inflated from activity_figure_comment_item. On that row the author,
 * vote-up and vote-down controls get click listeners that log, and tapping the author also
 * recolours the name with R.color.wxcolor. The TimeLineActivity passed in serves as the context
 * for inflating and for resources, and setAdView must run before the list asks for row 0. A nested
 * PagerAdapter shows a list of image URLs through Universal Image Loader and retries a failed or
 * cancelled load after clearing its caches.
 */
package com.selrelio.figure.timeline;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovik.base.tools.UtilViewHolder;
import com.galnovik.physician.assistants.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrelio.figure.figurelist.ChildViewPager;
import com.selrelio.figure.figurelist.FigureDataListItem;
import com.selrelio.util.L;

import java.util.List;

public class FigureTimeLineAdapter extends BaseAdapter {
    private TimeLineActivity mContext;
    private View adView;
    private FigureDataListItem adData;
    private TextView Fdate, Ftype, fnick;
    private TextView title, CommNum, FavNum;
    private LinearLayout flayout;
    private ChildViewPager pager;
    private ImageAdapter Picadapter;

    public FigureTimeLineAdapter(TimeLineActivity context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count is fixed and does not depend on adView or adData, so the list asks for row 0
        // even when no ad view has been set.
        return 2; // 为什么返回值是2？ 因为需要展示2个Item 这里是List Item view的数量
    }

    public void setAdView(View view) {
        adView = view;
    }

    /**
     * Only stores the reference; getView does not read adData when it builds rows.
     */
    public void setAdData(FigureDataListItem view) {
        adData = view;
    }

    /**
     * Resets only adView and leaves adData as it is, so getView returns null for row 0 until
     * setAdView is called again.
     */
    public void clearAdData() {
        adView = null;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 maps to type 0 and every other position to type 1, the same split that getView
        // uses.
        int type = 0;
        if (position == 0) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }

    /**
     * Holds the URL list reference it is given, so getCount follows that list's current size.
     */
    private class ImageAdapter extends PagerAdapter {
        private List<String> images_url;
        private LayoutInflater inflater;

        ImageAdapter(List<String> pathes) {
            images_url = pathes;
            inflater = LayoutInflater.from(mContext);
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
        public Object instantiateItem(ViewGroup container, int position) {
            // The container only supplies layout params here; the addView below attaches the page
            // at index 0. The view itself is returned as the page key, and destroyItem removes
            // that same object.
            View imageLayout = inflater.inflate(R.layout.activity_favorites_chat_item, container, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Kept final so that the listener's retry paths can request the same URL again.
            final String temp_url = images_url.get(position);

            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.e("点击图片");
                }
            });

            container.addView(imageLayout, 0);
            ImageLoader.getInstance().displayImage(temp_url, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The retry below passes no listener, so this callback runs at most once per
                    // page. A second failure is not retried, and the spinner stays hidden.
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
                    // Same retry as on failure, but the spinner's visibility is left as it was.
                    ImageLoader.getInstance().clearDiscCache();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().displayImage(temp_url, imageView);
                }
            });
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, matching what instantiateItem returns.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    private View getAdView(int position, View convertView, ViewGroup parent) {
        // Returns the given view (getView passes the one setAdView set) unchanged, with nothing
        // bound.
        return convertView;
    }

    /**
     * Binds a log-only click listener to the Vcard_Send_Btn button inside convertView and returns
     * that view. Nothing is inflated here, so convertView must already be a layout that has that
     * id.
     */
    private View getNullView(int position, View convertView, ViewGroup parent) {
        final Button Reply_Btn;
        Reply_Btn = (Button) UtilViewHolder.get(convertView, R.id.Vcard_Send_Btn);
        Reply_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("点击回复按钮: ");
            }
        });


        return convertView;
    }


    /**
     * Looks up the comment row's controls and attaches click handlers. No text or image is set, so
     * the row shows what the layout defines. title and CommNum go into adapter fields and point at
     * the last row bound, while FavNum here is a local that hides the field of the same name.
     */
    private View getNoAdView(int position, View convertView, ViewGroup parent) {

        title = (TextView) UtilViewHolder.get(convertView, R.id.figure_comment_title);
        CommNum = (TextView) UtilViewHolder.get(convertView, R.id.figure_comment_vote_num);
        TextView FavNum = (TextView) UtilViewHolder.get(convertView, R.id.figure_comment_reply_btn);
        final TextView Com_author = (TextView) UtilViewHolder.get(convertView, R.id.comment_author);
        TextView Comment_Report_Btn = (TextView) UtilViewHolder.get(convertView, R.id.figure_comment_report_btn);
        ImageButton Comment_Up_Btn = (ImageButton) UtilViewHolder.get(convertView, R.id.figure_comment_up_btn);
        ImageButton Comment_Down_Btn = (ImageButton) UtilViewHolder.get(convertView, R.id.figure_comment_down_btn);
        Com_author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("点击评论者昵称: ");
                // The colour stays on this TextView after the click, including when the view is
                // reused for a later bind.
                Com_author.setTextColor(mContext.getResources().getColor(R.color.wxcolor));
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
        return convertView;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Logs on every call, which includes every re-layout of the list.
        L.d("显示ID" + position);
        // convertView is ignored for row 0; the result is null if setAdView never ran or
        // clearAdData ran last.
        if (position == 0)
            return getAdView(position, adView, parent);
        // getViewTypeCount stays 1, so the recycled view may be the ad view; a comment row takes
        // a fresh one then.
        convertView = convertView == null || convertView == adView ? LayoutInflater.from(mContext).inflate(R.layout.activity_figure_comment_item, null) : convertView;
        return getNoAdView(position, convertView, parent);

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
