/*
 * Reads the error code and message out of the CustomResult part of a reply.
 */
package com.aldemex.eba.Action;

import com.aldemex.eba.utils.SoapResult;

import org.json.JSONObject;

public class CustomResult extends SoapResult {

    public String TokenID;
    public String MsgID;
    public String MsgTime;
    public String MsgCode;
    public String ErrorCode;
    public String ErrorMessage;
    public String JsonData;
    public String Version;
    public String Language;



    @Override
    public void parseData(String data) throws Exception {
        JSONObject jsonData = new JSONObject(data);
        JSONObject msg = new JSONObject(jsonData.getString("msg"));

        JSONObject customResult = new JSONObject(msg.getString("CustomResult"));
        ErrorMessage = customResult.getString("ErrorMessage");
        ErrorCode=customResult.getString("ErrorCode");

    }
}
