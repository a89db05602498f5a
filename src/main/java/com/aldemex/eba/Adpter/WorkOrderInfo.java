/*
 * Plain data holder for a work order's logic name, message time, order type ID and menu name, each
 * a private string reachable only through its getter and setter.
 */
package com.aldemex.eba.Adpter;

public class WorkOrderInfo {
	private String logicName;
	private String msgTime;
	private String orderTypeID;

	private String menuname;
	
	public String getMenuname(){
		return this.menuname;
	}
	public void setMenuname(String name){
		this.menuname = name;
	}
	
	public String getLogicName() {
		return logicName;
	}
	public void setLogicName(String logicName) {
		this.logicName = logicName;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	public String getOrderTypeID(){
		return orderTypeID;
	}
	public void setOrderTypeID(String orderTypeID){
		this.orderTypeID = orderTypeID;
	}
}
