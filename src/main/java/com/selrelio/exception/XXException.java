/*
 * Checked exception carrying a message and, optionally, the underlying cause of the failure.
 */
package com.selrelio.exception;

/**
 * XMPP 操作异常 (登录、好友操作失败)
 */
public class XXException extends Exception {

	private static final long serialVersionUID = 1L;

	public XXException(String message) {
		super(message);
	}

	public XXException(String message, Throwable cause) {
		super(message, cause);
	}
}
