package com.xckevin.download;

/**
 * 下载任务 — stand-in for the xckevin download-manager library's task (no Maven artifact): only the
 * name and URL of a download. UpdateManager hands it to the system DownloadManager.
 */
public class DownloadTask {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
