/*
 * Static helpers shared across the app: image loading through Universal Image Loader with
 * server-relative paths, star rows, timestamp parsing, numeric version comparison, and intents for
 * installing an APK or dialling. Each method stands alone, with no shared state.
 */
package com.evlerio.zyb.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evlerio.zyb.R;
import com.evlerio.zyb.net.NetConstants;
import com.evlerio.zyb.request.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 通用工具：图片加载、星级、时间解析、版本比较、安装、拨号等
 */
public class Utils {

	/**
	 * 加载网络图片；相对路径拼在图片服务器地址后
	 */
	public static void showRemote(Context context, ImageView imageView, String url,
			int loadingRes, int failRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(failRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// A non-empty path with no http or https scheme is taken as relative to the image server;
		// null or empty text is passed on as is, so the loader shows failRes.
		String uri = url;
		// URL_IMAGE_SERVER ends with "/"
		if (url != null && url.length() > 0 && !url.startsWith("http://")
				&& !url.startsWith("https://")) {
			uri = NetConstants.URL_IMAGE_SERVER + url;
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/**
	 * 在 LinearLayout 中显示 level 个星星
	 */
	public static void setStarLevel(Context context, LinearLayout layout, int level) {
		// Old stars are removed first, so a second call replaces the row; a level of zero or below
		// leaves it empty.
		layout.removeAllViews();
		for (int i = 0; i < level; i++) {
			ImageView star = new ImageView(context);
			star.setImageResource(R.drawable.icon_star);
			star.setPadding(0, 0, 4, 0);
			layout.addView(star, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为毫秒数
	 */
	public static long String2Long(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("time is null", 0);
		}
		// A new formatter on each call shares no state between threads; the text is read in the
		// default time zone, and text that does not parse throws ParseException.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.parse(time).getTime();
	}

	/**
	 * 按点分版本号逐段比较，最新版本大于当前版本时返回 true
	 */
	public static boolean hasNewVersion(String currentVersion, String newestVersion) {
		String[] current = currentVersion == null ? new String[0] : currentVersion.split("\\.");
		String[] newest = newestVersion == null ? new String[0] : newestVersion.split("\\.");
		// Missing segments count as 0, so "1.2" equals "1.2.0". For "1.2.9" against "1.10",
		// segment 2 compares 2 with 10, so a newer version is reported.
		int length = Math.max(current.length, newest.length);
		for (int i = 0; i < length; i++) {
			int c = i < current.length ? versionPart(current[i]) : 0;
			int n = i < newest.length ? versionPart(newest[i]) : 0;
			if (n != c) {
				return n > c;
			}
		}
		return false;
	}

	/** 版本号一段开头的数字，没有数字时为 0 */
	private static int versionPart(String part) {
		int value = 0;
		// Reads leading digits only, so "3beta" gives 3 and "rc1" gives 0; a digit run past the
		// int range wraps around.
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			value = value * 10 + (part.charAt(i) - '0');
		}
		return value;
	}

	/**
	 * 用系统安装程序打开 apk
	 */
	public static void installApk(String fileName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 拨打电话
	 */
	public static void call(Context context, String phone) {
		// ACTION_CALL places the call at once rather than opening the dialer, and needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * 请求对象转为 JSON
	 */
	public static String getParamsJSON(Request request) {
		return new Gson().toJson(request);
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 取数组 [start, end) 范围内的元素
	 */
	public static <T> ArrayList<T> getSubValue(T[] array, int start, int end) {
		ArrayList<T> list = new ArrayList<T>();
		// Copies elements start to end-1; start >= end gives an empty list, and an index outside
		// the array throws.
		for (int i = start; i < end; i++) {
			list.add(array[i]);
		}
		return list;
	}
}
