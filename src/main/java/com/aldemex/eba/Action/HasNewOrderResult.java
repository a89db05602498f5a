/*
 * Keeps the count of new orders from a reply as text.
 */
package com.aldemex.eba.Action;

import com.aldemex.eba.utils.SoapResult;

import org.json.JSONObject;

public class HasNewOrderResult extends SoapResult {

    /**
     * Stays "0" when the reply's ErrorCode is non-zero, so a count is always present after
     * parsing.
     */
    public String newordercount = "0";

    @Override
    public void parseData(String data) throws Exception {
        JSONObject jsonData = new JSONObject(data);
        JSONObject msg = jsonData.getJSONObject("msg");

        JSONObject customResult = new JSONObject(msg.getString("CustomResult"));
        int flag = customResult.getInt("ErrorCode");
        if (flag == 0) {
            newordercount = customResult.getString("JsonData");
        }
    }

}
