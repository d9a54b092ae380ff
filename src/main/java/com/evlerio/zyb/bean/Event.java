/*
 * Message posted on EventBus: receivers compare the string flag to pick out the event, and the
 * payload can be of any type or null when unused.
 */
package com.evlerio.zyb.bean;

/**
 * EventBus 事件：事件标记和附带的数据
 */
public class Event {

	private String eventFlag;
	private Object data;

	public Event() {
	}

	public Event(String eventFlag, Object data) {
		this.eventFlag = eventFlag;
		this.data = data;
	}

	public String getEventFlag() {
		return eventFlag;
	}

	public void setEventFlag(String eventFlag) {
		this.eventFlag = eventFlag;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
