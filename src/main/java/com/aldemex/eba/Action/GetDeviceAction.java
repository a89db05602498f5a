/*
 * Builds the request for the device list. Setters store token, message id, time, code, language
 * and version values through addJsonParam. parseJson hands the reply to GetDeviceResult, which
 * yields one DeviceResultModel for each device entry.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceAction extends SoapAction<GetDeviceResult> {

    public GetDeviceAction(String action, Context context) {

        super(action, context);
    }

    @Override
    protected GetDeviceResult parseJson(String json) throws Exception {
        GetDeviceResult ret = new GetDeviceResult();
        ret.parseData(json);

        return ret;
    }

    public void setErrorCode(String errorcode) {
        addJsonParam("ErrorCode", errorcode);
    }

    public void setErrorMessage(String errormessage) {
        addJsonParam("ErrorMessage", errormessage);
    }

    @Override
    public void setTokenID(String tokenid) {
        addJsonParam("TokenID", tokenid);
    }

    @Override
    public void setMsgID(String msgID) {
        addJsonParam("MsgID", msgID);
    }

    @Override
    public void setMsgTime(String msgTime) {
        addJsonParam("MsgTime", msgTime);
    }

    @Override
    public void setJsonData(String jsondata) {
        addJsonParam("JsonData", jsondata);
    }

    @Override
    public void setMsgCode(String msgCode) {
        addJsonParam("MsgCode", msgCode);
    }

    @Override
    public void setVersion(Integer Major, Integer Minor, Integer Build, Integer Revision, Integer majorRevision,
            Integer minorRevision) {
        JSONObject json = new JSONObject();
        try {
            json.put("Major", Major);
            json.put("Minor", Minor);
            json.put("Build", Build);
            json.put("Revision", Revision);
            json.put("MajorRevision", majorRevision);
            json.put("MinorRevision", minorRevision);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        addJsonParam("Version", json);
    }

    @Override
    public void setLanguage(String language) {
        addJsonParam("Language", language);
    }

}
