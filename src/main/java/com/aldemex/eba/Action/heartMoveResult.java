/*
 * Reads the heartbeat reply's "msg" object, parses the JSON text under "AliveResult" rather than
 * "CustomResult", prints it to standard output, and keeps only its ErrorCode, as an int, in
 * ismove.
 */
package com.aldemex.eba.Action;

import com.aldemex.eba.utils.SoapResult;

import org.json.JSONObject;

public class heartMoveResult extends SoapResult {

	private String tokenID;
	public int ismove;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jo = new JSONObject(data);
		jo = jo.getJSONObject("msg");
		
		JSONObject aliveResultO = new JSONObject(jo.getString("AliveResult"));
		System.out.println(aliveResultO.toString());
		ismove = aliveResultO.getInt("ErrorCode");
				
	}

}
