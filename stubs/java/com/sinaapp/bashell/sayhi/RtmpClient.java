// stand-in for the native RTMP voice client, which can't be had; it connects nowhere, calls onConnectSuccess so the call flow runs
package com.sinaapp.bashell.sayhi;

/**
 * RTMP 语音客户端替身：不连接任何服务器，不推流也不播放。
 * connect 之后（监听先设或后设都一样）回调一次 onConnectSuccess。
 */
public class RtmpClient {

	public interface OnConnListener {
		void onConnectSuccess();
	}

	private OnConnListener mListener;
	private boolean mConnected = false;

	public void connect(String url, String stream) {
		OnConnListener listener;
		synchronized (this) {
			mConnected = true;
			listener = mListener;
		}
		if (listener != null) {
			listener.onConnectSuccess();
		}
	}

	public void setOnConnListener(OnConnListener listener) {
		boolean connected;
		synchronized (this) {
			mListener = listener;
			connected = mConnected;
		}
		if (connected && listener != null) {
			listener.onConnectSuccess();
		}
	}

	public void publish() {
	}

	public void play() {
	}

	public synchronized void disConnect() {
		mConnected = false;
	}
}
