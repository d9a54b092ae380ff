/*
 * Gives read access to a prebuilt SQLite category table that ships as an app asset and is copied
 * into the app's databases directory. getCategoryDataBase makes one shared instance and runs
 * checkVersion, which deletes and recopies the file when the version saved in default shared
 * preferences differs from VERSION_NEW. Each query calls openDatabase to reuse or open the shared
 * handle, selects from zyb_category and maps columns 0, 1 and 2 of each row to a Category's code,
 * name and type. An instance made with the public constructor skips this version check and copy.
 */
package com.evlerio.zyb.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.evlerio.zyb.bean.Category;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 类别基础数据库（从assets复制的sqlite文件）
 */
public class CategoryDataBase {
	// 版本
	private final static String VERSION_NEW = "1";
	// 类别基础数据表
	private static final String CATEGORY_TABLE = "zyb_category";

	// ***********需要操作的字段****************//
	private static final String CATEGORY_CODE = "code";
	private static final String CATEGORY_TYPE = "type";

	/**
	 * Column positions read from select * rows, so they depend on the table holding code, name and
	 * type as its first three columns.
	 */
	final int INT_CODE = 0;
	final int INT_NAME = 1;
	final int INT_TYPE = 2;

	// 数据库名字
	private static final String Db_Name = "resdatabase.sqlite";
	/**
	 * Null until openDatabase runs; executeSQL and close use it as is, so a query must have opened
	 * it first.
	 */
	public SQLiteDatabase db = null;

	public Context context;

	// 数据库单例
	private static CategoryDataBase categoryDataBase;

	public CategoryDataBase(Context context) {
		this.context = context;
	}

	/**
	 * 根据类别的code，查询出以此code开头的所以code和name
	 * 
	 * @param code
	 * @return
	 */
	public ArrayList<Category> findCategoryByCode(String code) {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		// Each query uses the open database handle, opening it first if needed.
		openDatabase();
		String sql = "";
		try {
			sql = "select * from " + CATEGORY_TABLE + " where " + CATEGORY_CODE
					+ " like ?";
			// The pattern appends 0 then a wildcard: code 01 becomes 010%, which matches 010 and
			// 0101 but neither 01 itself nor 0110.
			Cursor cursor = db.rawQuery(sql, new String[] { code + "0%" });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Category category = new Category();
						category.setCode(cursor.getString(INT_CODE));
						category.setName(cursor.getString(INT_NAME));
						category.setType(cursor.getInt(INT_TYPE));
						categoryList.add(category);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			// An error mid-read is printed and the rows mapped so far are returned, so callers
			// cannot tell a failure from fewer matches.
			e.printStackTrace();
		}
		return categoryList;
	}

	/**
	 * 根据Type的id，查询出以对应吋的公司code类别
	 * 
	 * @param type
	 * @return
	 */
	public ArrayList<Category> findCompanies(int type) {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		openDatabase();
		String sql = "";
		try {
			// The subquery yields the code of the row whose type equals the argument, plus a
			// wildcard; if that code is 02, every code starting with 02 is returned, that row
			// included. If no row has that type, LIKE NULL matches nothing and the list is empty.
			sql = "select * from " + CATEGORY_TABLE + " where " + CATEGORY_CODE
					+ " like (select code||'%' from " + CATEGORY_TABLE
					+ " where " + CATEGORY_TYPE + " = " + type + ")";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Category category = new Category();
						category.setCode(cursor.getString(INT_CODE));
						category.setName(cursor.getString(INT_NAME));
						category.setType(cursor.getInt(INT_TYPE));
						categoryList.add(category);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryList;
	}
	/**
	 * 查询出所有type大于0的公司code类别
	 * @return
	 * */
	public ArrayList<Category>findCodes(){
		ArrayList<Category> categoryList = new ArrayList<Category>();
		openDatabase();
		String sql="";
		try {
			sql = "select * from " + CATEGORY_TABLE + " where "+CATEGORY_TYPE +" > 0";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Category category = new Category();
						category.setCode(cursor.getString(INT_CODE));
						category.setName(cursor.getString(INT_NAME));
						category.setType(cursor.getInt(INT_TYPE));
						categoryList.add(category);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryList;
	}
	/******************************************************************
	 * ***************************************************************
	 * **************************以下为数据库代码*********************************
	 * ***************************************************************
	 ******************************************************************/
	public static CategoryDataBase getCategoryDataBase(Context context) {
		// The first call creates the instance and syncs the database file; later calls return it
		// and use their context only if the stored one is null.
		if (categoryDataBase == null) {
			categoryDataBase = new CategoryDataBase(context);
			categoryDataBase.checkVersion();
		}
		if (categoryDataBase.context == null) {
			categoryDataBase.context = context;
		}
		return categoryDataBase;
	}

	/**
	 * 如果版本号不对，就要更新数据库
	 */
	private void checkVersion() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default 0 never equals VERSION_NEW, so a first run always tries to copy the asset.
		String ckVersion = pref.getString("version", "0");
		if (!ckVersion.equals(VERSION_NEW)) {
			// The old file must be deleted first, because copyDatabaseFile skips any existing
			// non-empty file.
			deleteDatabaseFile();
			if (!copyDatabaseFile())
				return;
			SharedPreferences.Editor mEditor = pref.edit();
			// Stored only after a copy that succeeded, so a failed copy is made again next time.
			mEditor.putString("version", VERSION_NEW);
			mEditor.commit();
		}
	}

	/**
	 * 删除数据库文件
	 */
	private void deleteDatabaseFile() {
		String databaseFilename = appendDbPath();
		File dbFile = new File(databaseFilename);
		if (dbFile.exists())
			dbFile.delete();
	}

	/**
	 * 从assect目录中复制整个数据库
	 */
	private boolean copyDatabaseFile() {
		String databaseFilename = appendDbPath();
		File dir = new File(getDatabasesPath(context));
		if (!dir.exists())
			dir.mkdir();
		File file = new File(databaseFilename);
		if (file.exists() && file.length() != 0)
			return true;
		InputStream is = null;
		try {
			is = context.getAssets().open(Db_Name);
		} catch (IOException e1) {
			e1.printStackTrace();
			// Without the asset nothing is written, and false keeps the stored version unchanged.
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(databaseFilename);
			byte[] buffer = new byte[1024 * 8];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (fos != null)
					fos.close();
				is.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			// A partly written file may remain; since the version was not stored, the next
			// checkVersion run deletes it before copying again.
			return false;
		}
		return true;
	}

	/**
	 * @return 返回数据库的路径以及数据库名称组成的字符串
	 */
	private String appendDbPath() {
		StringBuffer dbpath = new StringBuffer();
		dbpath.append(getDatabasesPath(context)).append("/").append(Db_Name);
		return dbpath.toString();
	}

	/**
	 * 通过app的files目录路径获取数据库目录
	 * @param context
	 * @return
	 */
	private String getDatabasesPath(Context context){
		// Example: a files directory of /data/data/app/files is cut at its last slash to
		// /data/data/app, giving /data/data/app/databases.
		String database_path = context.getApplicationContext().getFilesDir().getAbsolutePath();
		// 取files的上级目录加上/databases作为数据库路径
		return new StringBuilder(database_path.substring(0,database_path.lastIndexOf("/"))).append("/databases").toString();
	}
	public void openDatabase() {
		// A handle still open is kept, so only the first query or one after close() opens another.
		if (db != null && db.isOpen())
			return;
		// Opens read-write with no create flag, so the copied file must already exist.
		// 保存打开的数据库
		db = SQLiteDatabase.openDatabase(appendDbPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Releases SQLite's spare memory and closes the handle; isOpen then turns false, so the next
	 * query reopens the file.
	 */
	public void close() {
		SQLiteDatabase.releaseMemory();
		db.close();
	}

	/**
	 * Runs the statement on the copied file, so any change is lost when a version change makes
	 * checkVersion delete and recopy it.
	 */
	public void executeSQL(String sql) {
		db.execSQL(sql);
	}

}
