/*
 * Base for table helpers that share a KJDB handle on the zyb.db database; the handle stays null
 * until createData runs, and subclasses check for that before writing.
 */
package com.evlerio.zyb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.kymjs.kjframe.KJDB;

/**
 * 综合数据库帮助类
 */
public class DBHelper {
	protected Context context;
	protected KJDB db;

	public DBHelper(Context context) {
		this.context = context;
	}

	/**
	 * 删除数据库所有信息--如果版本有所更新，此方法可用于建表
	 */
	public void deleteAll() {
		context.deleteDatabase(DBConfig.DB_NAME_ZYB);
	}

	/**
	 * 创建数据库
	 * 
	 * @param context
	 */
	public void createData(Context context) {
		db = KJDB.create(context, DBConfig.DB_NAME_ZYB, true, 1,
				new KJDB.DbUpdateListener() {
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion,
							int newVersion) {
					}
				});
	}

	/**
	 * 转义where条件中字符串值里的单引号
	 */
	protected static String escapeSql(String value) {
		// Doubles each single quote so the value fits inside a quoted SQL literal, for example
		// it's becomes it''s; null becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}
}
