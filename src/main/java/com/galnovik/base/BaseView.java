/*
 * Wraps a layout, inflated from the subclass's GetLayoutId, in a View tagged with this object so
 * the wrapper can be recovered from the view. Subclasses react to show and hide events. Helpers
 * start activities and show toasts through the held activity.
 */
package com.galnovik.base;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.galnovik.physician.assistants.activity.BaseActivity;

public abstract class BaseView {
	 
	
	protected BaseActivity mContext;
	
	/**
	 * 主view
	 */

	private View view;
	protected Intent intent;
	
	
	
	public BaseView(BaseActivity context)
	{
		mContext=context;
		 
		
		// GetLayoutId is called from the superclass constructor, so a subclass's own fields are
		// not yet initialized when it runs; the layout is inflated without a parent.
		view=LayoutInflater.from(context).inflate(GetLayoutId(), null);
		
		//保存对象
		view.setTag(this);
	}
	
	/**
	 * 获取当前view
	 * @return
	 */
	public View GetView()
	{
		return view;
	}
	
	
	/**
	 * 获取当前View的对应layout
	 * @return
	 */
	public abstract int GetLayoutId();
	
	/**
	 * 当前view显示时进行初始化操作
	 */
	public abstract void OnViewShow();
	
	/**
	 * 当前view切换时开展
	 */
	public abstract void OnViewHide();
	
	public void startUpActivity(Class<?> className) {
		// Reuses the shared intent field, so each call replaces the previous intent.
		intent = new Intent(mContext, className);
		mContext.startActivity(intent);
	}
	
	public void printLog(String log) {
		Log.e("WISDOM_HU", log);
	}
	public void toBeContinued()
	{
		showShortToast("To Be Continued... ...");
	}
	/**
	 * @description:显示短提示
	 * @param str
	 * 
	 */
	public void showShortToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}
	public void showShortToast(int id) {
		showShortToast(mContext.getResources().getString(id));
	}
	public void showLongToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();;
	}

}
