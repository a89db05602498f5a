/*
 * Turns the offline package rows in a reply into one OfflinePackageModel for each city, each with
 * a list of PackageInfor entries. jsonData gets every city. jsonDataforlist gets only the cities
 * whose first row has a FileType other than "0".
 */
package com.aldemex.eba.Action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.utils.SoapResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OfflinePackageResult extends SoapResult {

	private static final long serialVersionUID = 1L;
	public List<OfflinePackageModel> jsonData;
   
    public List<OfflinePackageModel> jsonDataforlist;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonData = new JSONObject(data);
		JSONObject msg = jsonData.getJSONObject("msg");
		JSONObject customResult = new JSONObject(msg.getString("CustomResult"));
		int flag = customResult.getInt("ErrorCode");
		if (flag == 0) {
			loginsuccess = true;

			this.tokenID = customResult.getString("TokenID");
			this.msgID = customResult.getString("MsgID");
			this.msgTime = customResult.getString("MsgTime");
			this.msgCode = customResult.getString("MsgCode");
			System.out.println(customResult.getString("JsonData"));
			// fastjson reads JsonData as a list of string maps, one map for each package row.
			List<Map<String, String>> serverData = 
					JSON.parseObject(customResult.getString("JsonData"),                           
			        new TypeReference<List<Map<String, String>>>() {});			
			Map<String,OfflinePackageModel> cityModels = new HashMap<String, OfflinePackageModel>();
			Map<String,OfflinePackageModel> listedCityModels = new HashMap<String, OfflinePackageModel>();
			// Rows are grouped by CityID. The first row for a city creates its model; later rows
			// only append a package. For example, rows (C1, FileType 1), (C1, FileType 0) and (C2,
			// FileType 0) give C1 two packages and C2 one, and only C1 reaches jsonDataforlist.
			for (Map<String, String> map : serverData) {
				OfflinePackageModel model = cityModels.get(map.get("CityID"));
				if(model == null){
					model = new OfflinePackageModel();
					model.setCityID(map.get("CityID"));
					model.setCityName(map.get("CityName"));
					// PackageInfor is an inner class, so it needs an enclosing
					// OfflinePackageModel; a new one is made for this purpose.
					OfflinePackageModel.PackageInfor packageInfor = new OfflinePackageModel().new PackageInfor();//内部类
					packageInfor.setFileID(map.get("FileID"));
					packageInfor.setFileType(map.get("FileType"));
					packageInfor.setFilePath(map.get("FilePath"));
					packageInfor.setVersion(map.get("Version"));
					packageInfor.setLastUpdateTime(map.get("LastUpdateTime"));
					List<OfflinePackageModel.PackageInfor> packageInfors = new ArrayList<OfflinePackageModel.PackageInfor>();//每个城市存放离线包信息的list，独立开来
					packageInfors.add(packageInfor);
					model.setPackageInfor(packageInfors);
					// Membership in the listed map is decided once, from the first row of the
					// city. Later rows never add or remove it. Listed models are the same objects
					// as in cityModels, so they still receive later packages.
					if(!packageInfor.getFileType().equalsIgnoreCase("0")){
						listedCityModels.put(map.get("CityID"), model);
					}
					cityModels.put(map.get("CityID"), model);
				}else{
						OfflinePackageModel.PackageInfor packageInfor = new OfflinePackageModel().new PackageInfor();//内部类
						packageInfor.setFileID(map.get("FileID"));
						packageInfor.setFileType(map.get("FileType"));
						packageInfor.setFilePath(map.get("FilePath"));
						packageInfor.setVersion(map.get("Version"));
						packageInfor.setLastUpdateTime(map.get("LastUpdateTime"));
						List<OfflinePackageModel.PackageInfor> packageInfors = model.getPackageInfors();
						packageInfors.add(packageInfor);		
						
				}					
			}
			
			// Both lists follow HashMap iteration order, not the order of the rows in the reply.
			this.jsonData = new ArrayList<OfflinePackageModel>();
			
			for(Map.Entry<String, OfflinePackageModel> e : cityModels.entrySet()){
				this.jsonData.add(e.getValue());
			}

      this.jsonDataforlist = new ArrayList<OfflinePackageModel>();
			for(Map.Entry<String, OfflinePackageModel> e : listedCityModels.entrySet()){
				this.jsonDataforlist.add(e.getValue());
			}
		} else {
			loginsuccess = false;
			errorMessage = customResult.getString("ErrorMessage");
		}
	}



}
