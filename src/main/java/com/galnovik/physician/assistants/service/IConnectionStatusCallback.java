package com.galnovik.physician.assistants.service;

/**
 * 连接状态回调 state: NeweService.DISCONNECTED / CONNECTING / CONNECTED
 */
public interface IConnectionStatusCallback {
	public void connectionStatusChanged(int connectedState, String reason);
}
