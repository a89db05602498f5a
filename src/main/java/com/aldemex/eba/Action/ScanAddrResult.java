/*
 * Unpacks a scan-address reply through nested JSON text: "msg", then its "CustomResult", then, on
 * success only, "JsonData". ErrorCode and ErrorMessage are stored as strings on every reply, while
 * the attendance fields stay null unless ErrorCode is "0".
 */
package com.aldemex.eba.Action;

import com.aldemex.eba.utils.SoapResult;

import org.json.JSONObject;

public class ScanAddrResult extends SoapResult {

	private static final long serialVersionUID = 1L;
	public String TokenID;
	public String MsgID;
	public String MsgTime;
	public String ErrorCode;
	public String ErrorMessage;
	public String JsonData;
	public String MsgCode;
	public String Version;
	public String Language;
	public String AttendanceID;
	public String AttendanceName;
	public String Isstop;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jo = new JSONObject(data);
		String msg = jo.getString("msg");
		JSONObject msgO = new JSONObject(msg);
		String CustomResult = msgO.getString("CustomResult");
		JSONObject customResultO = new JSONObject(CustomResult);
		// Both keys are read before the success check, so a reply with no ErrorMessage throws even
		// when ErrorCode is "0".
		ErrorCode = customResultO.getString("ErrorCode");
		ErrorMessage = customResultO.getString("ErrorMessage");
		// A failed lookup may carry no point in JsonData; its ErrorMessage is what the caller shows.
		if (!ErrorCode.equals("0"))
			return;
		String jsonData = customResultO.getString("JsonData");
		JSONObject jsonDataO = new JSONObject(jsonData);
		AttendanceID = jsonDataO.getString("AttendanceID");
		AttendanceName = jsonDataO.getString("AttendanceName");
		// The reply key is "IsStop", spelled differently from the field Isstop.
		Isstop = jsonDataO.getString("IsStop");
	}

}
