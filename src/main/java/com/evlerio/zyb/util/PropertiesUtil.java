/*
 * Looks up one key in the config.properties resource on the class path, loading the file again on
 * every call; a missing file, missing key or read error gives null.
 */
package com.evlerio.zyb.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取随应用打包的配置文件 config.properties（服务器地址、端口等）
 */
public class PropertiesUtil {
	private static final String CONFIG_FILE = "/config.properties";

	/**
	 * 读取配置项，文件或配置项不存在时返回 null
	 */
	public static String readValue(String key) {
		InputStream in = PropertiesUtil.class.getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			return null;
		}
		Properties properties = new Properties();
		try {
			properties.load(in);
			return properties.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
