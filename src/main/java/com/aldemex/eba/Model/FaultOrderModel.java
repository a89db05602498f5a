/*
 * Carries one fault report as seven string fields, each with a plain getter and setter; nothing is
 * checked or converted, so ids and createTime stay whatever text the caller sets, and unset fields
 * are null.
 */
package com.aldemex.eba.Model;

/**
 * 故障报单草稿: one row of t_fault_entry.
 */
public class FaultOrderModel {

	private String id;
	/**
	 * The scan screen passes decoded QR text to EBAFaultEntryActivity under this same name,
	 * logicEquipID.
	 */
	private String logicEquipID;
	private String faultTypeID;
	private String noRepairPhoto;
	private String faultDesc;
	private String createUserID;
	/**
	 * Held as text; its format is whatever the code filling the object writes.
	 */
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogicEquipID() {
		return logicEquipID;
	}

	public void setLogicEquipID(String logicEquipID) {
		this.logicEquipID = logicEquipID;
	}

	public String getFaultTypeID() {
		return faultTypeID;
	}

	public void setFaultTypeID(String faultTypeID) {
		this.faultTypeID = faultTypeID;
	}

	public String getNoRepairPhoto() {
		return noRepairPhoto;
	}

	public void setNoRepairPhoto(String noRepairPhoto) {
		this.noRepairPhoto = noRepairPhoto;
	}

	public String getFaultDesc() {
		return faultDesc;
	}

	public void setFaultDesc(String faultDesc) {
		this.faultDesc = faultDesc;
	}

	public String getCreateUserID() {
		return createUserID;
	}

	public void setCreateUserID(String createUserID) {
		this.createUserID = createUserID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
