/*
 * Serializable holder for one city: a numeric region id, the city's name, a pinyin first character
 * and an optional list of County objects. No constructor or setter validates or copies anything,
 * so each getter returns exactly what was stored. CityDataBase fills only the id and name of the
 * instances it builds.
 */
package com.evlerio.plug.citylist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable{
	// 序列版本
	private static final long serialVersionUID = 1L;
	// 城市Id
	private double regionId;
	// 城市名
	private String cityName;
	// 首字名（拼音）
	private String firstChar;
	//县
	private ArrayList<County>  countys;
	public City(){}
	
	/**
	 * Leaves regionId at 0.0 and countys null, so callers must check the list before iterating it.
	 */
	public City(String cityName, String firstChar) {
		super();
		this.cityName = cityName;
		this.firstChar = firstChar;
	}

	public City(double regionId, String cityName, String firstChar) {
		super();
		this.regionId = regionId;
		this.cityName = cityName;
		this.firstChar = firstChar;
	}
	
	public City(double regionId, String cityName, String firstChar,
			ArrayList<County> countys) {
		super();
		this.regionId = regionId;
		this.cityName = cityName;
		this.firstChar = firstChar;
		this.countys = countys;
	}

	public double getRegionId() {
		return regionId;
	}

	public void setRegionId(double regionId) {
		this.regionId = regionId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public ArrayList<County> getCountys() {
		return countys;
	}

	public void setCountys(ArrayList<County> countys) {
		this.countys = countys;
	}
}
