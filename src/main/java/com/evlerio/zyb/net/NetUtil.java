/*
 * Sorts the active connection into one of four int constants using ConnectivityManager.
 */
package com.evlerio.zyb.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtil {
	/** 没有网络 */
	public static final int NETWORK_NONE = 0;
	/** WIFI */
	public static final int NETWORK_WIFI = 1;
	/** 移动网络 */
	public static final int NETWORK_MOBILE = 2;
	/** 其他网络（以太网等） */
	public static final int NETWORK_OTHER = 3;

	/**
	 * 当前网络类型：0 无网络，1 WIFI，2 移动网络，3 其他
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network or a network that is not yet connected all count as
		// NETWORK_NONE.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_MOBILE;
		// Connection types other than Wi-Fi and mobile, such as ethernet, fall into NETWORK_OTHER.
		default:
			return NETWORK_OTHER;
		}
	}
}
