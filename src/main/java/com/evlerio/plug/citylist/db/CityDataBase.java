/*
 * Gives read access to a prebuilt SQLite file of regions shipped in the app assets. When
 * getCityDataBase creates the instance, it copies the asset into the app's databases directory if
 * the stored version preference differs from VERSION_NEW. Each query method opens the file, runs
 * one query on the region table and closes it in a finally block, so the shared db field is only
 * usable between openDatabase and close. Query failures are printed and come back as empty, zero
 * or null results.
 */
package com.evlerio.plug.citylist.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.evlerio.plug.citylist.bean.City;
import com.evlerio.plug.citylist.bean.County;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CityDataBase {
	
	public static final double BjsRegionId=33;//北京直辖市id
	public static final double BjxRegionId=34;//北京县级市id
	public static final double TjsRegionId=35;//天津直辖市的id
	public static final double TjxRegionId=36;//天津县级市id
	/**
	 * Created lazily by getCityDataBase and then shared; it keeps the first context it was given.
	 */
	private static CityDataBase cityDataBase;
	private static final String Db_Name = "resdatabase.sqlite"; // 数据库名
	/**
	 * Row level that marks a city. Being a double, it prints as 2.0 when concatenated, so the
	 * queries read "region_level = 2.0".
	 */
	private static final double cityLevel = 2.0; //表示只查城市
	private static final String CITY_TABLE = "region";
	private static final String  CITY_CODE             = "city_code";;  // 城市所在编码
	private static final String  CITY_NAME             = "region_name"; // 城市名
	private static final String  REGION_ID             = "region_id";   // 城市id
	/**
	 * Compared with the "version" preference in checkVersion; changing it makes the next instance
	 * creation delete the database file and copy it again.
	 */
	private static final String	 VERSION_NEW  			= "1";
	private static final String PARENT_ID     = "parent_id";
	private static final String REGION_LEVEL    = "region_level";
	private static final String REGION_CODE   = "region_code";
	public Context context;
	/**
	 * Reassigned by every openDatabase call. executeSQL uses it directly, so openDatabase must run
	 * before it and close after it.
	 */
	public SQLiteDatabase db =null;
	/**
	 * 构造方法 
	 * 
	 * @param context
	 */
	public CityDataBase(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 查询所有城市和id
	 * 
	 */
	public ArrayList<City> findCityInfo(){
		String sql;
		ArrayList<City> citys = new ArrayList<City>();
		Cursor cursor = null;
		openDatabase();
		try{
			sql="select "+CITY_NAME +","+REGION_ID+" from "+CITY_TABLE+" where "+REGION_LEVEL+" = "+cityLevel;
			cursor=db.rawQuery(sql, null);
			if(cursor != null && cursor.moveToFirst()){
				do{
					City city=new City();
					city.setRegionId(cursor.getDouble(1));
					city.setCityName(cursor.getString(0));
					citys.add(city);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		// The list is empty when no row has level 2 or when the query throws.
		return citys;
	}
	/**
	 * 查询所有县
	 * 
	 */
	public ArrayList<County> findCountyInfo(double parentId){
		String sql;
		ArrayList<County> countys = new ArrayList<County>();
		Cursor cursor = null;
		openDatabase();
		try{
			// parentId is concatenated as a double, so 33 becomes "parent_id = 33.0". Only the
			// name column is read, so each County carries just its name.
			sql="select "+CITY_NAME +" from "+CITY_TABLE+" where "+PARENT_ID+" = "+parentId;
			cursor=db.rawQuery(sql, null);
			if(cursor != null && cursor.moveToFirst()){
				do{
					County county=new County();
					county.setCountyName(cursor.getString(0));
					countys.add(county);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		return countys;
	}
	/**
	 * 根据城市名查询该城市的id
	 * @param cityName
	 * @return
	 * 
	 */
	public double findRegionIdByCityName(String cityName){
		String sql;
		Cursor cursor = null;
		double regionId=0;
		openDatabase();
		try{
			// The name is bound as an argument and no level filter applies, so a row of any level
			// with that name matches.
			sql="select "+REGION_ID +" from "+CITY_TABLE+" where "+CITY_NAME+" = ?";
			cursor=db.rawQuery(sql, new String[]{cityName});
			if(cursor != null && cursor.moveToFirst()){
				do{
					// With several matching rows the loop keeps the last row's id; with none, the
					// result stays 0.
					regionId=cursor.getDouble(0);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		return regionId;
	}
	/**
	 * 根据城市编码查询该城市的id
	 * @param cityCode
	 * @return
	 * 
	 */
	public double findRegionIdByCityCode(String cityCode){
		String sql;
		Cursor cursor = null;
		double regionId=0;
		openDatabase();
		try{
			// Unlike the lookup by name, only city-level rows match; the result is 0 when there is
			// no such row.
			sql="select "+REGION_ID +" from "+CITY_TABLE+" where "+CITY_CODE+" = ? and "+REGION_LEVEL+" = "+cityLevel;
			cursor=db.rawQuery(sql, new String[]{cityCode});
			if(cursor != null && cursor.moveToFirst()){
				do{
					regionId=cursor.getDouble(0);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		return regionId;
	}
	/**
	 * 根据城市编码查询该城市的name
	 * @param cityCode
	 * @return
	 * 
	 */
	public City findCityByCityCode(String cityCode){
		String sql;
		Cursor cursor = null;
		City city=null;
		openDatabase();
		try{
			sql="select "+REGION_ID +","+CITY_NAME+" from "+CITY_TABLE+" where "+CITY_CODE+" = ? and "+REGION_LEVEL+" = "+cityLevel;
			cursor=db.rawQuery(sql, new String[]{cityCode});
			// Only the first matching row is read; moveToNext moves the cursor from before the
			// first row onto it. The result stays null when nothing matches or the query fails.
			if(cursor != null && cursor.getCount()>0){
			if(cursor.moveToNext()){
					city=new City();
					city.setRegionId(cursor.getDouble(0));
					city.setCityName(cursor.getString(1));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		return city;
	}
	
	

	public static CityDataBase getCityDataBase(Context context){
		// checkVersion runs only here, once per process, when the instance is created.
		if(cityDataBase ==null){
			cityDataBase = new CityDataBase(context);
			cityDataBase.checkVersion();
		}
		if(cityDataBase.context == null)
			cityDataBase.context = context;
		return cityDataBase;
	}
	
	private void checkVersion(){
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The default "0" differs from VERSION_NEW, so a fresh install always goes through the
		// delete and the copy below.
		String version = mPreferences.getString("version", "0");
		// The old file is deleted first because copyDatabaseFile skips copying when a non-empty file
		// already exists.
		if (!version.equals(VERSION_NEW)) {
			deleteDatabaseFile();
			if (!copyDatabaseFile())
				return;
			SharedPreferences.Editor mEditor = mPreferences.edit();
			mEditor.putString("version", VERSION_NEW);
			// Written only after a copy that succeeded, so a failed copy or a crash before this line
			// repeats the copy on next launch.
			mEditor.commit();
		}
	}
	private void deleteDatabaseFile() { // 删除数据库文件
		String databaseFilename = appendDbPath();
		File dbfile = new File(databaseFilename);
		// 删除存在的
		if (dbfile.exists()) {
			dbfile.delete();
		}
	}
	/**
	 * 打开数据库
	 */
	public void openDatabase(){
		// Opens read-write with NO_LOCALIZED_COLLATORS, which skips the locale setup
		// SQLiteDatabase would otherwise do, so the prebuilt file is used as shipped. The call
		// sits before each query's try block, so a missing file makes the exception reach the
		// caller.
		db = SQLiteDatabase.openDatabase(appendDbPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	/**
	 * Returns true without copying when a non-empty file is already there. Returns false if the
	 * asset cannot be opened or the write fails; checkVersion then does not save the version.
	 */
	private boolean copyDatabaseFile() {
		String databaseFilename = appendDbPath();
		File dir = new File(getDatabasesPath(context));
		// mkdir creates only the last level; its parent is the app data directory, taken from
		// getDatabasesPath.
		if (!dir.exists())
			dir.mkdir();
		File dbf = new File(databaseFilename);
		// 不存在的时候复制数据库文件
		if ((!dbf.exists()) || dbf.length() == 0) {
			InputStream is = null;
			try {
				is = context.getAssets().open(Db_Name);
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[8192];
				int count = 0;
				// Streams the asset in 8 KB chunks; read returns -1 at the end of the stream,
				// which ends the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				// A partly written file may remain here. Because the version was not saved, the
				// next checkVersion deletes that file before copying again.
				e.printStackTrace();
				try {
					if (fos != null)
						fos.close();
					is.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				return false;
			}
		}
		return true;
	}
	/**
	 * 返回String类型路径/data/data/<pkgName>/databases/<dbName>
	 * 
	 * @return
	 */
	private String appendDbPath() {
		StringBuffer dbpath = new StringBuffer();
		dbpath.append(getDatabasesPath(context)).append("/").append(Db_Name);
		return dbpath.toString();
	}

	/**
	 * 返回Sring类型路径/data/data/<pkgName>/databases
	 * 
	 * @param context
	 * @return
	 */
	private String getDatabasesPath(Context context) {
		String database_path = context.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		// Drops the last path segment, so "/data/data/pkg/files" becomes "/data/data/pkg", to
		// which "/databases" is then appended.
		database_path = database_path.substring(0,
				database_path.lastIndexOf("/"));
		return new StringBuilder(database_path).append("/databases").toString();
	}
	
	
	/**
	 * 关闭数据库
	 */
	public void close(){
		// Needs a prior openDatabase. releaseMemory asks SQLite to free what memory it can before
		// the connection closes.
		SQLiteDatabase.releaseMemory();
		db.close();
	}
	/**
	 * 执行SQL语句
	 * @param paramString
	 */
	public void executeSQL(String paramString){
		db.execSQL(paramString);
	}
}
