/*
 * Searches work orders awaiting check by processor and project name, and lists the matches. The
 * search button shows a progress indicator and submits a request. On success the result is stored
 * in the static searchlist, and a message to WorkDataHandler makes the adapter show it with
 * absolute times and swaps the search form for the list. Tapping a row opens the order's detail
 * screen in check mode or view mode. Because searchlist is static, the last result outlives the
 * activity and seeds the adapter of the next instance.
 */
package com.aldemex.eba.CheckOrder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EbaSearchCheckActivity extends EBABaseActivity {

	private EditText mprocessorEdit;
	private EditText mprojectEdit;
	private Button msearchBtn;
	private ProgressBar mbar;
	private TextView mbarText;
	
	/**
	 * The static WorkDataHandler reaches the list view, adapter and layout through its weak
	 * reference to the activity, so they do not outlive it.
	 */
	private ListView searchresult ;
	private	CheckWorkOrderAdpter adapter; 
	/**
	 * Shared by all instances. The row click handler indexes into it, so it must be the list the
	 * adapter currently shows, which holds once the handler has passed it to changeList.
	 */
	private static List<OrderModel> searchlist = new ArrayList<OrderModel>();
	private List<OrderModel> jsonData;
	private RelativeLayout searchlayout;
	
	private View.OnClickListener lis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.seartch_btn:
				// Both listener callbacks hide these views again.
				mbar.setVisibility(View.VISIBLE);
				mbarText.setVisibility(View.VISIBLE);
				loadCheckOrderInterface("GetCheckWorkOrder");
				break;
			default:
				break;
			}
		}
	};
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容视图
		super.setContentViewAt(R.layout.search_check_order, false, true);
		
		// 设置Title
		super.setTitle("工单验收查找");
		// The search screen has no title function button, so it is hidden.
		this.findInCommonTitle(R.id.title_functionBtn).setVisibility(View.GONE);

		this.initView();
		this.msearchBtn.setOnClickListener(this.lis);
	}
	@Override
	public void initTitleView() {
	}

	private void initView(){
		this.mprocessorEdit = (EditText) this.findViewById(R.id.processor_edite);
		this.mprojectEdit = (EditText) this.findViewById(R.id.project_edit);
		this.msearchBtn = (Button) this.findViewById(R.id.seartch_btn);
		this.mbar = (ProgressBar)this.findViewById(R.id.wait_for_checkorderlist);
		this.mbarText = (TextView)this.findViewById(R.id.progressbar_text);
		this.searchresult = (ListView)this.findViewById(R.id.searchlist);
		// The adapter starts on whatever searchlist holds: empty on first use, or the last result
		// of an earlier instance.
		adapter = new CheckWorkOrderAdpter(searchlist, this);
		this.searchresult.setAdapter(adapter);
		this.searchlayout = (RelativeLayout)this.findViewById(R.id.searchlayout);
		this.searchresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderModel orderModel = searchlist.get(position);			
				String checkname = orderModel.getCheckUserID().toLowerCase();
				Intent i = new Intent(EbaSearchCheckActivity.this,WorkOrderDetailActivity.class);
				// The state must be numeric, or Integer.valueOf throws NumberFormatException.
				int state = Integer.valueOf(orderModel.getState());
				String Muserid = EbaApplication.getInstance().getMuserID().toLowerCase();
				// Check mode needs an unchecked order (state not 5) whose lower-cased CheckUserID
				// contains the lower-cased user id. For example, CheckUserID "Ab01" with user
				// "ab01" gives "checkorder", while state 5 gives "lookorder" whatever the ids.
				if(state!=5&&checkname.contains(Muserid)){
					i.putExtra("checkstring", "checkorder");
				}else{
					i.putExtra("checkstring", "lookorder");
				}
				i.putExtra("workinfo", orderModel);
				EbaSearchCheckActivity.this.startActivity(i);
			}
		});
	}
	 /*
	  * 加载查找验收工单的结果
	  */
    private void loadCheckOrderInterface(String msgCode) {
    	// Builds the query from the two text fields with an empty CheckUserID, so results are not
    	// limited to the current user's checks. It then submits the query through ProtocolManager,
    	// and the reply arrives in the listener below.
    	OrderListAction ola = new OrderListAction("Custom", this);
    	ola.setTokenID(EbaApplication.getInstance().getMtokenID());
    	ola.setMsgID("9a707013526b48029c631b4a8311c46c");
    	ola.setMsgTime("0001-01-01T00:00:00");
    	ola.setMsgCode(msgCode);
    	JSONObject jsonDataobject = new JSONObject();
    	try {
			jsonDataobject.put("HandleUser",mprocessorEdit.getText().toString());
			jsonDataobject.put("ProcjectName", mprojectEdit.getText().toString());
			jsonDataobject.put("CheckUserID", "");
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
            	mbar.setVisibility(View.GONE);
    			mbarText.setVisibility(View.GONE);   
                if (result.loginsuccess) {
        			jsonData = result.jsonData;
        			// searchlist is replaced rather than filled, so the adapter keeps the previous
        			// list until the handler calls changeList.
        			searchlist = jsonData;
        			Message handlerMessage = new Message();
	                handlerMessage.what = 1;
	                // A Handler built with no looper argument binds to the looper of the thread
	                // running onSucceed, so the list update runs on that thread after this
	                // callback returns.
	                WorkDataHandler workDataHandler = new WorkDataHandler(EbaSearchCheckActivity.this);
					workDataHandler.sendMessage(handlerMessage);
        			
                } else {
                	TipText.createTipText(EbaSearchCheckActivity.this,result.errorMessage, 2000).show();
                }
            }

            public void onError(int resultCode) {
            	mbar.setVisibility(View.GONE);
    			mbarText.setVisibility(View.GONE);   
                TipText.createTipText(EbaSearchCheckActivity.this,"读取工单数据失败！", 2000).show();
            }
        });

        ProtocolManager.getProtocolManager().submitAction(ola);
	}
    
	  /**
     * 修改列表的handler对象。
     * 
     */
    static class WorkDataHandler extends Handler {
        /**
         * Holds the activity weakly, so a pending message does not keep a finished activity alive.
         */
        WeakReference<EbaSearchCheckActivity> weakReference;
        WorkDataHandler(EbaSearchCheckActivity mActivity) {
            weakReference = new WeakReference<EbaSearchCheckActivity>(mActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            switch (msg.what) {
                case 1:
                	EbaSearchCheckActivity act = weakReference.get();
                	// A collected activity means the screen is gone and there is nothing to
                	// update.
                	if (act == null)
                		break;
                	// true selects absolute times; the search form is then hidden and the result
                	// list shown.
                	act.adapter.changeList(searchlist, true);
                	act.searchresult.setVisibility(View.VISIBLE);
                	act.searchlayout.setVisibility(View.GONE);
                	break; 
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

	@Override
	public void hideTitleBtn() {
		
	}
	
}
