/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.evlerio.zyb.bean;

public class HotKeyBean {
	
}
