/*
 * Holds one logical device's ID, name, code and type ID as strings. Each getter returns "无" in
 * place of the literal text "null", compared ignoring case, so "NULL" maps the same way; any other
 * value is returned unchanged. Setters store values as given.
 */
package com.aldemex.eba.Model;

public class DeviceResultModel {
	/**
	 * 逻辑设备ID
	 */
	private String LogicEquipID;
	/**
	 * 逻辑设备名称
	 */
	private String LogicName;
	/**
	 * 设备编码
	 */
	private String EquipCodep;
	/**
	 * 设备类型ID
	 */
	private String EquipTypeID;

	public String getLogicEquipID() {
		return LogicEquipID.equalsIgnoreCase("null") ? "无" : LogicEquipID;
	}

	public void setLogicEquipID(String logicEquipID) {
		LogicEquipID = logicEquipID;
	}

	public String getLogicName() {
		return LogicName.equalsIgnoreCase("null") ? "无" : LogicName;
	}

	public void setLogicName(String logicName) {
		LogicName = logicName;
	}

	public String getEquipCodep() {
		return EquipCodep.equalsIgnoreCase("null") ? "无" : EquipCodep;
	}

	public void setEquipCodep(String equipCodep) {
		EquipCodep = equipCodep;
	}

	public String getEquipTypeID() {
		return EquipTypeID.equalsIgnoreCase("null") ? "无" : EquipTypeID;
	}

	public void setEquipTypeID(String equipTypeID) {
		EquipTypeID = equipTypeID;
	}
}
