/*
 * Stores, looks up and deletes Press rows through the KJDB handle from DBHelper, with one instance
 * shared via double-checked locking on a volatile field. createData must be called on that
 * instance before queries, since they use db directly, while saves, updates and deletes do nothing
 * or return false when it is null. Id conditions are built as quoted literals passed through
 * escapeSql.
 */
package com.evlerio.zyb.db;

import android.content.Context;

import com.evlerio.zyb.bean.Press;

import java.util.ArrayList;

/**
 * 动态筛选数据表访问类
 */
public class DynamicDBHelper extends DBHelper {

	private static volatile DynamicDBHelper dynamicDBHelper;

	public DynamicDBHelper(Context context) {
		super(context);
	}

	/**
	 * The context is used only when the first instance is built; later arguments are ignored.
	 */
	public static DynamicDBHelper getInstance(Context context) {
		if (dynamicDBHelper == null) {
			synchronized (DynamicDBHelper.class) {
				if (dynamicDBHelper == null) {
					dynamicDBHelper = new DynamicDBHelper(context);
				}
			}
		}
		return dynamicDBHelper;
	}

	/**
	 * 查询新闻、微信、热点、需求更新时间戳
	 */
	public ArrayList<Press> queryPresses() {
		// KJDB is asked for all rows with timestamp as the order column.
		ArrayList<Press> list = (ArrayList<Press>) db.findAll(Press.class,"timestamp");
		return list;
	}

	/**
	 * 动态新闻部分 通过id判断 是否存在此新闻
	 */
	public synchronized boolean isExistPress(String id, ArrayList<Press> presses) {
		// Checks only the list passed in, without touching the database; a null list gives false.
		boolean flag = false;
		if (presses != null) {
			for (Press press : presses) {
				if (press.getId().equals(id)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 通过id判断新闻是否存在
	 */
	public boolean isSavePress(String id) {
		String strWhere = "id = " + "'" + escapeSql(id) + "'";
		ArrayList<Press> list = (ArrayList<Press>) db.findAllByWhere(
				Press.class, strWhere);
		if (list != null && list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 通过Id查询动态新闻
	 */
	public Press queryOnePress(String id) {
		return db.findById(id, Press.class);
	}

	/**
	 * 通过Id更新新闻
	 */
	public synchronized void updatePressById(Press press, String id) {
		if (db != null) {
			db.update(press, "id = " + "'" + escapeSql(id) + "'");
		}
	}

	/**
	 * 存储所有动态新闻
	 */
	public void saveAllPresses(ArrayList<Press> presses) {
		if (db != null) {
			db.save(presses);
		}
	}

	/**
	 * 存储一条动态新闻
	 */
	public void savePress(Press press) {
		if (db != null) {
			db.save(press);
		}
	}

	/**
	 * 通过id删除新闻
	 */
	public boolean deletePressById(String id) {
		if (db != null) {
			// True means the delete ran, not that a row matched the id.
			db.deleteByWhere(Press.class, "id = " + "'" + escapeSql(id) + "'");
			return true;
		}
		return false;
	}

	/**
	 * 删除全部新闻
	 */
	public boolean deleteAllPresses() {
		if (db != null) {
			db.deleteByWhere(Press.class, null);
			return true;
		}
		return false;
	}
}
