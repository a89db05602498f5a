/*
 * Builds click listeners for the work-order, login and offline-search screens. Each listener is a
 * non-static inner class, so callers first get an outer object from getInstance and create
 * listeners through it. The four work-order listeners map each of two button ids to a bottom
 * dialog with its own mode number, 1 to 8, and pass along the screen's callbacks. The login
 * listener saves server settings, checks the input and the push token, then submits a LoginAction
 * whose result fills the application state and opens the main activity. The two search listeners
 * open and close the offline search field.
 */
package com.aldemex.eba.ebaLisenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldemex.eba.Action.LoginAction;
import com.aldemex.eba.Action.LoginResult;
import com.aldemex.eba.KnowedgeCenter.EbaOfflineActivity;
import com.aldemex.eba.KnowedgeCenter.OfflineSearchAdapter;
import com.aldemex.eba.MyWorkOrder.WorkOrderHoldFragment;
import com.aldemex.eba.MyWorkOrder.WorkOrderRceiveFragment;
import com.aldemex.eba.MyWorkOrder.WorkOrderStartFragment;
import com.aldemex.eba.MyWorkOrder.WorkOrderUnHoldFragment;
import com.aldemex.eba.R;
import com.aldemex.eba.Thread.OffLinePackage;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.BottomDialog;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EbaClickLisenterMananger {

	
	
	 
	
	private EbaClickLisenterMananger()
	{
		
	}
	
	/**
	 * Returns a new object on every call, not a shared one; it holds no state and only serves as
	 * the outer instance the inner listener classes need.
	 */
	public static EbaClickLisenterMananger getInstance()
	{
		return  new EbaClickLisenterMananger();
	}
	
	/**
	 * Receive screen: receiveorder opens the bottom dialog in mode 1 and cancelorder in mode 2;
	 * clicks from any other view id do nothing.
	 */
	public class EbaReceiveOrderClickLisenter implements View.OnClickListener
	{

		private View receiveView;
		private WorkOrderRceiveFragment.ReceiveCallbacks mCallbacks;
		
		public EbaReceiveOrderClickLisenter(View view,WorkOrderRceiveFragment.ReceiveCallbacks mCallbacks)
		{
			this.receiveView = view;
			this.mCallbacks = mCallbacks;
		}
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.receiveorder:
				// The dialog layout is inflated from the application context with no parent, and a
				// new dialog is built on every click.
				View dialogveiew = LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);  
				BottomDialog bottomdialog = new BottomDialog(dialogveiew, EbaApplication.getContext(), 1,mCallbacks);
				bottomdialog.showDialogFromBottom();
				break;
			case R.id.cancelorder:
				View dialogveiew2 = LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);  
				BottomDialog bottomdialog2 = new BottomDialog(dialogveiew2, EbaApplication.getContext(), 2,mCallbacks);
				bottomdialog2.showDialogFromBottom();
				break;
			}
		}
		
	}
	
	/**
	 * Start screen: startorder opens the dialog in mode 3 and startcancelorder in mode 4.
	 */
	public class EbaStartOrderClickLisenter implements View.OnClickListener
	{
		private View startView;
		private WorkOrderStartFragment.StartCallbacks mCallbacks;
		
		public EbaStartOrderClickLisenter(View view,WorkOrderStartFragment.StartCallbacks mCallbacks)
		{
			this.startView = view;
			this.mCallbacks = mCallbacks;
		}
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.startorder:
				View dialogveiew = LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);  
				BottomDialog bottomdialog = new BottomDialog(dialogveiew, EbaApplication.getContext(), 3,mCallbacks);
				bottomdialog.showDialogFromBottom();
				break;
			case R.id.startcancelorder:
				View dialogveiew2 = LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);  
				BottomDialog bottomdialog2 = new BottomDialog(dialogveiew2, EbaApplication.getContext(), 4,mCallbacks);
				bottomdialog2.showDialogFromBottom();
				break;
			}
		}
		
	}
	
	/**
	 * Hold screen: holdonorder opens the dialog in mode 5 and holdcancelorder in mode 6.
	 */
	public class EbaHoldOrderClickLisenter implements View.OnClickListener
	{
		private View holdView;
		private WorkOrderHoldFragment.HoldCallbacks mCallbacks;
		
		public EbaHoldOrderClickLisenter(View view,WorkOrderHoldFragment.HoldCallbacks mCallbacks)
		{
			this.holdView = view;
			this.mCallbacks = mCallbacks;
		}
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.holdonorder:
				View dialogveiew = LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);  
				BottomDialog bottomdialog = new BottomDialog(dialogveiew, EbaApplication.getContext(), 5,mCallbacks);
				bottomdialog.showDialogFromBottom();
				break;
			case R.id.holdcancelorder:
				View dialogveiew2 = LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);  
				BottomDialog bottomdialog2 = new BottomDialog(dialogveiew2, EbaApplication.getContext(), 6,mCallbacks);
				bottomdialog2.showDialogFromBottom();
				break;
			}
		}
		
	}
	
	/**
	 * Unhold screen: unholdonorder opens the dialog in mode 7 and unholdcancelorder in mode 8.
	 */
	public class EbaUnHoldOrderClickLisenter implements View.OnClickListener
	{
		private View unHoldView;
		private WorkOrderUnHoldFragment.UnHoldCallbacks mCallbacks;
		
		public EbaUnHoldOrderClickLisenter(View view,WorkOrderUnHoldFragment.UnHoldCallbacks mCallbacks)
		{
			this.unHoldView = view;
			this.mCallbacks = mCallbacks;
		}
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.unholdonorder:
				View dialogveiew = LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);  
				BottomDialog bottomdialog = new BottomDialog(dialogveiew, EbaApplication.getContext(), 7,mCallbacks);
				bottomdialog.showDialogFromBottom();
				break;
			case R.id.unholdcancelorder:
				View dialogveiew2 = LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);  
				BottomDialog bottomdialog2 = new BottomDialog(dialogveiew2, EbaApplication.getContext(), 8,mCallbacks);
				bottomdialog2.showDialogFromBottom();
				break;
			}
		}
		
	}
	
	/**
	 * Reads the form fields from the login activity, which is held through a weak reference so the
	 * listener does not keep it alive. Settings are written to that activity's default
	 * SharedPreferences.
	 */
	public class EbaLoginClickLisenter implements View.OnClickListener
	{

		
		private WeakReference<Activity> weakReference;
		private SharedPreferences mSettings;
		
		
		public EbaLoginClickLisenter(Activity activity)
		{
			this.weakReference = new WeakReference<Activity>(activity);
			mSettings = PreferenceManager.getDefaultSharedPreferences(activity);
		}
		
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			switch(v.getId())
			{
			
			case R.id.eba_login_btn:
				
				EditText username =  (EditText)weakReference.get().findViewById(R.id.eba_login_username);
				EditText password =  (EditText)weakReference.get().findViewById(R.id.eba_login_password);
				EditText ip =  (EditText)weakReference.get().findViewById(R.id.ip_edit);
				EditText port_check =  (EditText)weakReference.get().findViewById(R.id.check_port_edit);
				EditText port =  (EditText)weakReference.get().findViewById(R.id.port_edit);
				// The server address, both ports and the login name are saved before any check.
				// They are kept even when the login is then refused for an empty field. Each put
				// is committed on its own.
				mSettings.edit().putString("serverip", ip.getText().toString()).commit();
				
				mSettings.edit().putString("serverport", port.getText().toString()).commit();
				
				mSettings.edit().putString("serverCheckport", port_check.getText().toString()).commit();
				
				String login_name = username.getText().toString();
				mSettings.edit().putString("loginname", login_name).commit();
				// The password is not kept; one saved by an earlier version is removed.
				mSettings.edit().remove("loginpassword").commit();
				
				final ProgressBar login_progress = (ProgressBar) weakReference.get().findViewById(R.id.loginhold);
				final TextView login_progress_text = (TextView) weakReference.get().findViewById(R.id.progresstext);
				
				
				// The username is checked before the password, so an empty form shows only the
				// username tip. The break leaves the switch with nothing submitted and the
				// progress views not yet shown.
				if(TextUtils.isEmpty(username.getText()))
				{	
					TipText.createTipText(weakReference.get(), "用户名不能为空", 2000).show();
					break;
					
				}
				else if (TextUtils.isEmpty(password.getText())) 
				{
					
					TipText.createTipText(weakReference.get(), "密码不能为空", 2000).show();
					break;
					
				}
				
				// The progress views become visible here. Each later exit hides them again: the
				// token failure, onSucceed and onError.
				login_progress.setVisibility(View.VISIBLE);
				login_progress_text.setVisibility(View.VISIBLE);
				
				// The action gets fixed client fields plus the typed name and password. The name
				// is read from the field again rather than from login_name.
				LoginAction action = new LoginAction("Login",weakReference.get());
				action.setAppType(3);
				action.setAppName("Android");
				action.setMachineName("PC-20130910GKAE");
				action.setMachineCode("");
				action.setIsAdUser(false);
				action.setLoginName(username.getText().toString());
				action.setPassword(password.getText().toString());
				action.setClientIP();
				
				 String XG_DeviceToken = EbaApplication.getInstance().getXG_DeviceToke();
				 // Without a push token the login is not sent. The tip is shown, the progress
				 // views are hidden and a new registration is started, so a later click can try
				 // again.
				 if ( XG_DeviceToken.equals("") )
				 {
					TipText.createTipText(weakReference.get(), "获取Token失败，请稍后重试！", 2000).show();
					login_progress.setVisibility(View.GONE);
					login_progress_text.setVisibility(View.GONE);
					EbaApplication.getInstance().getXGMgr().Register();
					break;
					 
				 }
				

			
				action.setDeviceToken(XG_DeviceToken);	//设置TOKEN
				
				action.setTag(EbaApplication.getInstance().getPhoneNum_tag());
				
				action.setVersionJson(new JSONObject());
				action.setLanguage("zh-CN");
				action.setActionListener(new SoapAction.ActionListener<LoginResult>() {

					@Override
					public void onSucceed(LoginResult result) {
						// On success the application state is filled in. projectID may hold
						// several ids separated by commas, and only the first is kept: for example
						// "12,34" becomes "12". The user and token ids are set after startActivity
						// is called.
						if(result.loginsuccess)
						{
							EbaApplication.getInstance().setAuthorityName(result.authorityName);
							EbaApplication.getInstance().setCityID(result.cityID);
							EbaApplication.getInstance().setProjectID(result.projectID.split(",")[0]);
							Intent intent = new Intent(weakReference.get(), EbaMainActivity.class);
							weakReference.get().startActivity(intent);
							
							EbaApplication.getInstance().setMuserID(result.userID);
							EbaApplication.getInstance().setMtokenID(result.tokenID);
							
						}
						else
						{
							TipText.createTipText(weakReference.get(), result.errorMssage, 2000).show();
						}
						// This runs for both outcomes, so after a refused login the form is ready
						// for another try.
						login_progress.setVisibility(View.GONE);
						login_progress_text.setVisibility(View.GONE);
					}

					@Override
					public void onError(int code) {
						TipText.createTipText(weakReference.get(), "登录异常，请稍后重试！", 2000).show();
						login_progress.setVisibility(View.GONE);
						login_progress_text.setVisibility(View.GONE);
					}
				});
				// The user sees the outcome only through the listener set above.
				ProtocolManager.getProtocolManager().submitAction(action);
				
				break;
				
			}
		}
		
	}
	
	/**
	 * Opens the offline search field and attaches a text watcher to it. The activity must be an
	 * EbaOfflineActivity, because each text change casts it to that type.
	 */
	public class EbaOfflinePackageSearchTextClickLisenter implements View.OnClickListener
	{
		
		private WeakReference<Activity> weakReference;
		private OffLinePackage.UpdateAdapterListener listener;
		private TextWatcher watcher;
		public EbaOfflinePackageSearchTextClickLisenter(Activity activity,OffLinePackage.UpdateAdapterListener listener)
		{
			this.weakReference = new WeakReference<Activity>(activity);
			this.listener = listener;
		}

		public void onClick(View view) {
			EditText thisedit = (EditText)weakReference.get().findViewById(R.id.offline_searchEditText);
			weakReference.get().findViewById(R.id.offline_searchLayout).setVisibility(View.VISIBLE);
			thisedit.setVisibility(View.VISIBLE);
			thisedit.requestFocus(); 
			InputMethodManager imm = 
				(InputMethodManager)thisedit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE); 
			// toggleSoftInput flips the keyboard state, so a hidden keyboard is shown.
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			
			// The watcher added by the previous click is removed before a new one is added.
			// Repeated clicks therefore keep a single watcher and run one search per change
			// instead of stacking them.
			thisedit.removeTextChangedListener(watcher);
			thisedit.addTextChangedListener(watcher = new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// 文字改变
					EbaOfflineActivity act = (EbaOfflineActivity)weakReference.get();
					ExpandableListView searchview = (ExpandableListView)weakReference.get().findViewById(R.id.searchresult);
					// Each change searches with the whole current text and replaces the result
					// adapter. Clearing the field searches with an empty query.
					searchview.setAdapter(new OfflineSearchAdapter(EbaOfflineActivity.SearchItems(s.toString()), act,listener));
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		
	}
	
	/**
	 * Closes the search by hiding the layout and the field and dismissing the keyboard through the
	 * field's window token. The text watcher stays attached until the next open replaces it.
	 */
	public class EbaOfflinePackageSearchLayOutClickLisenter implements View.OnClickListener
	{
		
		private WeakReference<Activity> weakReference;
		public EbaOfflinePackageSearchLayOutClickLisenter(Activity activity)
		{
			this.weakReference = new WeakReference<Activity>(activity);
		}

		public void onClick(View view) {
			weakReference.get().findViewById(R.id.offline_searchLayout).setVisibility(View.GONE);
			EditText thisedit = (EditText)weakReference.get().findViewById(R.id.offline_searchEditText);
			thisedit.setVisibility(View.GONE);
			InputMethodManager imm = 
				(InputMethodManager)thisedit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(thisedit.getWindowToken(), 0);
		}
		
	}
}
