/*
 * A saved search key with its time, stored in the search record table; the key has a getter and a
 * setter, the date only a setter.
 */
package com.evlerio.zyb.bean;

import com.evlerio.zyb.db.DBConfig;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * 搜索记录：关键字和搜索时间
 */
@Table(name = DBConfig.TABLE_NAME_SEARCH_RECORD)
public class SearchRecord {

	private int id;
	private String key;
	private long date;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
