/*
 * Lets the user pick another user from a spinner and write a note, then returns both to the caller
 * as an activity result. initView binds the spinner to an adapter over m_UserList and starts an
 * asynchronous user-list request through ProtocolManager. The request's success callback replaces
 * that list and refreshes the adapter. Choosing a row records that user's ID. The title button
 * then packs the ID and note into an Intent with result code 10, hides the keyboard and finishes.
 */
package com.aldemex.eba.MyWorkOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.aldemex.eba.Action.GetUserListAction;
import com.aldemex.eba.Action.GetUserListResult;
import com.aldemex.eba.Adpter.spinnerUserListAdapter;
import com.aldemex.eba.Model.UserItem;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderRewardActivity extends EBABaseActivity
{
	/**
	 * Starts empty so the adapter can be built before the request answers; it is replaced
	 * wholesale by the returned list on success.
	 */
	private List<UserItem> m_UserList=new ArrayList<UserItem>();
	private spinnerUserListAdapter m_UserListAdapter;
	private Spinner m_UserListSpn;
	private Button mupdateButton;
	private EditText medit;
	/**
	 * Stays empty if no spinner row is ever selected, in which case an empty user_id is returned.
	 */
	private String m_SelectedUserID="";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentViewAt(R.layout.workorder_rewardto, false, true);
		setTitle("转单处理");
		initView();
	}

	@Override
	public void initTitleView()
	{
		// The title bar's function button becomes the submit button, handled by lis.
		mupdateButton=(Button) findViewById(R.id.title_functionBtn);
		mupdateButton.setText("提交");
		mupdateButton.setOnClickListener(lis);
	}

	@Override
	public void hideTitleBtn()
	{
		
	}
	private View.OnClickListener lis=new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
			case R.id.title_functionBtn:
				String handlerNote=medit.getText().toString();
				Intent intent=new Intent();
				intent.putExtra("user_id", m_SelectedUserID);
				intent.putExtra("note", handlerNote);
				// Result code 10 is the value WorkOrderStartFragment checks before it reads
				// user_id and note; any other code is ignored there.
				setResult(10, intent);
				hintKeyboard();
				finish();
			}
		}
	};
	
	public void initView()
	{
		medit=(EditText) findViewById(R.id.reason);
		m_UserListSpn=(Spinner) findViewById(R.id.userlist);
		m_UserListAdapter=new spinnerUserListAdapter(m_UserList, WorkOrderRewardActivity.this);
		m_UserListSpn.setAdapter(m_UserListAdapter);
		m_UserListSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// position indexes m_UserList, the same list last handed to the adapter, so the
				// chosen row and the stored ID stay aligned.
				m_SelectedUserID=m_UserList.get(position).UserID;
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
		});
		startLoadUserList();
	}
	
	private void hintKeyboard() 
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only while an input method is active, using the window token of
		// the focused view.
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void startLoadUserList()
	{
		GetUserListAction action=new GetUserListAction("Custom", WorkOrderRewardActivity.this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("bfeea14bf84547848ccd5be4c485db0a");
		action.setMsgTime("0001-01-01T00:00:00");
		action.setMsgCode("GetAreaUserByUserID");
		// The request body is the current user's ID wrapped in double quotes, a JSON string
		// literal; for example, ID abc is sent as "abc".
		action.setJsonData("\""+EbaApplication.getInstance().getMuserID()+"\"");
		action.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(),
				EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		action.setActionListener(new SoapAction.ActionListener<GetUserListResult>()
		{
			@Override
			public void onSucceed(GetUserListResult result)
			{
				// The field is assigned before the null check, so a null result leaves m_UserList
				// null while the adapter keeps its old list.
				m_UserList=result.m_userlist;
				if(m_UserList!=null)
				{
					m_UserListAdapter.changelist(m_UserList);
				}
			}

			@Override
			public void onError(int resultCode)
			{
				// On any error code the list stays as it was and only a tip text, given 2000 as
				// its duration argument, is shown.
				TipText.createTipText(WorkOrderRewardActivity.this, "获取用户列表数据失败！", 2000).show();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	//接口，主Activity必须实现这些方法
	public interface WorkOrderReward_Callbacks 
	{
		/**
		 * A host activity implements these to hear transfer outcomes; WorkOrderStartFragment casts
		 * its activity to this type.
		 */
		public void hasReward(boolean isreward);
		public void hasRewardCancel(boolean iscancen);
	}

	// 空的实现
	private static WorkOrderReward_Callbacks sDummyCallbacks = new WorkOrderReward_Callbacks() 
	{
		// No-op implementation used as the default listener.
		@Override
		public void hasReward(boolean isreward) 
		{
			// nothing
		}
		@Override
		public void hasRewardCancel(boolean iscancen) 
		{
			// nothing	
		}
	};
	private WorkOrderReward_Callbacks mCallbacks = sDummyCallbacks;
}
