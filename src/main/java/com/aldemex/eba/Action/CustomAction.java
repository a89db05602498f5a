/*
 * Builds a custom request in which each setter stores one named value through the inherited
 * addJsonParam. parseJson turns the raw reply into a CustomResult that holds the reply's error
 * code and message.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAction  extends SoapAction<CustomResult>{

    public CustomAction(String action, Context context) {
        super(action, context);
    }

    @Override
    protected CustomResult parseJson(String json) throws Exception {
        CustomResult ret = new CustomResult();
        ret.parseData(json);

        return ret;
    }


    @Override
    public void setTokenID(String tk)
    {
        addJsonParam("TokenID", tk);
    }

    @Override
    public void setMsgID(String msgID)
    {
        addJsonParam("MsgID", msgID);
    }

    @Override
    public void setMsgTime(String msgTime)
    {
        addJsonParam("MsgTime", msgTime);
    }

    @Override
    public void setMsgCode(String msgCode)
    {
        addJsonParam("MsgCode", msgCode);
    }


    @Override
    public void setJsonData(String jsondata)
    {
        addJsonParam("JsonData", jsondata);
    }

    /**
     * Writes fixed numbers into the given object (Major 1, every other part 0) and then adds that
     * same object as Version. A null argument throws NullPointerException. A JSONException is only
     * printed, and Version is still added.
     */
    public void setVersionJson(JSONObject json)
    {
        try {
            json.put("Major", 1);
            json.put("Minor", 0);
            json.put("Build", 0);
            json.put("Revision", 0);
            json.put("MajorRevision", 0);
            json.put("MinorRevision", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addJsonParam("Version", json);

    }
    @Override
    public void setLanguage(String language)
    {
        addJsonParam("Language",language);
    }


}
