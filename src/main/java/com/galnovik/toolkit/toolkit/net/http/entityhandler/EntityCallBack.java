package com.galnovik.toolkit.toolkit.net.http.entityhandler;

/**
 * @ClassName: EntityCallBack.java
 * @Description: 回调接口 用于上传和下载过程中方法的回调
 * 
 */
public interface EntityCallBack {

	/**
	 * 
	 * @Title: callBack
	 * @Description: 回调方法
	 * @param current
	 *            当前上传或下载进度
	 * @param count
	 *            总大小
	 * @param isUploading
	 *            true上传 false下载
	 */
	public void callBack(long current, long count, boolean isUploading);

}
