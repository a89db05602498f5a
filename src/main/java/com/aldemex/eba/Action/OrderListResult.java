/*
 * Unpacks an order-list reply in layers: the top-level "msg" object holds "CustomResult" as JSON
 * text, which is parsed again and branched on its ErrorCode. On 0 it fills the inherited session
 * fields, the order list and the version; otherwise it sets only loginsuccess and errorMessage,
 * and jsonData is left untouched.
 */
package com.aldemex.eba.Action;

import com.alibaba.fastjson.JSON;
import com.aldemex.eba.utils.GetOrderMobelList;
import com.aldemex.eba.utils.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderListResult extends SoapResult {
	private static final long serialVersionUID = 5571803776421112041L;
	public List<OrderModel> jsonData;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jo = new JSONObject(data);
		jo = jo.getJSONObject("msg");
		JSONObject customresultO = new JSONObject(jo.getString("CustomResult"));// CustomResult

		int result = customresultO.getInt("ErrorCode");
		List<OrderModel> itemlist = null;

		if (result == 0) {
			loginsuccess = true;
			tokenID = customresultO.getString("TokenID");
			msgID = customresultO.getString("MsgID");
			msgTime = customresultO.getString("MsgTime");
			msgCode = customresultO.getString("MsgCode");
			String Json = customresultO.getString("JsonData");
			// The new instance is discarded, so this call is kept only for its side effect, and it
			// runs before the static getOrderList read.
			new GetOrderMobelList(Json);
			if (itemlist != null) {
				itemlist.clear();
			}
			itemlist = GetOrderMobelList.getOrderList();
			
			jsonData = new ArrayList<OrderModel>();

			// Each order is stamped with this reply's MsgTime, so every model from one reply
			// carries the same time.
			for (OrderModel model : itemlist) {
				model.setMsgTime(msgTime);
				jsonData.add(model);
			}

			String Version = customresultO.getString("Version");
			// getString returns the Version value as text, which fastjson then maps onto
			// VersionModel.
			version = JSON.parseObject(Version, VersionModel.class);
			language = customresultO.getString("Language");

		} else {
			loginsuccess = false;
			errorMessage = customresultO.getString("ErrorMessage");
		}
	}
}
