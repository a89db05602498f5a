/*
 * Collects the project entries of a reply into projectlist, building each ProjectResultModel from
 * its JSON with Gson.
 */
package com.aldemex.eba.Action;

import com.google.gson.Gson;
import com.aldemex.eba.Model.ProjectResultModel;
import com.aldemex.eba.utils.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProjectResult extends SoapResult {

    public List<ProjectResultModel> projectlist;
    public GetProjectResult()
    {
        projectlist=new ArrayList<ProjectResultModel>();
    }

    @Override
    public void parseData(String data) throws Exception {
        JSONObject jsonData = new JSONObject(data);
        JSONObject msg = jsonData.getJSONObject("msg");
        JSONObject customresult = new JSONObject(msg.getString("CustomResult"));
        String jsondata = customresult.getString("JsonData");

        JSONArray allprojectsArray =new JSONArray(jsondata);

        Gson gson = new Gson();
        for (int i = 0; i < allprojectsArray.length(); i++) {
            JSONObject projectobj = (JSONObject) allprojectsArray.get(i);
            ProjectResultModel project = gson.fromJson(projectobj.toString(), ProjectResultModel.class);
            projectlist.add(project);
        }
    }

}
