/*
 * Unpacks a receive reply by parsing "msg", then the JSON text held in its "CustomResult", and
 * branching on ErrorCode. On 0 it copies the session fields, version and language, and keeps
 * JsonData as raw text in jsondata for the caller to parse; on any other code it sets only
 * errorMessage.
 */
package com.aldemex.eba.Action;

import com.alibaba.fastjson.JSON;
import com.aldemex.eba.utils.SoapResult;

import org.json.JSONObject;

public class ReceiveResult extends SoapResult {

	public String jsondata;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jo = new JSONObject(data);
		jo = jo.getJSONObject("msg");

		JSONObject customresultO = new JSONObject(jo.getString("CustomResult"));// CustomResult

		int result = customresultO.getInt("ErrorCode");
		if (result == 0) {
			tokenID = customresultO.getString("TokenID");
			msgID = customresultO.getString("MsgID");
			msgTime = customresultO.getString("MsgTime");
			msgCode = customresultO.getString("MsgCode");
			jsondata = customresultO.getString("JsonData");

			String Version = customresultO.getString("Version");
			version = JSON.parseObject(Version, VersionModel.class);
			language = customresultO.getString("Language");
		} else {
			errorMessage = customresultO.getString("ErrorMessage");
		}
	}

}
