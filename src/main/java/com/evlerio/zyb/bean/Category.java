/*
 * Plain holder for a category's code, name and type; the code is what CategoryDetailAdapter passes
 * on as CATEGORY_CODE.
 */
package com.evlerio.zyb.bean;

/**
 * 分类：编码、名称和类型（来自内置分类数据库）
 */
public class Category {

	private String code;
	private String name;
	private int type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
