/*
 * Dynamic message mapped to a local table through the kjframe Table annotation, with getters for
 * its fields. Only state can be changed through this class.
 */
package com.evlerio.zyb.bean;

import com.evlerio.zyb.db.DBConfig;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * 动态消息：标题、链接、图片、来源站点、发布时间（yyyy-MM-dd HH:mm:ss）和未读标记，
 * 存入本地数据库以记住已读状态。
 */
@Table(name = DBConfig.TABLE_NAME_PRESS)
public class Press {

	private String id;
	private String messageTitle;
	private String messageLink;
	private String messageImage;
	private String siteName;
	private String createDate;
	/** true 为未读 */
	private boolean state;
	private long timestamp;

	public String getId() {
		return id;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getMessageLink() {
		return messageLink;
	}

	public String getMessageImage() {
		return messageImage;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
