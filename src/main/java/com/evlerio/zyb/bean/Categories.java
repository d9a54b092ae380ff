/*
 * A Category that also holds its sub-categories, so a group and its children travel as one object.
 */
package com.evlerio.zyb.bean;

import java.util.ArrayList;

/**
 * 一级分类及其下的子分类
 */
public class Categories extends Category {

	private ArrayList<Category> categories;

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}
}
