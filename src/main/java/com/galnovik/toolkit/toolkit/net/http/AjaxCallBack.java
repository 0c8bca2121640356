package com.galnovik.toolkit.toolkit.net.http;

/**
 * Result callback for JsonHttp. Both methods run on the main thread, whichever thread sent the
 * request. The bodies are empty, so subclasses override what they need and may call super.
 */
public class AjaxCallBack<T> {

	private int clinic_position;

	/**
	 * t is the decoded reply. JsonHttp sends a reply it cannot decode to onFailure, so t is not
	 * null when JsonHttp calls this.
	 */
	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status, or 0 when no reply arrived. strMsg is readable text for the user.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	/**
	 * A list position kept for the caller. It is not sent and JsonHttp does not read it.
	 */
	public void setClinic_position(int clinic_position) {
		this.clinic_position = clinic_position;
	}
}
