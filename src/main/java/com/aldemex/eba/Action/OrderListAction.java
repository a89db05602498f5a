/*
 * Builds the request for an order-list call and turns its reply into an OrderListResult. Each
 * setter hands one key/value pair to the inherited addJsonParam, and setVersion first packs six
 * numbers into a nested JSON object under "Version". parseJson is the SoapAction hook that
 * receives the raw reply text and passes all parsing to OrderListResult.parseData, so any parse
 * exception propagates out of it.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAction extends SoapAction<OrderListResult> {

	public OrderListAction(String url, Context context) {
		super(url, context);
	}

	@Override
	protected OrderListResult parseJson(String data) throws Exception {
		OrderListResult result = new OrderListResult();
		result.parseData(data);
		return result;
	}

	public void setErrorCode(String ErrorCode) {
		addJsonParam("ErrorCode", ErrorCode);
	}

	public void setErrorMessage(String ErrorMessage) {
		addJsonParam("ErrorMessage", ErrorMessage);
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

	public void setJsonData(String JsonData) {
		addJsonParam("JsonData", JsonData);
	}

	public void setMsgCode(String MsgCode) {
		addJsonParam("MsgCode", MsgCode);
	}

	public void setVersion(Integer Major, Integer Minor, Integer Build,
			Integer Revision, Integer MajorRevision, Integer MinorRevision) {
		// A null argument leaves its key out, because org.json's put removes the mapping when the
		// value is null; the object is still added if a put throws.
		JSONObject jo = new JSONObject();
		try {
			jo.put("Major", Major);
			jo.put("Minor", Minor);
			jo.put("Build", Build);
			jo.put("Revision", Revision);
			jo.put("MajorRevision", MajorRevision);
			jo.put("MinorRevision", MinorRevision);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addJsonParam("Version", jo);
	}

	public void setLanguage(String Language) {
		addJsonParam("Language", Language);
	}

}
