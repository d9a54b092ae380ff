/*
 * Saves, lists and deletes SearchRecord rows through the KJDB handle inherited from DBHelper,
 * shared as one lazily created instance; writes are skipped when createData has not run.
 */
package com.evlerio.zyb.db;

import android.content.Context;

import com.evlerio.zyb.bean.SearchRecord;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 搜索记录数据表访问类
 */
public class SearchRecordDBHelper extends DBHelper {

	private static volatile SearchRecordDBHelper searchRecordDBHelper;

	public SearchRecordDBHelper(Context context) {
		super(context);
	}

	public static SearchRecordDBHelper getInstance(Context context) {
		if (searchRecordDBHelper == null) {
			synchronized (SearchRecordDBHelper.class) {
				if (searchRecordDBHelper == null) {
					searchRecordDBHelper = new SearchRecordDBHelper(context);
				}
			}
		}
		return searchRecordDBHelper;
	}

	/**
	 * 存储多个搜索记录
	 */
	public void saveManyRecord(ArrayList<SearchRecord> searchResultList) {
		if (db != null) {
			db.save(searchResultList);
		}
	}

	/**
	 * 存储一个搜索记录
	 */
	public void saveOneRecord(SearchRecord searchRecord) {
		if (db != null) {
			db.save(searchRecord);
		}
	}

	/**
	 * 查询搜索记录
	 */
	public ArrayList<SearchRecord> queryRecord() {
		ArrayList<SearchRecord> list = (ArrayList<SearchRecord>) db
				.findAll(SearchRecord.class);
		// No order column is passed, so the result is simply KJDB's returned order reversed in
		// place.
		Collections.reverse(list);
		return list;
	}

	/**
	 * 删除搜索历史
	 */
	public boolean deleteRecord(String key) {
		if (db != null) {
			// Deletes every row whose key equals the text, with quotes escaped; returns true
			// whenever db exists, matched or not.
			db.deleteByWhere(SearchRecord.class, "key = " + "'" + escapeSql(key) + "'");
			return true;
		}
		return false;
	}

	/**
	 * 删除全部搜索历史
	 */
	public boolean deleteAllRecord() {
		if (db != null) {
			db.deleteByWhere(SearchRecord.class, null);
			return true;
		}
		return false;
	}
}
