package com.evlerio.plug.citylist.bean;

import java.io.Serializable;

/**
 * A county (district) of a city, a row of the region table whose parent_id is the city's id;
 * Serializable because a City carries its list of counties.
 */
public class County implements Serializable {
	// 序列版本
	private static final long serialVersionUID = 1L;
	// 县名
	private String countyName;

	/**
	 * Takes no arguments; countyName stays null until setCountyName is called.
	 */
	public County() {
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
}
