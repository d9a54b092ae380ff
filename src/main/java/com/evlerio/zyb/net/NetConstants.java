package com.evlerio.zyb.net;

import com.evlerio.zyb.util.PropertiesUtil;

public class NetConstants {
	public static final String SUCCESS="000000";//请求成功
	public static final String REQUEST_FAILURE="000999";//请求失败
	public static final String NETWORK_TOO_BAD="999998";//网络不好
	public static final String NO_NETWORK="999999";//设备无网络
	//服务器Ip和端口
	public static final String URL_MICRO_STATION_OFFICIAL_WEBSITE = getMicroWebsiteIp("http", "micro_website_ip", "", "");// 指云宝官网
	public static final String URL_IMAGE_SERVER =getMicroWebsiteIp("http", "img_ip", "", "");// 指云宝图片路径
	private static final String URL =getMicroWebsiteIp("http", "server_ip", "server_port", "zyb/api/");// 指云宝API接口

	//企业账号
	public static String getEnterpriseAccount(){
		// Read on every call, not stored.
		return  PropertiesUtil.readValue("enterprise");
	}


	//根据接口名获取请求路径
	public static String getUrl(String method){
		StringBuffer str = new StringBuffer(URL);
		if (method != null) {
			// For example, GET_KEYS gives the API base followed by "keyWord/public/getKeys".
			return str.append(method).toString();
		} else {
			// A null method yields this text, not a URL.
			return "interface name can't be empty!";
		}
	}

	//拼接URL
	private static String getMicroWebsiteIp(String protocol, String paramString, String portName, String projectName) {
		StringBuffer str = new StringBuffer();
		str.append(protocol).append("://");
		if (paramString != null && !paramString.equals("")) {
			String address = PropertiesUtil.readValue(paramString);
			str.append(address);
		}
		if (portName != null && !portName.equals("")) {
			str.append(getPort(portName));
		}
		// The slash is added even when projectName is empty.
		str.append("/").append(projectName);
		return str.toString();
	}
	private static String getPort(String portName) {
		String port = PropertiesUtil.readValue(portName);
		// A missing port gives "", so no colon is added.
		return port != null ? ":" + port : "";
	}


	//*************   接口名称   *************//
	public static final String GET_APPINITDATA = "init/public/getAppInitData";
	public static final String DELETE_PRESS = "message/public/deletePress";
	public static final String DO_VISIT = "sitevisit/public/doVisit";
	public static final String FOLLOW_SITE = "attention/public/followSite";
	public static final String GET_CARROUSELS = "imageAdvert/public/getCarrousels";
	public static final String GET_FOLLOW_SITE = "attention/public/getFollowSite";
	public static final String GET_KEYS = "keyWord/public/getKeys";
	public static final String GET_PRESSES = "message/public/getPresses";
	public static final String GET_RECOMMEND_SITES = "site/public/getRecommendSites";
	public static final String GET_UPDATE_INFO = "versions/public/getUpdateInfo";
	public static final String QUERY_NEARBY_SITES = "site/public/queryNearbySites";
	public static final String QUERY_SITES = "site/public/querySites";
	public static final String QUERY_SITES_BY_CATEGORYCODE = "site/public/querySitesByCategoryCode";
	public static final String QUERY_SITES_BY_IDS = "site/public/querySitesByIds";
	public static final String UN_FOLLOW_SITE = "attention/public/unfollowSite";

}
