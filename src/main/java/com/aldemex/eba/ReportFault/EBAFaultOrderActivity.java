/*
 * Lists fault reports saved locally for the current user and lets each one be opened, deleted or
 * sent to the server. onCreate loads the rows from FaultEntryDao, and initView binds them to
 * FaultOrderAdapter. A tap opens the manual entry screen with the row's fields, and a long press
 * offers submit, delete or edit. Submitting turns the row into JSON and posts it, and a successful
 * reply deletes the row locally; both delete paths end in refresh, which reloads from the database
 * and hands the new list to the adapter. Two panels start a new report, either by QR scan or by
 * manual entry.
 */
package com.aldemex.eba.ReportFault;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldemex.eba.Action.CustomAction;
import com.aldemex.eba.Action.CustomResult;
import com.aldemex.eba.Model.FaultOrderModel;
import com.aldemex.eba.R;
import com.aldemex.eba.SignInOut.CaptureActivity;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DB.FaultEntryDao;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;

import java.util.HashMap;
import java.util.List;

public class EBAFaultOrderActivity extends EBABaseActivity {

	/**
	 * Context-menu item ids, counted up from Menu.FIRST; onContextItemSelected switches on these
	 * same values.
	 */
	private static final int ITEM_SUBMIT = Menu.FIRST;
	private static final int ITEM_DELETE = Menu.FIRST + 1;
	private static final int ITEM_MODIFY = Menu.FIRST + 2;

	private Button mButtonReturn;
	private Button mButtonJump;
	private RelativeLayout m_AutoReport;
	private RelativeLayout m_manualReport;
	private TextView mtextViewNotice;
	private ListView mlistView;
	/**
	 * Rows in the order findAll returns them. Positions from taps and context menus index into
	 * this list, so it must match the list the adapter holds; refresh keeps the two in step.
	 */
	private List<FaultOrderModel> list;
	
	private FaultEntryDao mFaultEntryDao;
	private FaultOrderAdapter faultOrderAdapter;

	@Override
	public void initTitleView() {
		mButtonJump = (Button) findViewById(R.id.title_functionBtn);
		mButtonReturn = (Button) findViewById(R.id.title_backBtn);

		mButtonJump.setText("新报单");
		// The title button is hidden, so the scan flow is reached through the auto-report panel,
		// although the click handler for the button is still registered.
		mButtonJump.setVisibility(View.GONE);
		mButtonJump.setOnClickListener(lis);
		mButtonReturn.setOnClickListener(lis);
	}

	@Override
	public void hideTitleBtn() {

	}
	private View.OnClickListener lis = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_backBtn:
			{
				// Opens the main screen without finishing this activity, so this activity stays on
				// the back stack.
				Intent intent = new Intent(EBAFaultOrderActivity.this,
						EbaMainActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.title_functionBtn:// 执行动作
			{
				call_AutoReport();// 跳转到扫描二维码页面
				break;
			}
			case R.id.lay_fault_auto_report:// 自动输入
			{
				call_AutoReport();// 跳转到扫描二维码页面
				break;
			}
			case R.id.lay_fault_manual_report:// 手动输入
			{
				call_ManualReport();// 跳转到手动输入页面
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewAt(R.layout.eba_fault_order_new, false, true);
		setTitle("故障报单");
		mFaultEntryDao = new FaultEntryDao();
		// Loads the saved reports filtered by the logged-in user's id. This must run before
		// initView, which uses the result to choose between the list and the empty notice.
		list = mFaultEntryDao.findAll(EbaApplication.getInstance().getMuserID());
		initView();
	}

	private void initView() {
		mtextViewNotice = (TextView) findViewById(R.id.textViewNotice);
		mlistView = (ListView) findViewById(R.id.faultOrder);
		// If the result is null or empty, the notice is shown and no adapter or listeners are
		// created. That means refresh, which uses the adapter, can only be reached when rows were
		// present at start.
		if (list != null && list.size() > 0) {
			faultOrderAdapter = new FaultOrderAdapter(list, this);
			mlistView.setAdapter(faultOrderAdapter);
			mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(EBAFaultOrderActivity.this,EBAFaultEntry_manual_Activity.class);
					// Passes each stored field so the manual screen can prefill its form;
					// whereFrom tells that screen the data comes from a saved order rather than a
					// new entry.
					FaultOrderModel faultOrderModel = list.get(position);
					intent.putExtra("whereFrom", "faultOrder");// 从故障报单列表过来的
					intent.putExtra("id", faultOrderModel.getId());
					intent.putExtra("LogicEquipID",faultOrderModel.getLogicEquipID());
					intent.putExtra("FaultTypeID",faultOrderModel.getFaultTypeID());
					intent.putExtra("NoRepairPhoto",faultOrderModel.getNoRepairPhoto());
					intent.putExtra("FaultDesc", faultOrderModel.getFaultDesc());
					intent.putExtra("CreateUserID",faultOrderModel.getCreateUserID());
					intent.putExtra("CreateTime",faultOrderModel.getCreateTime());
					startActivity(intent);
				}
			});
			mlistView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {  
		        @Override  
		        public void onCreateContextMenu(ContextMenu menu, View v,   
		                ContextMenu.ContextMenuInfo menuInfo) { 
		        	// Every row gets the same menu; the chosen row is identified afterwards from
		        	// the menu info's position.
		        	menu.setHeaderTitle("请选择操作");  
		            menu.add(0, ITEM_SUBMIT, 0, "提交");  
		            menu.add(0, ITEM_DELETE, 0, "删除");  
		            menu.add(0, ITEM_MODIFY, 0, "编辑"); 
		        }  
		    });
		} else {
			mtextViewNotice.setVisibility(View.VISIBLE);
		}

		m_AutoReport = (RelativeLayout) findViewById(R.id.lay_fault_auto_report);// 自动输入
		m_manualReport = (RelativeLayout) findViewById(R.id.lay_fault_manual_report);// 手动输入

		m_AutoReport.setOnClickListener(lis);
		m_manualReport.setOnClickListener(lis);
	}

	@Override  
    public boolean onContextItemSelected(MenuItem item) {  
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
        // The row id is read before the switch because the delete branch needs it; info.position
        // indexes into list.
        String faultOrderID = list.get(info.position).getId();
        switch (item.getItemId()) {  
        case ITEM_SUBMIT:
        	sbmitFault(info.position);
        	break;
        case ITEM_DELETE:
        	mFaultEntryDao.delete(faultOrderID);
        	refresh();
        	break;
        case ITEM_MODIFY:
        	// Editing is done by tapping the row, so this item only shows a hint.
        	showToast("请点击，而不是长按");
        	break;
        }  
        return super.onContextItemSelected(item);  
    } 
	
	/**
	 * Refuses a row whose saved description is empty. Otherwise it builds one JSON object with
	 * five keys (equipment id, fault type id, photo, description, creator) and posts it with
	 * message code PostApplyWorkOrder. The creator is always the logged-in user, not the
	 * CreateUserID stored with the row.
	 */
	private void sbmitFault(int pos){
		FaultOrderModel mOrderModel = list.get(pos);
		String faultDesc = mOrderModel.getFaultDesc();
		if (TextUtils.isEmpty(faultDesc)) {
			showToast("故障描述不能为空！");
			return;
		}
		String createUserID = EbaApplication.getInstance().getMuserID();
		HashMap<String, Object> mapJsonData = new HashMap<String, Object>();
		mapJsonData.put("LogicEquipID", mOrderModel.getLogicEquipID());
		mapJsonData.put("FaultTypeID", mOrderModel.getFaultTypeID());
		mapJsonData.put("NoRepairPhoto", mOrderModel.getNoRepairPhoto());
		mapJsonData.put("FaultDesc", faultDesc);
		mapJsonData.put("CreateUserID", createUserID);
		String JsonData = JSON.toJSONString(mapJsonData);
		String MsgCode = "PostApplyWorkOrder";
		uploadFault(JsonData, MsgCode, mOrderModel.getId());
	}

	private void call_AutoReport() {
		Intent intent = new Intent(EBAFaultOrderActivity.this,
				CaptureActivity.class);
		// Tells the scanner the request comes from fault reporting.
		intent.putExtra("whereFrom", "faultEntry");// 从设报修过来的
		startActivity(intent);
	}

	private void call_ManualReport() {
		Intent intent = new Intent(EBAFaultOrderActivity.this,
				EBAFaultEntry_manual_Activity.class);
		intent.putExtra("whereFrom", "faultEntry");// 从设报修过来的
		startActivity(intent);
	}
	
	/**
	 * Sends the JSON with the session token. faultOrderID is kept so the local row is deleted only
	 * after the server returns ErrorCode "0". Any other ErrorCode leaves the row in place and
	 * shows nothing, while a call error shows a toast and also keeps the row.
	 */
	private void uploadFault(String JsonData,String MsgCode,final String faultOrderID) {
		CustomAction action = new CustomAction("Custom",
				this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setJsonData(JsonData);
		action.setLanguage("zh-CN");
		action.setMsgCode(MsgCode);
		action.setMsgID("43c3a36d106b456787b0b1f50fa7ed66");
		action.setMsgTime("0001-01-01T00:00:00");
		action.setActionListener(new SoapAction.ActionListener<CustomResult>() {
			@Override
			public void onSucceed(CustomResult result) {
				if (result.ErrorCode.equals("0")) {
					showToast("故障报单提交成功！");
					//删除保存的故障报单数据
					mFaultEntryDao.delete(faultOrderID);
					//更新列表避免已经提交的数据还显示在列表中
					refresh();
				}
			}
			@Override
			public void onError(int resultCode) {
				showToast("调用故障报单接口失败！");
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	/**
	 * Reloads from the database instead of removing the item from the in-memory list, then swaps
	 * the new list into the adapter so positions in list and adapter match.
	 */
	public void refresh(){
		list = mFaultEntryDao.findAll(EbaApplication.getInstance().getMuserID());
		faultOrderAdapter.changeList(list);
	}

}
