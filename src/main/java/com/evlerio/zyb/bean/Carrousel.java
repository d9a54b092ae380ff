/*
 * Serializable banner entry holding an image path, a link and a title, readable only through
 * getters; toString prints all three fields.
 */
package com.evlerio.zyb.bean;

import java.io.Serializable;

/**
 * 轮播图：图片（相对路径）、链接和标题
 */
public class Carrousel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String adImage;
	private String adLink;
	private String adTitle;

	public String getAdImage() {
		return adImage;
	}

	public String getAdLink() {
		return adLink;
	}

	public String getAdTitle() {
		return adTitle;
	}

	@Override
	public String toString() {
		return "Carrousel{adImage=" + adImage + ", adLink=" + adLink + ", adTitle=" + adTitle + "}";
	}
}
