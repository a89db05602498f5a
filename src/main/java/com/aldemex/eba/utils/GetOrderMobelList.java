/*
 * Parses a JSON array of work orders into OrderModel objects. The constructor stores the JSON text
 * in a static field that the static getOrderList reads. So a constructor call must come first, and
 * the text from the most recent construction is used by every later call.
 */
package com.aldemex.eba.utils;

import com.aldemex.eba.Action.OrderModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 工单列表 JSON 解析类
 * 
 *
 */
public class GetOrderMobelList
{
  private static List<OrderModel>  resultlist = null;
  private static String  jsonDataStr;
  
  public  GetOrderMobelList(String jsonstr) {
	  this.jsonDataStr = jsonstr;
  }
  
  /**
   * Builds a fresh list on each call, and a key missing from an item leaves that model field
   * unset. On malformed JSON the error is logged and the models parsed up to that point are
   * returned.
   */
  public static  List<OrderModel> getOrderList()
  {
	  resultlist = new ArrayList<OrderModel>();
	  try 
	  {
		JSONArray arr = new JSONArray(jsonDataStr);
		for(int i=0;i<arr.length();i++)
		{
			OrderModel model = new OrderModel();
			JSONObject item = arr.getJSONObject(i);
			if(item.has("OrderID"))
			     model.setOrderID(item.getString("OrderID"));
			if(item.has("FaultTypeID"))
			    model.setFaultTypeID(item.getString("FaultTypeID"));
			if(item.has("FaultTypeName"))
			    model.setFaultTypeName(item.getString("FaultTypeName"));
			if(item.has("LogicEquipID"))
			    model.setLogicEquipID( item.getString("LogicEquipID"));
			if(item.has("LogicName"))
			    model.setLogicName(item.getString("LogicName"));
			if(item.has("InstallSite"))
			    model.setInstallSite( item.getString("InstallSite"));
			if(item.has("OrderNumber"))
			    model.setOrderNumber( item.getString("OrderNumber"));
			if(item.has("OrderName"))
			    model.setOrderName( item.getString("OrderName"));
			if(item.has("OrderTypeID"))
			    model.setOrderTypeID( item.getString("OrderTypeID"));
			if(item.has("State"))
			    model.setState( item.getString("State"));
			// IsCheck is read as a JSON boolean and stored in string form, e.g. true becomes
			// "true".
			if(item.has("IsCheck"))
			    model.setIsCheck( String.valueOf(item.getBoolean("IsCheck")));
			if(item.has("CheckResult"))
			    model.setCheckResult( item.getString("CheckResult"));
			if(item.has("MenuName"))
			    model.setMenuName( item.getString("MenuName"));
			if(item.has("CityName"))
			    model.setCityName( item.getString("CityName"));
			if(item.has("NoRepairPhoto"))
			    model.setNoRepairPhoto( item.getString("NoRepairPhoto"));
			if(item.has("RepairPhoto"))
			    model.setRepairPhoto( item.getString("RepairPhoto"));
			if(item.has("FaultDesc"))
			    model.setFaultDesc( item.getString("FaultDesc"));
			// The plural CheckUserIDs key fills the single checkUserID field.
			if(item.has("CheckUserIDs"))
			    model.setCheckUserID( item.getString("CheckUserIDs"));
			if(item.has("CreateTime"))
			    model.setCreateTime( item.getString("CreateTime"));
			if(item.has("Reason"))
			    model.setReason( item.getString("Reason"));
			if(item.has("HandleNote"))
			    model.setHandleNote( item.getString("HandleNote"));
			if(item.has("HandleUser"))
			    model.setHandleUser( item.getString("HandleUser"));
			if(item.has("HandleTime"))
			    model.setHandleTime( item.getString("HandleTime"));
			// The data key is spelled IsVeiw and is copied into the isView field.
			if(item.has("IsVeiw"))
			    model.setIsView( item.getString("IsVeiw"));
			if(item.has("ProcjectName"))
			    model.setProcjectName(item.getString("ProcjectName"));
			
			resultlist.add(model);
		}
	} catch (JSONException e) 
	{
	    e.printStackTrace();
	}
	  return resultlist;
  }
}
