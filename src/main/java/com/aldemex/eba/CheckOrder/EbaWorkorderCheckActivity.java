/*
 * Shows the logged-in user's work orders for checking, split into an unchecked tab and a checked
 * tab. One request, filtered by the user id, returns all of them, and each reply is divided by
 * state into noChecklist and checkedlist. m_IsCompletedPage decides which tab a reply may fill and
 * which time mode it uses, while whatflag decides which list a tapped row is read from. A tab
 * click or a RefreshList broadcast empties the adapter and reloads, and the title button opens the
 * search screen.
 */
package com.aldemex.eba.CheckOrder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderListAction;
import com.aldemex.eba.Action.OrderListResult;
import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.MyWorkOrder.WorkOrderDetailActivity;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EbaWorkorderCheckActivity extends EBABaseActivity {

	private CheckWorkOrderAdpter adapter;
	private ProgressBar waitBar;
	private TextView waitText;
	private RelativeLayout nochecklayout;
	private RelativeLayout checklayout;
	private ImageView nocheck_choose;
	private ImageView check_choose;
	private TextView nocheckText;
	private TextView checkedText;
	private ListView checklist;
	private int whatflag = 1; // 当前列表 1:未验收列表; 2:已验收列表
	private OrderChecke_Receiver appReceiver;
	
	public Boolean m_IsCompletedPage = false;// 已完工页面
	
	/**
	 * Both lists are rebuilt in full by every successful reply, whichever tab asked for it.
	 */
	private List<OrderModel> noChecklist = new ArrayList<OrderModel>();
	private List<OrderModel> checkedlist = new ArrayList<OrderModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容视图
		super.setContentViewAt(R.layout.order_check, false, true);
		
		// The receiver is registered before the first load and unregistered in onDestroy.
		InitReceiver();
		
		// 设置Title
		super.setTitle("工单验收");
		
		this.initview();
		// Type 2 matches the starting tab, where m_IsCompletedPage is false and whatflag is 1.
		this.loadCheckOrderInterface("GetCheckWorkOrder",2);
	}
	private void InitReceiver() {
		// The null check keeps a second call from registering another receiver.
		if (appReceiver == null) {
			appReceiver = new OrderChecke_Receiver(); // 创建BroadcastReceiver
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.aldemex.eba.orderCheck.RefreshList");

			registerReceiver(appReceiver, iFilter);
		}
	}
	@Override
	public void initTitleView() {
		((LinearLayout) this.findInCommonTitle(R.id.title_function_row))
				.setVisibility(View.VISIBLE);
		((Button) this.findInCommonTitle(R.id.title_functionBtn)).setText("查找");
		((Button) this.findInCommonTitle(R.id.title_functionBtn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EbaWorkorderCheckActivity.this,
								EbaSearchCheckActivity.class);
						// Opens the search screen and leaves this screen's lists as they are.
						EbaWorkorderCheckActivity.this.startActivity(intent);
					}
				});
	}

	private void initview(){
		this.checklist = (ListView)this.findViewById(R.id.order_checklist);
		this.nochecklayout = (RelativeLayout)this.findViewById(R.id.nocheck);
		this.checklayout = (RelativeLayout)this.findViewById(R.id.checked);
		this.nocheck_choose=(ImageView)this.findViewById(R.id.nocheck_image);
		this.check_choose=(ImageView)this.findViewById(R.id.checked_image);
		// Starts empty, and the first matching reply replaces this list through changeList.
		this.adapter = new CheckWorkOrderAdpter(new ArrayList<OrderModel>(),this);
		this.waitBar = (ProgressBar)this.findViewById(R.id.waitprogress);
		this.waitText = (TextView)this.findViewById(R.id.waittext);
		this.nocheckText = (TextView)this.findViewById(R.id.nocheck_text);
		this.checkedText = (TextView)this.findViewById(R.id.checked_text);
		
		this.nochecklayout.setOnClickListener(lis);
		this.checklayout.setOnClickListener(lis);
		
		this.checklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderModel orderModel = null;
				Intent i = new Intent(EbaWorkorderCheckActivity.this,WorkOrderDetailActivity.class);
				// The row is read from the list that whatflag names, which lines up with the rows
				// once a reply for the open tab has arrived. A whatflag other than 1 or 2 would
				// send a null workinfo with no checkstring.
				if(EbaWorkorderCheckActivity.this.whatflag == 1){
					orderModel = noChecklist.get(position);
					i.putExtra("checkstring", "checkorder");
				}if(EbaWorkorderCheckActivity.this.whatflag == 2){
					orderModel = checkedlist.get(position);
					i.putExtra("checkstring", "lookorder");
				}
				i.putExtra("workinfo", orderModel);
				EbaWorkorderCheckActivity.this.startActivity(i);
			}
		});
		checklist.setAdapter(adapter);
	}
	 
	@Override  
    public void onDestroy() {  
      // Unregisters only a receiver that InitReceiver created.
      if(appReceiver!=null)  
       unregisterReceiver(appReceiver);  
        super.onDestroy();  
    } 
	
	/**
	 * Reloads the tab that m_IsCompletedPage names, restoring its look first; whatflag is not
	 * changed.
	 */
	public void RefreshList(){
		if (!m_IsCompletedPage){	
			// 未完工选中
			this.changeView(nochecklayout, checklayout,nocheck_choose,check_choose,checkedText,nocheckText);
			this.adapter.changeList(new ArrayList<OrderModel>(), m_IsCompletedPage);
			this.loadCheckOrderInterface("GetCheckWorkOrder", 2);
		}else{
			// 已完工选中
			this.changeView(checklayout, nochecklayout,check_choose,nocheck_choose,nocheckText,checkedText);
			this.adapter.changeList(new ArrayList<OrderModel>(), m_IsCompletedPage);
			this.loadCheckOrderInterface("GetCheckWorkOrder",1);
		}
	}
	/**
	 * Marks re1 as selected (pressed background, image1 shown) and re2 as not. The texts are
	 * passed the other way round: selecting the unchecked tab passes checkedText as text1, so
	 * checkedText gets color_text and nocheckText gets color_textclick.
	 */
	private void changeView(RelativeLayout re1, RelativeLayout re2, ImageView image1, ImageView image2, TextView text1, TextView text2){
		re1.setBackgroundResource(R.drawable.bottombackclick);
		re2.setBackgroundResource(R.drawable.bottomback);
		image1.setVisibility(View.VISIBLE);
		image2.setVisibility(View.GONE);
		text1.setTextColor(this.getResources().getColor(R.color.color_text));
		text2.setTextColor(this.getResources().getColor(R.color.color_textclick));
		
	}
	/**
	 * Each tab click updates the look and sets m_IsCompletedPage before changeList, so the time
	 * mode matches the tab. It then empties the list until the reply arrives and requests the
	 * matching type.
	 */
	private View.OnClickListener lis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nocheck:
				changeView(nochecklayout, checklayout,nocheck_choose,check_choose,checkedText,nocheckText);
				m_IsCompletedPage = false;
				adapter.changeList(new ArrayList<OrderModel>(), m_IsCompletedPage);
				loadCheckOrderInterface("GetCheckWorkOrder",2);
				whatflag = 1;
				break;
			case R.id.checked:
				changeView(checklayout, nochecklayout,check_choose,nocheck_choose,nocheckText,checkedText);
				m_IsCompletedPage = true;// 已完工页面
				adapter.changeList(new ArrayList<OrderModel>(), m_IsCompletedPage);
				loadCheckOrderInterface("GetCheckWorkOrder",1);
				whatflag = 2;
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void hideTitleBtn() {
		
	}
	 /*
	  * 加载指定登录人的验收工单
	  */
    private void loadCheckOrderInterface(String msgCode, final int type) {
    	// Asks for orders whose CheckUserID is the logged-in user, with the handler and project
    	// filters empty. type is final because the listener reads it when the reply arrives.
    	OrderListAction ola = new OrderListAction("Custom", this);
    	ola.setTokenID(EbaApplication.getInstance().getMtokenID());
    	ola.setMsgID("9a707013526b48029c631b4a8311c46c");
    	ola.setMsgTime("0001-01-01T00:00:00");
    	ola.setMsgCode(msgCode);
    	JSONObject jsonDataobject = new JSONObject();
    	try {
			jsonDataobject.put("HandleUser","");
			jsonDataobject.put("ProcjectName", "");
			jsonDataobject.put("CheckUserID", EbaApplication.getInstance().getMuserID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	ola.setJsonData(jsonDataobject.toString());
        ola.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(),
				EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());
        ola.setLanguage("zh-CN");

        ola.setActionListener(new SoapAction.ActionListener<OrderListResult>() {
            public void onSucceed(OrderListResult result) {
                if (result.loginsuccess) {
                	List<OrderModel> jsonData = result.jsonData;
                	// Both lists are emptied and refilled from the whole reply, so a reply of
                	// either type refreshes both.
                	checkedlist.clear();
                	noChecklist.clear();
                	for(int i=0;i<jsonData.size();i++){
                		
                		// State "5", in any case, means checked, and every other state goes to the
                		// unchecked list.
                		if(jsonData.get(i).getState().equalsIgnoreCase("5")){
                			checkedlist.add(jsonData.get(i));
                		}else{
                			noChecklist.add(jsonData.get(i));
                		}
                	}
                	// Type 1 shows the checked list with absolute times; type 2 shows the
                	// unchecked list with relative times. A reply for the tab that is no longer
                	// shown, or any other value, leaves the adapter unchanged.
                	if(type==1&&m_IsCompletedPage)
                		adapter.changeList(checkedlist, true);
                	if(type==2&&!m_IsCompletedPage)
                		adapter.changeList(noChecklist, false);
                } else {
                	TipText.createTipText(EbaWorkorderCheckActivity.this,result.errorMessage, 2000).show();
                }
                // Runs after both the success and the login-failure branch; onError does the same.
                waitBar.setVisibility(View.GONE);
    			waitText.setVisibility(View.GONE);   
    			checklist.setVisibility(View.VISIBLE);
            }

            public void onError(int resultCode) {
                // Shows the failure tip and hides the waiting views, while the lists and the
                // adapter keep their contents.
                TipText.createTipText(EbaWorkorderCheckActivity.this,"读取验收工单数据失败！", 2000).show();
                waitBar.setVisibility(View.GONE);
    			waitText.setVisibility(View.GONE);   
    			checklist.setVisibility(View.VISIBLE);
            }
        });

        ProtocolManager.getProtocolManager().submitAction(ola);
	}
    
  //刷新验收列表的广播接收器
    public class OrderChecke_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); 
            // Only the refresh action reloads. As an inner class, the receiver calls RefreshList
            // on the activity that registered it.
            if ("com.aldemex.eba.orderCheck.RefreshList".equals(action)) {
                RefreshList();
            }
        }
    }
    
}
