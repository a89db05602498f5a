/*
 * Shows a list of order records fetched from the server, and picks one of two server requests from
 * the integer extra OrderTypeID: 0 and 1 ask for the maintenance records of one equipment by its
 * logic ID, and 3 asks for orders filtered by state, project name and time range. onCreate calls
 * initView before loading, because the response callbacks use the list view and the no-data text
 * that initView looks up. Each request builds an OrderListAction with the token and version
 * numbers held in EbaApplication. Its callback either swaps the result into the adapter or hides
 * the list and shows a no-data message. Tapping a row opens a detail screen chosen by the same
 * type.
 */
package com.aldemex.eba.acitvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderListAction;
import com.aldemex.eba.Action.OrderListResult;
import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Adpter.RecordlistAdpter;
import com.aldemex.eba.MyWorkOrder.WorkOrderDetailActivity;
import com.aldemex.eba.R;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.ShowTheNodataText;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordlistActivity extends EBABaseActivity {

	/**
	 * Request type from the launching intent, read again in the click listener to choose which
	 * detail screen to open.
	 */
	private int OrderTypeID;
	/**
	 * Backing data for the adapter; each successful response replaces it, so the position of a
	 * clicked row indexes the latest result.
	 */
	private List<OrderModel> recordshowlist = new ArrayList<OrderModel>();

	private Button mupdateButton;
	/**
	 * Built in the field initializer with the first, empty list; later responses reach it through
	 * changelist rather than through a new adapter.
	 */
	private RecordlistAdpter adpter = new RecordlistAdpter(recordshowlist, this);
	private TextView nodatatext;
	private ListView showlist;

	@Override
	public void initTitleView() {

	}

	@Override
	public void hideTitleBtn() {
		// The title bar's function button has no use on this screen, so it is hidden.
		mupdateButton = (Button) findViewById(R.id.title_functionBtn);
		mupdateButton.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewAt(R.layout.record_list_view, false, true);
		// Defaults to 4 when the extra is missing; with any value other than 0, 1 or 3 no request
		// is sent and the list stays empty.
		OrderTypeID = this.getIntent().getIntExtra("OrderTypeID", 4);
		String LogicEquipID = this.getIntent().getStringExtra("logicEquipID");

		initView();

		if (OrderTypeID == 0) {
			setTitle("维保记录");
			// The type is passed through as the request's OrderTypeID, so types 0 and 1 share one
			// request and differ only in that field and the title.
			loadRecordInterface(0, LogicEquipID);
		}

		if (OrderTypeID == 1) {
			setTitle("维修记录");
			loadRecordInterface(1, LogicEquipID);
		}

		if (OrderTypeID == 3) {
			this.setTitle("工单记录");
			// The search filters come as string extras and go into the request unchanged; a
			// missing extra is null here.
			String state = this.getIntent().getStringExtra("state");
			String projectname = this.getIntent().getStringExtra("projectname");
			String starttime = this.getIntent().getStringExtra("starttime");
			String endtime = this.getIntent().getStringExtra("endtime");
			loadSearchOrderInterface(state, projectname, starttime, endtime);

		}

	}

	public void initView() {
		nodatatext = (TextView) this.findViewById(R.id.text_no_data);
		showlist = (ListView) this.findViewById(R.id.recordlistid);

		showlist.setAdapter(adpter);
		showlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows from the order search open the work order detail in a viewing mode, and
				// rows of every other type open the record detail.
				if (OrderTypeID == 3) {
					// 跳转到详情
					OrderModel orderModel = recordshowlist.get(position);
					Intent i = new Intent(RecordlistActivity.this, WorkOrderDetailActivity.class);
					i.putExtra("checkstring", "lookorder");
					// The model holds its state as text, and it is converted because the detail
					// screen receives it as an int extra.
					int state = Integer.valueOf(orderModel.getState());
					i.putExtra("state", state);
					i.putExtra("workinfo", orderModel);
					startActivity(i);

				} else {
					OrderModel order = recordshowlist.get(position);
					Intent i = new Intent(RecordlistActivity.this, RecordDetailActivity.class);
					i.putExtra("recordinfo", order);
					startActivity(i);
				}

			}
		});

	}

	/**
	 * The parameter shadows the field of the same name, so the type sent to the server is the
	 * argument passed in by onCreate.
	 */
	private void loadRecordInterface(int OrderTypeID, String logicEquipID) {
		OrderListAction ola = new OrderListAction("Custom", this);
		ola.setTokenID(EbaApplication.getInstance().getMtokenID());
		// The message ID and the fixed minimum timestamp are the same for both requests built in
		// this class.
		ola.setMsgID("9a707013526b48029c631b4a8311c46c");
		ola.setMsgTime("0001-01-01T00:00:00");
		ola.setMsgCode("GetEquitMaintenanceInfo");

		JSONObject jsonDataobject = new JSONObject();
		try {
			jsonDataobject.put("LogicEquipID", logicEquipID);
			jsonDataobject.put("OrderTypeID", OrderTypeID);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ola.setJsonData(jsonDataobject.toString());
		// Token and version numbers are read from application-wide state, so they must already be
		// set there when this screen loads.
		ola.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(), EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(), EbaApplication.getInstance().getMinorRevision());
		ola.setLanguage("zh-CN");
		ola.setActionListener(new SoapAction.ActionListener<OrderListResult>() {

			@Override
			public void onSucceed(OrderListResult result) {
				// The field now points at the response list, which is what the click listener
				// indexes into.
				recordshowlist = result.jsonData;
				if (recordshowlist != null && recordshowlist.size() > 0) {
					adpter.changelist(recordshowlist);

				} else {
					// A null or empty result hides the list and shows the no-data message in its
					// place.
					showlist.setVisibility(View.GONE);
					ShowTheNodataText show = new ShowTheNodataText(nodatatext, "列表没有数据，请返回！");
					show.ShowTheData();
				}
			}

			@Override
			public void onError(int resultCode) {
				// An error only shows a two-second tip, and the list keeps its current contents,
				// which are empty on the first load.
				TipText.createTipText(RecordlistActivity.this, "维保维修列表获取失败！", 2000).show();
			}

		});
		ProtocolManager.getProtocolManager().submitAction(ola);

	}

	/**
	 * Sends the order search with the given filters; the response is handled the same way as in
	 * loadRecordInterface.
	 */
	public void loadSearchOrderInterface(String state, String proname, String starttime, String endtime) {
		OrderListAction ola = new OrderListAction("Custom", this);
		ola.setTokenID(EbaApplication.getInstance().getMtokenID());
		ola.setMsgID("9a707013526b48029c631b4a8311c46c");
		ola.setMsgTime("0001-01-01T00:00:00");
		ola.setMsgCode("GetMainOrderData");

		JSONObject jsonDataobject = new JSONObject();
		try {
			// JSONObject.put removes the key when the value is null, so a missing filter extra is
			// left out of the request instead of being sent as null.
			jsonDataobject.put("State", state);
			jsonDataobject.put("ProcjectName", proname);
			jsonDataobject.put("StartTime", starttime);
			jsonDataobject.put("EndTime", endtime);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ola.setJsonData(jsonDataobject.toString());
		ola.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(), EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(), EbaApplication.getInstance().getMinorRevision());
		ola.setLanguage("zh-CN");
		ola.setActionListener(new SoapAction.ActionListener<OrderListResult>() {

			@Override
			public void onSucceed(OrderListResult result) {
				recordshowlist = result.jsonData;
				if (recordshowlist != null && recordshowlist.size() > 0) {
					adpter.changelist(recordshowlist);
				} else {
					showlist.setVisibility(View.GONE);
					new ShowTheNodataText(nodatatext, "列表没有数据，请返回！").ShowTheData();
				}
			}

			@Override
			public void onError(int resultCode) {
				// The tip text differs from the record request's, which tells the two failures
				// apart.
				TipText.createTipText(RecordlistActivity.this, "维保维修列表获取报错！", 2000).show();
			}

		});
		ProtocolManager.getProtocolManager().submitAction(ola);

	}

}
