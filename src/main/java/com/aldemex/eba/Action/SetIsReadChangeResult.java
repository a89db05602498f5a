/*
 * Reads "msg", parses the JSON text in its "CustomResult", and stores that object's "JsonData" as
 * text in ischangeok without checking ErrorCode, so a reply lacking JsonData throws.
 */
package com.aldemex.eba.Action;

import com.aldemex.eba.utils.SoapResult;

import org.json.JSONObject;

public class SetIsReadChangeResult extends SoapResult {

	public String ischangeok;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jo = new JSONObject(data);
		jo = jo.getJSONObject("msg");
		
		JSONObject customresultO = new JSONObject(jo.getString("CustomResult"));// CustomResult
		
		ischangeok = customresultO.getString("JsonData");
	}

}
