package com.galnovik.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;

/**
 * 载入进度视图。
 * Switches a screen's two prompts: the loading prompt, and the empty prompt that says either "no
 * data" or "no network" and calls LoadingListener.OnRetryClick when its retry control is tapped.
 * The prompts are the layouts common_loading_prompt and common_empty_prompt.
 */
public class LoadingHelper {

	private Context mContext;
	private View mLoadingPrompt;
	private View mEmptyPrompt;
	private TextView mEmptyText;
	private ImageView mEmptyImage;
	private LoadingListener mListener;

	public LoadingHelper(Context ctx, View loadingPrompt, View emptyPrompt) {
		mContext = ctx;
		mLoadingPrompt = loadingPrompt;
		mEmptyPrompt = emptyPrompt;
		mEmptyText = (TextView) emptyPrompt.findViewById(R.id.loading_empty_prompt_text);
		mEmptyImage = (ImageView) emptyPrompt.findViewById(R.id.loading_empty_prompt_image);
		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.OnRetryClick();
				}
			}
		};
		emptyPrompt.setOnClickListener(retry);
		emptyPrompt.findViewById(R.id.loading_empty_prompt_retry).setOnClickListener(retry);
	}

	public void SetListener(LoadingListener listener) {
		mListener = listener;
	}

	/** 显示载入中，隐藏空数据提示 */
	public void ShowLoading() {
		mEmptyPrompt.setVisibility(View.GONE);
		mLoadingPrompt.setVisibility(View.VISIBLE);
	}

	/** 隐藏载入中，visibility 一般为 View.GONE */
	public void HideLoading(int visibility) {
		mLoadingPrompt.setVisibility(visibility);
	}

	/** 数据为空，可点击重试 */
	public void ShowEmptyData() {
		showEmpty(R.string.loading_empty_data, R.drawable.break_image);
	}

	/** 没有网络，可点击重试 */
	public void ShowNoNetWork() {
		showEmpty(R.string.loading_no_network, R.drawable.no_network_p);
	}

	private void showEmpty(int textId, int imageId) {
		mLoadingPrompt.setVisibility(View.GONE);
		mEmptyText.setText(mContext.getString(textId));
		mEmptyImage.setImageResource(imageId);
		mEmptyPrompt.setVisibility(View.VISIBLE);
	}
}
