/*
 * Builds the request for a scan-address call and turns its reply into a ScanAddrResult. The
 * setters pass key/value pairs to the inherited addJsonParam, and parseJson hands the raw reply
 * text to ScanAddrResult.parseData.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanAddrAction extends SoapAction<ScanAddrResult> {

	public ScanAddrAction(String url, Context context) {
		super(url, context);
	}

	@Override
	protected ScanAddrResult parseJson(String data) throws Exception {
		ScanAddrResult result = new ScanAddrResult();
		result.parseData(data);
		return result;
	}

	public void setTokenID(String TokenID) {
		addJsonParam("TokenID", TokenID);
	}

	public void setMsgID(String MsgID) {
		addJsonParam("MsgID", MsgID);
	}

	public void setMsgTime(String MsgTime) {
		addJsonParam("MsgTime", MsgTime);
	}

	public void setMsgCode(String MsgCode) {
		addJsonParam("MsgCode", MsgCode);
	}

	public void setJsonData(String Json) {
		addJsonParam("JsonData", Json);
	}

	/**
	 * Writes fixed values into the caller's object, Major 1 and all others 0, replacing any keys
	 * of the same name, so the object passed in is changed before it is added as "Version".
	 */
	public void setVersionJson(JSONObject jo) {
		try {
			jo.put("Major", 1);
			jo.put("Minor", 0);
			jo.put("Build", 0);
			jo.put("Revision", 0);
			jo.put("MajorRevision", 0);
			jo.put("MinorRevision", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addJsonParam("Version", jo);
	}

	public void setLanguage(String Language) {
		addJsonParam("Language", Language);
	}

}
