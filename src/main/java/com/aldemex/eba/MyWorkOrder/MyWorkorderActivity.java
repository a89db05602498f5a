/*
 * Shows the current user's work orders in three tabs: pending, processing and completed. Tapping
 * an order opens its detail screen. Each tab click restyles the tabs, sets the completed-page flag
 * and calls loadWorkData. loadWorkData submits a list request through ProtocolManager and stores
 * the reply in the static jsonData and orderModelList; a WorkDataHandler message then refreshes
 * the adapter. m_MsgCode holds the newest request code, so replies for a tab left earlier are
 * ignored. onResume reloads whichever tab's indicator image is visible, onPause empties the static
 * lists, and tapping an unread order hides its red dot and reports it through changeTheRead.
 */
package com.aldemex.eba.MyWorkOrder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldemex.eba.Action.OrderListAction;
import com.aldemex.eba.Action.OrderListResult;
import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Action.SetIsReadChangeAction;
import com.aldemex.eba.Action.SetIsReadChangeResult;
import com.aldemex.eba.Adpter.WorkOrderInfo;
import com.aldemex.eba.Adpter.WorkOrderList;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkorderActivity extends EBABaseActivity {
	/**
	 * Each of the three tabs (pending, processing, completed) has a label, an indicator image and
	 * a clickable row. The visible indicator marks the selected tab, and onResume reads it to pick
	 * what to reload.
	 */
	private TextView mholdText, mcompleteingText, mcompletedText;
	private ImageView mholdImg, mcompleteingImg, mcompletedImg;
	private RelativeLayout mholdRe, mcompleteingRe, mcompletedRe;
	/**
	 * The list view and its adapter belong to this activity instance; the order lists are static
	 * and outlive it.
	 */
	private ListView morderlist;	
	/**
	 * Replaced by the reply list on every successful load, after the old list has been cleared.
	 * WorkDataHandler reads it to fill the adapter.
	 */
	private static List<OrderModel> jsonData;
	private WorkOrderList orderlistAdapter;	
	/** The message code of the latest request; a reply to an earlier one is dropped. */
	private String m_MsgCode;
	private LinearLayout msearchbtn;
	/**
	 * Static, so it outlives this activity. The adapter is first built on it and item clicks index
	 * into it. After a successful load it refers to the same object as jsonData.
	 */
	private static List<OrderModel> orderModelList = new ArrayList<OrderModel>();
	private static Boolean isfirst = true;
	private List<WorkOrderInfo> infolist = new ArrayList<WorkOrderInfo>();
	
	/**
	 * True only while the completed tab is selected. It is passed to the adapter with every list
	 * change, including the one WorkDataHandler makes when a reply arrives.
	 */
	public Boolean m_IsCompletedPage = false;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a tab whose indicator image is visible is reloaded; if none is visible, no request
		// is made.
		if(mholdImg.getVisibility() == View.VISIBLE){
			loadWorkData("GetPendingWorkOrder");
		}
		if(mcompleteingImg.getVisibility() == View.VISIBLE){
			loadWorkData("GetProcessingWorkOrder");			
		}
		if(mcompletedImg.getVisibility() == View.VISIBLE){
			loadWorkData("GetCompleteWorkOrder");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// After a successful load both fields point at one list, so the second clear finds it
		// already empty. Clearing here leaves the list blank until the reload started by onResume
		// returns.
		if (orderModelList != null) {
			orderModelList.clear();
			orderlistAdapter.notifyDataSetChanged();
		}
		if (jsonData != null) {			
			jsonData.clear();
			orderlistAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewAt(R.layout.my_workorder, false, true);
		setTitle("我的工单");		
		
		// initview runs after the content view is set, because it looks up views in that layout.
		initview();		
	}
	
	private void initview(){
		mholdText = (TextView) findViewById(R.id.hold_text);
		mholdImg = (ImageView) findViewById(R.id.hold_image);
		mholdRe = (RelativeLayout) findViewById(R.id.hold);

		mcompleteingText = (TextView) findViewById(R.id.completeing_text);
		mcompleteingImg = (ImageView) findViewById(R.id.completeing_image);
		mcompleteingRe = (RelativeLayout) findViewById(R.id.completeing);

		mcompletedText = (TextView) findViewById(R.id.complete_text);
		mcompletedImg = (ImageView) findViewById(R.id.complete_image);
		mcompletedRe = (RelativeLayout) findViewById(R.id.completed);

		morderlist = (ListView) findViewById(R.id.worklist);
		mholdRe.setOnClickListener(lis);
		mcompleteingRe.setOnClickListener(lis);	
		mcompletedRe.setOnClickListener(lis);
		
		
		//两层判断预防第一次加载空数据
		orderModelList.clear();
		if(orderlistAdapter != null){		
			orderlistAdapter.notifyDataSetChanged();			
		}
		else{
			// Reached on the first call, since nothing assigns the adapter before initview does.
			orderlistAdapter = new WorkOrderList(orderModelList, MyWorkorderActivity.this);			
		}
		
		morderlist.setAdapter(orderlistAdapter);
		morderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the static orderModelList, which after a load is the list
				// last passed to the adapter.
				OrderModel orderModel = orderModelList.get(position);
				// Unread orders have an isView value ending in "false". Only those get their red
				// dot hidden and a viewed update sent.
				if(orderModel.getIsView().endsWith("false")){
					//把isview引导变为红点隐藏掉
					view.findViewById(R.id.isview_red).setVisibility(View.GONE);
					changeTheRead("UpdateWorkDetailIsView", orderModel);
				}
				Intent i = new Intent(MyWorkorderActivity.this, WorkOrderDetailActivity.class);
				// The state string must parse as an integer, otherwise Integer.valueOf throws and
				// the detail screen does not open. The state is passed as an int extra alongside
				// the whole order.
				int state = Integer.valueOf(orderModel.getState());
				i.putExtra("state", state);
				i.putExtra("workinfo", orderModel);
				startActivity(i);
			}
			
		});
	}	

	private synchronized void loadWorkData(final String MsgCode) {
		// Example: clicking pending and then completed sets this to "GetPendingWorkOrder" and then
		// "GetCompleteWorkOrder". A pending reply that arrives afterwards fails the check in
		// onSucceed and is dropped.
		m_MsgCode = MsgCode;
		OrderListAction ola = new OrderListAction("Custom", this);
		/* 动作相关属性（可选） */
		ola.setTokenID(EbaApplication.getInstance().getMtokenID());
		ola.setMsgID("9a707013526b48029c631b4a8311c46c");
		ola.setMsgTime("0001-01-01T00:00:00");
		ola.setMsgCode(MsgCode);
		// The request body carries the current user ID with empty project, start and end values.
		JSONObject jsonDataobject = new JSONObject();
		try {
			jsonDataobject.put("HandleUserID", EbaApplication.getInstance()
					.getMuserID());
			jsonDataobject.put("ProjectID", "");
			jsonDataobject.put("StartTime", "");
			jsonDataobject.put("EndTime", "");
		} catch (JSONException e) {
			// If a put fails, the trace is printed and the request still goes out with whatever
			// fields were set.
			e.printStackTrace();
		}
		ola.setJsonData(jsonDataobject.toString());

		ola.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication
				.getInstance().getMinor(), EbaApplication.getInstance()
				.getBuild(), EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());
		ola.setLanguage("zh-CN");
		ola.setActionListener(new SoapAction.ActionListener<OrderListResult>() {

			@Override
			public void onSucceed(OrderListResult result) {
				// A reply for a tab that is no longer shown is dropped.
				if (!MsgCode.equals(m_MsgCode)) {
					return;
				}
				if (result.loginsuccess) {
					// 获取数据返回
					if(jsonData != null){
						// The previous reply list is emptied before the reference is replaced, so
						// anything still holding that list sees it empty.
						jsonData.clear();
					}
					jsonData = result.jsonData;
					// orderModelList is pointed at the same list so that item clicks index the
					// orders just received.
					orderModelList = jsonData;
					Message handlerMessage = new Message();
					Bundle bundle = new Bundle();
					String resultJson = JSON.toJSONString(result);
					bundle.putString("result", resultJson);
					handlerMessage.setData(bundle);
					handlerMessage.what = 1;
					// A new handler bound to this activity is made for each reply; message code 1
					// is the only one it acts on.
					WorkDataHandler workDataHandler = new WorkDataHandler(
							MyWorkorderActivity.this);
					workDataHandler.sendMessage(handlerMessage);
				} else {
					// A reply without loginsuccess leaves the shown list unchanged and shows a tip
					// for 2000 ms.
					TipText.createTipText(MyWorkorderActivity.this, "获取数据出错，请手动刷新！", 2000)
							.show();
				}
			}

			@Override
			public void onError(int resultCode) {
				// The result code is not examined; only a tip is shown and the list keeps its
				// contents.
				TipText.createTipText(MyWorkorderActivity.this, "读取工单数据失败！", 2000)
						.show();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(ola);
	}
	
	//点击了那么isView属性就变了，需要更改isView属性值
	public void changeTheRead(String msgcode,OrderModel orderModel){
		SetIsReadChangeAction action = new SetIsReadChangeAction("Custom", MyWorkorderActivity.this);
		action.setMsgID("72735808268a4a5884c308d688700058");
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgTime("0001-01-01T00:00:00");
		action.setMsgCode(msgcode);
		JSONObject jsonDataobject = new JSONObject();
		try {
			jsonDataobject.put("HandleUserID", EbaApplication.getInstance().getMuserID());
			jsonDataobject.put("OrderID", orderModel.getOrderID());
			jsonDataobject.put("HandleNote", orderModel.getHandleNote());
			jsonDataobject.put("Reason", orderModel.getReason());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		action.setJsonData(jsonDataobject.toString());
		
		action.setVersion(EbaApplication.getInstance().getMajor(),
						 EbaApplication.getInstance().getMinor(),
						 EbaApplication.getInstance().getBuild(),
						 EbaApplication.getInstance().getRevision(),
						 EbaApplication.getInstance().getMajorRevision(),
						 EbaApplication.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		action.setActionListener(new SoapAction.ActionListener<SetIsReadChangeResult>() {
			
			@Override
			public void onSucceed(SetIsReadChangeResult result) {
				// The red dot is hidden before the request is sent, so the row looks read whatever
				// this reply says.
				if(result.ischangeok.endsWith("true")){
				}
				else{
					
				}
			}
			
			@Override
			public void onError(int resultCode) {
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * Each case highlights the tapped tab, greys the other two and sets m_IsCompletedPage before
	 * reloading, so the flag is in place when the reply's handler uses it.
	 */
	private View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hold:
				mcompleteingText.setTextColor(getResources().getColor(
						R.color.color_text));
				mcompleteingRe.setBackgroundResource(R.drawable.bottomback);
				mcompleteingImg.setVisibility(View.GONE);

				mholdText.setTextColor(getResources().getColor(
						R.color.color_textclick));
				mholdRe.setBackgroundResource(R.drawable.bottombackclick);
				mholdImg.setVisibility(View.VISIBLE);

				mcompletedText.setTextColor(getResources().getColor(
						R.color.color_text));
				mcompletedRe.setBackgroundResource(R.drawable.bottomback);
				mcompletedImg.setVisibility(View.GONE);
				
				m_IsCompletedPage = false;
				
				// The adapter is reset with the current static list and the new page flag before
				// the request goes out, so the new tab's layout applies immediately.
				orderlistAdapter.cleanAndChangelist(orderModelList,m_IsCompletedPage);
				
				loadWorkData("GetPendingWorkOrder");
				break;
			case R.id.completeing:
				mcompleteingText.setTextColor(getResources().getColor(
						R.color.color_textclick));
				mcompleteingRe.setBackgroundResource(R.drawable.bottombackclick);
				mcompleteingImg.setVisibility(View.VISIBLE);

				mholdText.setTextColor(getResources().getColor(
						R.color.color_text));
				mholdRe.setBackgroundResource(R.drawable.bottomback);
				mholdImg.setVisibility(View.GONE);

				mcompletedText.setTextColor(getResources().getColor(
						R.color.color_text));
				mcompletedRe.setBackgroundResource(R.drawable.bottomback);
				mcompletedImg.setVisibility(View.GONE);
				
				m_IsCompletedPage = false;
				
				orderlistAdapter.cleanAndChangelist(orderModelList,m_IsCompletedPage);
				
				loadWorkData("GetProcessingWorkOrder");
				break;
			case R.id.completed:
				mcompleteingText.setTextColor(getResources().getColor(
						R.color.color_text));
				mcompleteingRe.setBackgroundResource(R.drawable.bottomback);
				mcompleteingImg.setVisibility(View.GONE);

				mholdText.setTextColor(getResources().getColor(
						R.color.color_text));
				mholdRe.setBackgroundResource(R.drawable.bottomback);
				mholdImg.setVisibility(View.GONE);

				mcompletedText.setTextColor(getResources().getColor(
						R.color.color_textclick));
				mcompletedRe
						.setBackgroundResource(R.drawable.bottombackclick);
				mcompletedImg.setVisibility(View.VISIBLE);				
				
				// Completed is the only tab that sets the flag to true.
				m_IsCompletedPage = true;
				
				orderlistAdapter.cleanAndChangelist(orderModelList,m_IsCompletedPage);				
				
				loadWorkData("GetCompleteWorkOrder");
				break;

			}
		}
	};
	
	/**
	 * On message 1, refreshes the adapter of the activity passed in from the static jsonData,
	 * using that activity's page flag. An empty result clears the list.
	 */
	public static class WorkDataHandler extends Handler {
		WeakReference<MyWorkorderActivity> weakReference;
		MyWorkorderActivity m_Activity;
		WorkDataHandler(MyWorkorderActivity mActivity) {
			m_Activity = mActivity;
			weakReference = new WeakReference<MyWorkorderActivity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// jsonData is the list stored in onSucceed just before this message was sent. If
				// onPause has cleared it in between, its size is 0 and the list is emptied.
				if(jsonData.size() > 0){
					m_Activity.orderlistAdapter.cleanAndChangelist(jsonData,m_Activity.m_IsCompletedPage);
				}
				else{
					m_Activity.orderlistAdapter.clearTheList();
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
	
	@Override
	public void initTitleView() {
		// Shows the title's function row and turns its button into a search button that opens
		// EbaWorkOrderSearchActivity.
		msearchbtn = (LinearLayout) findInCommonTitle(R.id.title_function_row);
		msearchbtn.setVisibility(View.VISIBLE);
		((Button) findInCommonTitle(R.id.title_functionBtn)).setText("查找");
		((Button) findInCommonTitle(R.id.title_functionBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent i = new Intent(MyWorkorderActivity.this, EbaWorkOrderSearchActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	public void hideTitleBtn() {
		
	}

}
