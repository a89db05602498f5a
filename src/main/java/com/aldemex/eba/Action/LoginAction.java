/*
 * Builds the login request. The setters record app, machine, account, device and version details
 * as named parameters through addJsonParam. parseJson turns the reply into a LoginResult, which
 * records success or failure and, on success, the user's ids and the reply's version numbers.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAction extends SoapAction<LoginResult> {

    public LoginAction(String action, Context context) {
        super(action, context);
    }

    @Override
    protected LoginResult parseJson(String json) throws Exception {
        LoginResult ret = new LoginResult();
        ret.parseData(json);

        return ret;
    }

    public void setAppType(int apptype) {
        addJsonParam("AppType", apptype);
    }

    public void setAppName(String appname) {
        addJsonParam("AppName", appname);
    }

    public void setMachineName(String machinename) {
        addJsonParam("MachineName", machinename);
    }

    public void setMachineCode(String machinecode) {
        addJsonParam("MachineCode", machinecode);
    }

    public void setIsAdUser(Boolean adUser) {
        addJsonParam("IsAdUser", adUser);
    }

    public void setLoginName(String loginName) {
        addJsonParam("LoginName", loginName);
    }

    public void setPassword(String pwd) {
        addJsonParam("Password", pwd);
    }

    /**
     * Always sends ClientIP as an empty string; no address is taken from the caller.
     */
    public void setClientIP() {
        addJsonParam("ClientIP", "");
    }

    public void setDeviceToken(String deviceToken) {
        addJsonParam("DeviceToken", deviceToken);
    }

    public void setTag(String tag) {
        addJsonParam("Tag", tag);
    }

    @Override
    public void setLanguage(String language) {
        addJsonParam("Language", language);
    }

    /**
     * Writes fixed numbers into the passed object (Major 1, all others 0) and adds that same
     * object as Version. A null argument throws NullPointerException. A JSONException is only
     * printed, and Version is still added.
     */
    public void setVersionJson(JSONObject json) {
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
}
