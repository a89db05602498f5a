/*
 * Parses a login reply: it sets loginsuccess, reads the user's ids and token on success or the
 * error text on failure, and copies the reply's version numbers into the EbaApplication singleton.
 */
package com.aldemex.eba.Action;

import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.SoapResult;

import org.json.JSONObject;

public class LoginResult extends SoapResult {

    private static final long serialVersionUID = -2774053532572499608L;

    public String tokenID;
    public String errorMssage;

    public String userID;
    public String cityID; // 城市id
    public String projectID;// 项目id
    public String authorityName;
    public String UserGroupID;

    @Override
    public void parseData(String data) throws Exception {
        // LoginResult and its Version are nested as text, so each is parsed again. Version is
        // parsed before ErrorCode is checked, so a failed login without a Version key still throws
        // JSONException.
        JSONObject jsonData = new JSONObject(data);
        JSONObject msg = jsonData.getJSONObject("msg");
        JSONObject loginResult = new JSONObject(msg.getString("LoginResult"));
        JSONObject versionjson = new JSONObject(loginResult.getString("Version"));
        int flag = loginResult.getInt("ErrorCode");
        // Read before the success check, so UserName must be present in both success and failure
        // replies.
        authorityName = loginResult.getString("UserName");
        if (flag == 0) {
            loginsuccess = true;
            userID = loginResult.getString("UserID");
            tokenID = loginResult.getString("TokenID");
            cityID = loginResult.getString("CityID");
            projectID = loginResult.getString("ProjectID");
            UserGroupID = loginResult.getString("UserGroupID");
            // The six version parts go into the shared EbaApplication instance only on success. A
            // failed login leaves the values stored there unchanged.
            EbaApplication.getInstance().setBuild(versionjson.getInt("Build"));
            EbaApplication.getInstance().setMajor(versionjson.getInt("Major"));
            EbaApplication.getInstance().setMajorRevision(versionjson.getInt("MajorRevision"));
            EbaApplication.getInstance().setMinor(versionjson.getInt("Minor"));
            EbaApplication.getInstance().setMinorRevision(versionjson.getInt("MinorRevision"));
            EbaApplication.getInstance().setRevision(versionjson.getInt("Revision"));
        } else {
            loginsuccess = false;
            errorMssage = loginResult.getString("ErrorMessage");
        }
    }
}
