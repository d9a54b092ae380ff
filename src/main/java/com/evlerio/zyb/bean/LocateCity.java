/*
 * One location fix as MainActivity builds it in onReceiveLocation: the city name, the address
 * string and the coordinates. MainActivity keeps it in ZybApplication.locateCity and saves it in
 * preferences.
 */
package com.evlerio.zyb.bean;

/**
 * 定位结果：所在城市、地址和经纬度
 */
public class LocateCity {

	private String cityName;
	private String address;
	private double longitude;
	private double latitude;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
