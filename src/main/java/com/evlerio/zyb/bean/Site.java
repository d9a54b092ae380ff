/*
 * Site record used for display and, through the Table annotation, as a row of the mode setting
 * table. WebViewActivity reads its id, name and page to open it. Most fields are read-only here.
 * Only follow, distace, isdefault and timestamp have setters, so those are the values code can
 * change after a site is loaded.
 */
package com.evlerio.zyb.bean;

import com.evlerio.zyb.db.DBConfig;

import org.kymjs.kjframe.database.annotate.Table;

import java.io.Serializable;

/**
 * 微站点：名称、图标、网页地址、星级、关注状态、位置和联系方式。
 * 也作为模式设置（默认站点）存入本地数据库。
 */
@Table(name = DBConfig.TABLE_NAME_MODE_SETTING)
public class Site implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/** 图标的相对路径，显示时拼在图片服务器地址后 */
	private String logo;
	/** 微站点网页地址 */
	private String page;
	private String star;
	/** "0" 已关注，其他为未关注 */
	private String follow;
	/** 与当前位置的距离（米） */
	private double distace;
	/**
	 * Coordinates of the site itself, unlike distace, which is measured from the current position.
	 */
	private double longitude;
	private double latitude;
	private String categoryName;
	private String phone;
	private String address;
	/** 是否为默认站点 */
	private boolean isdefault;
	private long timestamp;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getPage() {
		return page;
	}

	public String getStar() {
		return star;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public double getDistace() {
		return distace;
	}

	public void setDistace(double distace) {
		this.distace = distace;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
