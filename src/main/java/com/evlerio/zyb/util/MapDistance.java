/*
 * Shared singleton that computes great-circle distance in metres with the haversine formula on a
 * 6,371 km sphere, and formats it for display.
 */
package com.evlerio.zyb.util;

/**
 * 两个经纬度之间的距离（按球面计算，单位米）及其显示格式
 */
public class MapDistance {
	/** 地球平均半径（米） */
	private static final double EARTH_RADIUS = 6371000;
	private static MapDistance mapDistance;

	private MapDistance() {
	}

	public static synchronized MapDistance getInstance() {
		if (mapDistance == null) {
			mapDistance = new MapDistance();
		}
		return mapDistance;
	}

	/**
	 * 两点之间的距离（米）
	 */
	public double getShortDoubleDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Clamping sqrt(a) to 1 keeps asin inside its domain when rounding lifts a slightly above
		// 1.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * 距离显示：不足1000米显示为 "850m"，否则为 "1.2km"
	 */
	public String trans(double distance) {
		// Rounding comes after the test, so 999.6 shows as "1000m", while 1234 shows as "1.2km".
		if (distance < 1000) {
			return Math.round(distance) + "m";
		}
		return String.format("%.1fkm", distance / 1000);
	}
}
