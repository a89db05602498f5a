/*
 * Fills m_userlist with UserItem objects built by Gson from the JsonData array of a reply.
 */
package com.aldemex.eba.Action;

import com.google.gson.Gson;
import com.aldemex.eba.Model.UserItem;
import com.aldemex.eba.utils.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserListResult extends SoapResult {

    public List<UserItem> m_userlist;
    public GetUserListResult() {
        m_userlist = new ArrayList<UserItem>();
    }

    @Override
    public void parseData(String data) throws Exception {
        JSONObject jsonData = new JSONObject(data);
        JSONObject msg = jsonData.getJSONObject("msg");
        JSONObject customresult = new JSONObject(msg.getString("CustomResult"));
        String jsondata = customresult.getString("JsonData");

        JSONArray allusersArray = new JSONArray(jsondata);

        Gson gson = new Gson();
        for (int i = 0; i < allusersArray.length(); i++) {
            JSONObject userobj = (JSONObject) allusersArray.get(i);
            UserItem useritem = gson.fromJson(userobj.toString(), UserItem.class);
            m_userlist.add(useritem);
        }
    }

}
