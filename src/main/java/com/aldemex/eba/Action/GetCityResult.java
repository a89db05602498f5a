/*
 * Unpacks a reply whose JsonData holds an array of city objects into citylist, converting each
 * element with Gson.
 */
package com.aldemex.eba.Action;

import com.google.gson.Gson;
import com.aldemex.eba.Model.CityResultModel;
import com.aldemex.eba.utils.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityResult extends SoapResult {

    public List<CityResultModel> citylist;

    public GetCityResult()
    {
        citylist=new ArrayList<CityResultModel>();
    }

    @Override
    public void parseData(String data) throws Exception {
        JSONObject jsonData = new JSONObject(data);
        JSONObject msg = jsonData.getJSONObject("msg");
        JSONObject customresult = new JSONObject(msg.getString("CustomResult"));
        String jsondata = customresult.getString("JsonData");

        JSONArray allcitysArray = new JSONArray(jsondata);

        Gson gson = new Gson();
        for (int i = 0; i < allcitysArray.length(); i++) {
            JSONObject cityobj = (JSONObject) allcitysArray.get(i);
            CityResultModel city = gson.fromJson(cityobj.toString(), CityResultModel.class);
            citylist.add(city);
        }
    }
}
