/*
 * Turns the JsonData array inside a reply's CustomResult into devicelist, one Gson-built
 * DeviceResultModel for each element.
 */
package com.aldemex.eba.Action;

import com.google.gson.Gson;
import com.aldemex.eba.Model.DeviceResultModel;
import com.aldemex.eba.utils.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDeviceResult extends SoapResult {

    public List<DeviceResultModel> devicelist;

    public GetDeviceResult() {
        devicelist = new ArrayList<DeviceResultModel>();
    }

    @Override
    public void parseData(String data) throws Exception {
        JSONObject jsonData = new JSONObject(data);
        JSONObject msg = jsonData.getJSONObject("msg");
        JSONObject customresult = new JSONObject(msg.getString("CustomResult"));
        String jsondata = customresult.getString("JsonData");

        JSONArray alldevicesArray = new JSONArray(jsondata);

        Gson gson = new Gson();
        for (int i = 0; i < alldevicesArray.length(); i++) {
            JSONObject deviceobj = (JSONObject) alldevicesArray.get(i);
            DeviceResultModel device = gson.fromJson(deviceobj.toString(), DeviceResultModel.class);
            devicelist.add(device);
        }
    }
}
