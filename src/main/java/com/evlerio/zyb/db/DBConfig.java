package com.evlerio.zyb.db;

/**
 * DataBase config
 */
public class DBConfig {
	/** 智研宝数据库名称 */
	public static final String DB_NAME_ZYB = "zyb.db";
	/** 收藏表 */
	public static final String TABLE_NAME_COLLECTION = "collection";
	/** 企业分局表 */
	public static final String TABLE_NAME_MODE_SETTING = "mode_setting";
	/** 更新时间戳存储表(新闻新闻 、时事热点、微信公共号、需求) */
	public static final String TABLE_NAME_PRESS = "press";
	/** 搜索记录 */
	public static final String TABLE_NAME_SEARCH_RECORD = "search_record";
}
