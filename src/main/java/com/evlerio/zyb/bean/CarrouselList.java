/*
 * Holds a serializable list of Carrousel items and renders it as text, joining each item's
 * toString inside brackets with no separator.
 */
package com.evlerio.zyb.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 轮播图集合
 */
public class CarrouselList implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<Carrousel> carrouselList;

	public ArrayList<Carrousel> getCarrouselList() {
		return carrouselList;
	}

	public void setCarrouselList(ArrayList<Carrousel> carrouselList) {
		this.carrouselList = carrouselList;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Carrousel{ ");
		if (carrouselList != null) {
			sb.append("[");
			for (Carrousel carrouselObj : carrouselList) {
				sb.append(carrouselObj.toString());
			}
			sb.append("]");
		} else {
			// Removes the trailing space after the brace, so a null list prints as Carrousel{}
			// rather than Carrousel{ }.
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("}");
		return sb.toString();
	}

}
