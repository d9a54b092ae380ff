/*
 * Keeps Site rows through the shared KJDB handle, using the same lazy singleton and
 * escapeSql-built id conditions as the other table helpers; createData must run first.
 */
package com.evlerio.zyb.db;

import android.content.Context;

import com.evlerio.zyb.bean.Site;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 模式设置数据表访问类
 */
public class ModeSettingDBHelper extends DBHelper {

	private static volatile ModeSettingDBHelper modeSettingDBHelper;

	public ModeSettingDBHelper(Context context) {
		super(context);
	}

	public static ModeSettingDBHelper getInstance(Context context) {
		if (modeSettingDBHelper == null) {
			synchronized (ModeSettingDBHelper.class) {
				if (modeSettingDBHelper == null) {
					modeSettingDBHelper = new ModeSettingDBHelper(context);
				}
			}
		}
		return modeSettingDBHelper;
	}

	/**
	 * 查询数据库模式
	 */
	public ArrayList<Site> queryModes() {
		// Reverses the timestamp-ordered list in place, so callers get rows in the opposite of
		// KJDB's timestamp order.
		ArrayList<Site> list = (ArrayList<Site>) db.findAll(Site.class,"timestamp");
		Collections.reverse(list);
		return list;
	}

	/**
	 * 存储动态筛选
	 */
	public synchronized void saveMode(Site mode) {
		if (db != null) {
			db.save(mode);
		}
	}

	/**
	 * 通过id判断此模式是否存在
	 */
	public boolean isExistById(String id) {
		// Unlike the write methods, this uses db without a null check, so createData must already
		// have run.
		String strWhere = "id = " + "'" + escapeSql(id) + "'";
		ArrayList<Site> list = (ArrayList<Site>) db.findAllByWhere(Site.class,
				strWhere);
		if (list != null && list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 存储动态筛选
	 */
	public synchronized void saveModes(ArrayList<Site> modeList) {
		if (db != null) {
			db.save(modeList);
		}
	}
	
	/**
	 * 通过id更新模式设置
	 */
	public synchronized void updateModeById(String id, Site mode) {
		if (db != null) {
			db.update(mode, "id = " + "'" + escapeSql(id) + "'");
		}
	}

	/**
	 * 通过Id删除此模式
	 */
	public boolean deleteModeById(String id) {
		if (db != null) {
			// Returns true once the delete is issued, even when no row has that id.
			db.deleteByWhere(Site.class, "id = " + "'" + escapeSql(id) + "'");
			return true;
		}
		return false;
	}

	/**
	 * 删除全部模式
	 */
	public boolean deleteAllModes() {
		if (db != null) {
			db.deleteByWhere(Site.class, null);
			return true;
		}
		return false;
	}
}
