/*
 * Takes the URL from the CustomResult text inside the reply's msg object.
 */
package com.aldemex.eba.Action;

import com.aldemex.eba.utils.SoapResult;

import org.json.JSONObject;

public class GetPerformanceUrlResult extends SoapResult {

    public String url;

    @Override
    public void parseData(String data) throws Exception {
        JSONObject jsonData = new JSONObject(data);
        JSONObject msg = jsonData.getJSONObject("msg");
        JSONObject customresult = new JSONObject(msg.getString("CustomResult"));
        // JsonData is kept as a plain string, not parsed as JSON.
        url = customresult.getString("JsonData");

    }

}
