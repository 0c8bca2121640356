/*
 * Declares one no-argument callback that implementers use to react to a retry request.
 */
package com.galnovik.base;

public interface LoadingListener {

	/** 
	 * <p>加载出错的时候点击重试时调用的方法</p>
	 * 
	 */
	public void OnRetryClick();

}
