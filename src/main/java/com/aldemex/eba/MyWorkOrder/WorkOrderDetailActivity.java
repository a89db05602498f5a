/*
 * Hosts one work-order screen: it picks a fragment from the intent's "checkstring" and integer
 * "state" extras, then swaps fragments as their callbacks report success. Every fragment gets the
 * intent's OrderModel under the key "workinfo", and each swap re-reads it from the launching
 * intent rather than from a field. The title button is made visible whenever the hold fragment is
 * installed and hidden for the other fragments. Tapping it opens EbaReasonActivity for a result,
 * and a matching reply submits a completion action whose listener closes the screen. Failures show
 * a short tip; check and refuse-check successes also broadcast a list refresh before finishing.
 */
package com.aldemex.eba.MyWorkOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Action.ReceiveAction;
import com.aldemex.eba.Action.ReceiveResult;
import com.aldemex.eba.CheckOrder.WorkOrderCheckFrgment;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.acitvity.EbaReasonActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of the receive, start, hold, unhold, completed and check
 * fragments and of WorkOrderRewardActivity, so each step reports its boolean outcome back here.
 */
public class WorkOrderDetailActivity extends EBABaseActivity implements
		WorkOrderRceiveFragment.ReceiveCallbacks, WorkOrderRewardActivity.WorkOrderReward_Callbacks,
		WorkOrderStartFragment.StartCallbacks, WorkOrderHoldFragment.HoldCallbacks,
		WorkOrderUnHoldFragment.UnHoldCallbacks, WorkOrderCompletedFrgment.CompletedCallbacks,
		WorkOrderCheckFrgment.CheckCallbacks {

	/**
	 * Reassigned from the same view id by both initTitleView and hideTitleBtn, so it always refers
	 * to the title bar's function button.
	 */
	public Button complete;

	/*
	 * 公共方法
	 * (non-Javadoc)
	 * @see com.aldemex.eba.acitvity.EBABaseActivity#initTitleView()
	 */
	@Override
	public void initTitleView() {
		// Labels the button "Complete", shows it and installs a fresh click listener; a later call
		// replaces the previous listener.
		complete = (Button) findViewById(R.id.title_functionBtn);
		complete.setText("完成");
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(WorkOrderDetailActivity.this,
						EbaReasonActivity.class);
				// Request code 1 is the value onActivityResult checks before submitting
				// completion.
				startActivityForResult(intent, 1);
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewAt(R.layout.work_order_detail, false, true);
		// Defaults to 0 when absent, and 0 matches no branch below, so the container stays empty
		// and the title button is left untouched.
		final int state = getIntent().getIntExtra("state", 0);
		String checktype = getIntent().getStringExtra("checkstring");
		// Normalised to an empty string so the equalsIgnoreCase calls below cannot be made on
		// null.
		if(checktype==null){
			checktype="";
		}
		// The branches that call getMenuName need this extra to be present.
		OrderModel orderModel = getIntent().getParcelableExtra(
				"workinfo");
		EbaApplication.getInstance().setActivity(this);
		// The check types take precedence: when "checkorder" or "lookorder" is given, state is
		// ignored.
		if(checktype.equalsIgnoreCase("checkorder")){
			setTitle(orderModel.getMenuName());
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);
			WorkOrderCheckFrgment checkfragment = new WorkOrderCheckFrgment();
			checkfragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, checkfragment).commit();
			hideTitleBtn();
		}else if(checktype.equalsIgnoreCase("lookorder")){
  
			setTitle(orderModel.getMenuName());
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);
			WorkOrderCompletedFrgment completefragment = new WorkOrderCompletedFrgment();
			completefragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, completefragment).commit();
			hideTitleBtn();
		}else{
		// These are separate ifs, but each tests distinct values, so at most one runs: 1 receive,
		// 3 start, 4/7/11 hold, 6 unhold, 5 and 8 completed.
		if (state == 1) {
			setTitle("待处理工单");
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);
			WorkOrderRceiveFragment receivefragment = new WorkOrderRceiveFragment();
			receivefragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, receivefragment)
					.commit();
			hideTitleBtn();
		}
		if (state == 3) {
			setTitle("待处理工单");
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);

			WorkOrderStartFragment startfragment = new WorkOrderStartFragment();
			startfragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, startfragment).commit();
			hideTitleBtn();
		}
		// The only initial branch that shows the title button, since completion is offered only
		// from the hold fragment.
		if (state == 4||state==7||state==11) {
			setTitle(orderModel.getMenuName());
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);
			
			WorkOrderHoldFragment holdfragment = new WorkOrderHoldFragment();
			holdfragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, holdfragment).commit();
			initTitleView();

		}
		if (state == 6) {
			setTitle(orderModel.getMenuName());
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);

			WorkOrderUnHoldFragment unholdfragment = new WorkOrderUnHoldFragment();
			unholdfragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, unholdfragment).commit();
			hideTitleBtn();
		}
		if (state == 8) {
			setTitle(orderModel.getMenuName());
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);

			WorkOrderCompletedFrgment completefragment = new WorkOrderCompletedFrgment();
			completefragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, completefragment).commit();
			hideTitleBtn();
		}
		if(state==5){
			setTitle(orderModel.getMenuName());
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);

			WorkOrderCompletedFrgment completefragment = new WorkOrderCompletedFrgment();
			completefragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, completefragment).commit();
			hideTitleBtn();
		}
		}
		
	}

	// 接单回调函数
	@Override
	public void hasReceive(boolean isreceive) {
		// On success the flow moves from receive to start; the title button keeps the hidden state
		// set in onCreate.
		if (isreceive) {
			WorkOrderStartFragment startfragment = new WorkOrderStartFragment();
			OrderModel orderModel = getIntent()
					.getParcelableExtra("workinfo");
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);
			startfragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, startfragment).commit();
		} else {
			TipText.createTipText(this, "接单失败！", 2000).show();
		}

	}

	@Override
	public void hascancel(boolean iscancel) {
		// A successful cancel leaves this screen entirely instead of swapping fragments.
		if (iscancel) {
			finish();
		} else {
			TipText.createTipText(this, "退单失败！", 2000).show();
		}

	}

	// 开始处理回调
	@Override
	public void hasStart(boolean isstart) {
		if (isstart) {
			WorkOrderHoldFragment holdfragment = new WorkOrderHoldFragment();
			OrderModel orderModel = getIntent()
					.getParcelableExtra("workinfo");
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);

			holdfragment.setArguments(bun);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, holdfragment).commit();
			// Moving into the hold fragment re-enables the Complete button, matching the state
			// 4/7/11 branch of onCreate.
			initTitleView();
		} else {
			TipText.createTipText(this, "开始失败！", 2000).show();
		}

	}
	@Override
	public void hasReward(boolean isreward){
		if(isreward){
			finish();
		}else{
			TipText.createTipText(this, "转单失败！", 2000).show();
		}
	}
	
	

	@Override
	public void hasStartCancel(boolean iscancen) {
		if (iscancen) {
			finish();
		} else {
			TipText.createTipText(this, "退单失败！", 2000).show();
		}

	}

	// 挂起回调
	@Override
	public void hasHold(boolean ishold) {
		if (ishold) {
			WorkOrderUnHoldFragment unholdfragment = new WorkOrderUnHoldFragment();
			OrderModel orderModel = getIntent()
					.getParcelableExtra("workinfo");
			Bundle bun = new Bundle();

			bun.putParcelable("workinfo", orderModel);
			unholdfragment.setArguments(bun);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_container, unholdfragment).commit();
			// The unhold fragment does not offer completion, so the button is hidden again.
			hideTitleBtn();

		} else {
			TipText.createTipText(this, "挂起失败！", 2000).show();
		}

	}

	@Override
	public void hasRewardCancel(boolean iscancen) {

	}

	// 挂起退单回调
	@Override
	public void hasHoldcancel(boolean iscancel) {
		if (iscancel) {
			finish();
		} else {
			TipText.createTipText(this, "退单失败！", 2000).show();
		}

	}

	// 取消挂起回调
	@Override
	public void hasunHold(boolean isunhold) {
		if (isunhold) {
			WorkOrderHoldFragment holdfragment = new WorkOrderHoldFragment();

			OrderModel orderModel = getIntent()
					.getParcelableExtra("workinfo");
			Bundle bun = new Bundle();
			bun.putParcelable("workinfo", orderModel);

			holdfragment.setArguments(bun);

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, holdfragment).commit();

			
			// Returning from unhold to hold restores the Complete button and its listener.
			initTitleView();

		} else {
			TipText.createTipText(this, "取消挂起失败！", 2000).show();
		}

	}

	// 取消挂起退单回调
	@Override
	public void hasunHoldCancel(boolean iscancel) {
		if (iscancel) {

			finish();
		} else {
			TipText.createTipText(this, "退单失败！", 2000).show();
		}

	}
	@Override
	public void hideTitleBtn() {
		// Looks the button up again so hiding works even when initTitleView was never called
		// first.
		complete = (Button) findViewById(R.id.title_functionBtn);
		complete.setText("完成");
		complete.setVisibility(View.GONE);
		

	}

	@Override
	public void hasCompleted(boolean iscompleted) {
		
		
	}

	@Override
	public void hasCompletedcancel(boolean iscancel) {
		
		
	}
	@Override
	public void haschecked(boolean ischecked) {
		if(ischecked){
			TipText.createTipText(this, "工单验收成功！", 2000).show();
			// The broadcast is sent before finish so the list screen can refresh while this one
			// closes.
			Notify_RefreshOrderCheckList();
			finish();
		}else{
			TipText.createTipText(this, "工单验收失败，请重试！", 2000).show();
		}
		
	}
	@Override
	public void hasRefuseCheck(boolean isrefuse) {
		if(isrefuse){
			TipText.createTipText(this, "工单 拒绝验收操作成功！", 2000).show();
			Notify_RefreshOrderCheckList();
			finish();
		}else{
			TipText.createTipText(this, "工单 拒绝验收操作失败，请重试！", 2000).show();
		}
		
	}
	// 广播通知刷新验收列表
	private void Notify_RefreshOrderCheckList() {
		// The action string must match the filter of whichever receiver refreshes the check list.
		Intent intent = new Intent(
				"com.aldemex.eba.orderCheck.RefreshList");
		sendBroadcast(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 10 triggers completion; any other result, including a
		// cancelled reason screen, does nothing.
		if(requestCode == 1&&resultCode == 10){
			String hanlernote=data.getStringExtra("note");
			// The note is stored on the application and read back a few lines below when building
			// the JSON body.
			EbaApplication.getInstance().setHandlerNote(hanlernote);
			ReceiveAction action = new ReceiveAction("Custom", this);
			action.setTokenID(EbaApplication.getInstance().getMtokenID());
			// The same message ID and timestamp are sent on every completion request.
			action.setMsgID("baf09c0e3aa644c5878e4155a0a5bed5");
			action.setMsgTime("0001-01-01T00:00:00");
			action.setMsgCode("CompleteWorkOrder");
			JSONObject putjsonData = new JSONObject();
			try {
				// Order and user IDs come from application state, not from the intent's
				// OrderModel.
				putjsonData.put("OrderID", EbaApplication.getInstance()
						.getMorderID());
				putjsonData.put("HandleUserID", EbaApplication.getInstance()
						.getMuserID());
				putjsonData.put("HandleNote", EbaApplication.getInstance()
						.getHandlerNote());
				// Completion always sends an empty reason; only the handler note carries user
				// text.
				putjsonData.put("Reason", "");
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			action.setJsonData(putjsonData.toString());
			action.setVersion(EbaApplication.getInstance().getMajor(),
					EbaApplication.getInstance().getMinor(),
					EbaApplication.getInstance().getBuild(),
					EbaApplication.getInstance().getRevision(),
					EbaApplication.getInstance().getMajorRevision(),
					EbaApplication.getInstance().getMinorRevision());
			action.setLanguage("zh-CN");
			action.setActionListener(new SoapAction.ActionListener<ReceiveResult>() {

				@Override
				public void onSucceed(ReceiveResult result) {
					// Boolean.valueOf(String) is true only for "true" in any letter case; for
					// example "True" passes, while "1" or a null jsondata leaves false and shows
					// the failure tip.
					Boolean booleanResult = false;
					if (result.jsondata != null) {

						booleanResult = Boolean.valueOf(result.jsondata);

					}
					if (booleanResult) {
						
						finish();
					} else {
						// These tips pass a duration of 0, unlike the 2000 used by the fragment
						// callbacks.
						TipText.createTipText(WorkOrderDetailActivity.this, "完成操作失败！", 0).show();
					}

				}

				@Override
				public void onError(int resultCode) {
					TipText.createTipText(WorkOrderDetailActivity.this,
							"完成操作报错！", 0).show();

				}
			});

			// The outcome is handled only in the listener above; this method itself does nothing
			// further after submitting.
			ProtocolManager.getProtocolManager().submitAction(action);
			
		}
		
	}
}
