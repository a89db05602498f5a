/*
 * Sends one order's ID as a SOAP order-list request under the given message code, then on the
 * asynchronous reply loads the returned orders into the adapter or shows a failure tip on the
 * activity.
 */
package com.aldemex.eba.utils;

import android.app.Activity;

import com.aldemex.eba.Action.OrderListAction;
import com.aldemex.eba.Action.OrderListResult;
import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Adpter.RecorderHistoryAdapter;
import com.aldemex.eba.application.EbaApplication;

import java.util.List;

public class OrderScheduleUtils {
	public static void loadOrderSchedule(String msgcode,OrderModel order,RecorderHistoryAdapter adapter,Activity act)
	{
		
		OrderListAction ola = new OrderListAction("Custom",act);
		ola.setTokenID(EbaApplication.getInstance().getMtokenID());
		ola.setMsgID("9a707013526b48029c631b4a8311c46c");
		ola.setMsgTime("0001-01-01T00:00:00");
		ola.setMsgCode(msgcode);
		// The payload is the order ID wrapped in double quotes, so an ID of 42 is sent as the JSON
		// string literal "42" rather than a bare number.
		ola.setJsonData("\""+order.getOrderID()+"\"");
		ola.setVersion(EbaApplication.getInstance().getMajor(), 
				EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(),
				EbaApplication.getInstance().getRevision(), 
				EbaApplication.getInstance().getMajorRevision(), 
				EbaApplication.getInstance().getMinorRevision());
		ola.setLanguage("zh-CN");
		ola.setActionListener(new SoapAction.ActionListener<OrderListResult>(){
	
				
				@Override
				public void onSucceed(OrderListResult result) {
					List<OrderModel> listTemp = result.jsonData;
					// A null list is handled like a transport error and shows the same tip, while
					// an empty list still replaces the adapter contents.
					if(listTemp!=null){
						adapter.changelist(listTemp);
					}else{
						TipText.createTipText(act,"工单进度数据获取失败！",2000).show();
					}
					
				}
	
				@Override
				public void onError(int resultCode) {
					TipText.createTipText(act,"工单进度数据获取失败！",2000).show();
				}
				
		});
	    // This returns at once. If submitAction rejects the action and returns false, neither
	    // callback is ever invoked.
	    ProtocolManager.getProtocolManager().submitAction(ola);

	};
}
