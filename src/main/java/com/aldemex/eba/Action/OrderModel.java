/*
 * Holds one work order as plain strings and moves it between Android components through Parcel.
 * Every field starts as "", and most getters replace the literal text "null" with "无" for display,
 * while every setter stores its value unchanged. CREATOR and writeToParcel share one fixed field
 * order, so an order built by OrderListResult keeps only the parceled fields when it is passed on.
 */
package com.aldemex.eba.Action;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {

	/**
	 * The "" defaults let the getters' equalsIgnoreCase calls run on an order whose setters were
	 * never called.
	 */
	private String orderID = "";
	private String faultTypeID = "";
	private String faultTypeName = "";
	private String logicEquipID = "";
	private String logicName = "";
	private String installSite = "";
	private String orderNumber = "";
	private String orderName = "";
	private String orderTypeID = "";
	private String state = "";
	private String menuName = "";
	private String cityName = "";
	private String noRepairPhoto = "";
	private String faultDesc = "";
	private String msgTime = "";

	/**
	 * These fields are capitalised unlike the first block, and several of their setters assign
	 * without "this.", which works because each parameter name starts in lower case.
	 */
	private String isCheck = "";
	private String CheckResult = "";
	private String CheckUserID = "";
	private String CreateTime = "";
	private String RepairPhoto = "";
	private String Reason = "";
	private String HandleNote = "";
	private String HandleUser = "";
	private String HandleTime = "";
	private String IsView = "";
	private String ProcjectName = "";
	
	
	
	
	
	/**
	 * Unlike most getters, getIsView, getMsgTime and getIsCheck return the stored text as is, so a
	 * "null" string reaches the caller unchanged.
	 */
	public String getIsView() {
		return IsView;
	}

	public void setIsView(String isView) {
		IsView = isView;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	/**
	 * The match ignores case but must be exact: a stored "NULL" or "null" returns "无", while "" or
	 * " null" with a leading space comes back unchanged.
	 */
	public String getOrderID() {
		return orderID.equalsIgnoreCase("null") ? "无" : orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getFaultTypeID() {
		return faultTypeID.equalsIgnoreCase("null") ? "无" : faultTypeID;
	}

	public void setFaultTypeID(String faultTypeID) {
		this.faultTypeID = faultTypeID;
	}

	public String getFaultTypeName() {
		return faultTypeName.equalsIgnoreCase("null") ? "无" : faultTypeName;
	}

	public void setFaultTypeName(String faultTypeName) {
		this.faultTypeName = faultTypeName;
	}

	public String getLogicEquipID() {
		return logicEquipID.equalsIgnoreCase("null") ? "无" : logicEquipID;
	}

	public void setLogicEquipID(String logicEquipID) {
		this.logicEquipID = logicEquipID;
	}

	public String getLogicName() {
		return logicName.equalsIgnoreCase("null") ? "无" : logicName;
	}

	public void setLogicName(String logicName) {
		this.logicName = logicName;
	}

	public String getInstallSite() {
		return installSite.equalsIgnoreCase("null") ? "无" : installSite;
	}

	public void setInstallSite(String installSite) {
		this.installSite = installSite;
	}

	public String getOrderNumber() {
		return orderNumber.equalsIgnoreCase("null") ? "无" : orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderName() {
		return orderName.equalsIgnoreCase("null") ? "无" : orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderTypeID() {
		return orderTypeID.equalsIgnoreCase("null") ? "无" : orderTypeID;
	}

	public void setOrderTypeID(String orderTypeID) {
		this.orderTypeID = orderTypeID;
	}

	public String getState() {
		return state.equalsIgnoreCase("null") ? "无" : state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMenuName() {
		return menuName.equalsIgnoreCase("null") ? "无" : menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getCityName() {
		return cityName.equalsIgnoreCase("null") ? "无" : cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getNoRepairPhoto() {
		return noRepairPhoto.equalsIgnoreCase("null") ? "无" : noRepairPhoto;
	}

	public void setNoRepairPhoto(String noRepairPhoto) {
		this.noRepairPhoto = noRepairPhoto;
	}

	public String getFaultDesc() {
		return faultDesc.equalsIgnoreCase("null") ? "无" : faultDesc;
	}

	public void setFaultDesc(String faultDesc) {
		this.faultDesc = faultDesc;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * 0 declares that the parceled contents hold no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The capitalised fields from here on get the same "null" to "无" mapping as the first block.
	 */
	public String getCheckUserID() {
		return CheckUserID.equalsIgnoreCase("null") ? "无" : CheckUserID;
	}

	public void setCheckUserID(String checkUserID) {
		this.CheckUserID = checkUserID;
	}

	public String getCreateTime() {
		return CreateTime.equalsIgnoreCase("null") ? "无" : CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getRepairPhoto() {
		return RepairPhoto.equalsIgnoreCase("null") ? "无" : RepairPhoto;
	}

	public void setRepairPhoto(String repairPhoto) {
		RepairPhoto = repairPhoto;
	}

	public String getReason() {
		return Reason.equalsIgnoreCase("null") ? "无" : Reason;
	}

	public void setReason(String reason) {
		Reason = reason;
	}

	public String getHandleNote() {
		return HandleNote.equalsIgnoreCase("null") ? "无" : HandleNote;
	}

	public void setHandleNote(String handleNote) {
		HandleNote = handleNote;
	}

	public String getHandleUser() {
		return HandleUser.equalsIgnoreCase("null") ? "无" : HandleUser;
	}

	public void setHandleUser(String handleUser) {
		HandleUser = handleUser;
	}

	public String getHandleTime() {
		return HandleTime.equalsIgnoreCase("null") ? "无" : HandleTime;
	}

	public void setHandleTime(String handleTime) {
		HandleTime = handleTime;
	}

	public String getCheckResult() {
		return CheckResult.equalsIgnoreCase("null") ? "无" : CheckResult;
	}

	public void setCheckResult(String checkResult) {
		CheckResult = checkResult;
	}
	
	public String getProcjectName() {
		return ProcjectName.equalsIgnoreCase("null") ? "无" : ProcjectName;
	}

	public void setProcjectName(String procjectName) {
		ProcjectName = procjectName;
	}

	/**
	 * Rebuilds an order from a Parcel filled by writeToParcel; each readString must line up with
	 * its matching write, so moving one line on only one side shifts every later field into the
	 * wrong slot.
	 */
	public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {

		@Override
		public OrderModel createFromParcel(Parcel in) {
			// The 21 reads below follow writeToParcel's order, from menuName first to installSite
			// last.
			OrderModel ord = new OrderModel();
			ord.menuName = in.readString();
			ord.cityName = in.readString();
			ord.logicName = in.readString();
			ord.faultTypeName = in.readString();
			ord.faultDesc = in.readString();
			ord.noRepairPhoto = in.readString();
			ord.faultTypeID = in.readString();
			ord.logicEquipID = in.readString();
			ord.orderID = in.readString();
			ord.isCheck = in.readString();
			ord.CheckUserID = in.readString();
			ord.CreateTime = in.readString();
			ord.RepairPhoto = in.readString();
			ord.Reason = in.readString();
			ord.HandleNote = in.readString();
			ord.HandleUser = in.readString();
			ord.HandleTime = in.readString();
			ord.CheckResult = in.readString();
			ord.IsView = in.readString();
			ord.ProcjectName = in.readString();
			// installSite comes last here and in writeToParcel, although it is declared among the
			// first fields.
			ord.installSite = in.readString();
			return ord;
		}

		// Called by the Parcelable machinery when an array of orders is unparceled; it only
		// allocates empty slots.
		@Override
		public OrderModel[] newArray(int size) {
			return new OrderModel[size];
		}
	};

	/**
	 * orderNumber, orderName, orderTypeID, state and msgTime are not written, so an
	 * unparceled copy holds "" for them. A new field must go at the same position here and in
	 * createFromParcel. The flags argument is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(menuName);
		dest.writeString(cityName);
		dest.writeString(logicName);
		dest.writeString(faultTypeName);
		dest.writeString(faultDesc);
		dest.writeString(noRepairPhoto);
		dest.writeString(faultTypeID);
		dest.writeString(logicEquipID);
		dest.writeString(orderID);
		dest.writeString(isCheck);
		dest.writeString(CheckUserID);
		dest.writeString(CreateTime);
		dest.writeString(RepairPhoto);
		dest.writeString(Reason);
		dest.writeString(HandleNote);
		dest.writeString(HandleUser);
		dest.writeString(HandleTime);
		dest.writeString(CheckResult);
		dest.writeString(IsView);
		dest.writeString(ProcjectName);
		dest.writeString(installSite);

	}

}
