/*
 * Read-only result of a version check; all three fields are strings, so forceUpdate is compared as
 * text.
 */
package com.evlerio.zyb.bean;

/**
 * 版本更新信息：最新版本号、是否强制更新（"1" 强制）和下载地址
 */
public class UpdateInfo {

	private String lastVersion;
	private String forceUpdate;
	private String download;

	public String getLastVersion() {
		return lastVersion;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public String getDownload() {
		return download;
	}
}
