/*
 * Login screen that restores saved server and account settings into its fields. Tapping the
 * background dismisses the keyboard, and tapping the settings row shows or hides the server
 * settings panel. The login button is handed to EbaLoginClickLisenter. XG push registration starts
 * on every creation, and pressing back finishes the screen and calls ScreenManager.exitProgrames.
 */
package com.aldemex.eba.acitvity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldemex.eba.R;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.ebaLisenter.EbaClickLisenterMananger;
import com.aldemex.eba.utils.ScreenManager;

public class EbaLoginActivity extends EBABaseActivity {

	private SharedPreferences mSettings;
	private EditText ip_edit;
	private EditText port_edit;
	private LinearLayout inputconfig;
	private EditText loginname_edit;
	private EditText password_edit;
	private EditText check_port_edit;
	private Handler mhandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is hidden, and this screen is not pushed to ScreenManager.
		setContentViewAt(R.layout.eba_layout_login, true, false);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		Button loginBtn = (Button) findViewById(R.id.eba_login_btn);
		RelativeLayout showconfig = (RelativeLayout) findViewById(R.id.serverclick);
		inputconfig = (LinearLayout) findViewById(R.id.login_port_ll);
		ip_edit = (EditText) findViewById(R.id.ip_edit);
		port_edit = (EditText) findViewById(R.id.port_edit);
		loginname_edit = (EditText) findViewById(R.id.eba_login_username);
		password_edit = (EditText) findViewById(R.id.eba_login_password);
		check_port_edit = (EditText) findViewById(R.id.check_port_edit);
		// Saved keys are loginname, serverip, serverport and serverCheckport; each field is empty
		// when its key is absent. The password is no longer saved, so its field starts empty.
		loginname_edit.setText(mSettings.getString("loginname", ""));
		// The password field is filled from the loginpassword key and stays empty only when that
		// key is absent.
		password_edit.setText(mSettings.getString("loginpassword", ""));
		ip_edit.setText(mSettings.getString("serverip", ""));
		ip_edit.setInputType(InputType.TYPE_CLASS_TEXT);
		port_edit.setText(mSettings.getString("serverport", ""));
		// TYPE_CLASS_PHONE gives the port fields a phone-style numeric keypad.
		port_edit.setInputType(InputType.TYPE_CLASS_PHONE);
		check_port_edit.setText(mSettings.getString("serverCheckport", ""));
		check_port_edit.setInputType(InputType.TYPE_CLASS_PHONE);
		showconfig.setOnClickListener(lis);
		LinearLayout rootview = (LinearLayout) findViewById(R.id.login_Root);
		rootview.setOnClickListener(lis);
		// EbaLoginClickLisenter is an inner class, so it is created through the manager singleton
		// with the .new syntax and given this activity.
		View.OnClickListener _login = EbaClickLisenterMananger.getInstance()
				.new EbaLoginClickLisenter(this);
		loginBtn.setOnClickListener(_login);
		EbaApplication.getInstance().getXGMgr().Register();
	}

	/**
	 * Initialised when the instance is constructed, before onCreate runs, so it is ready when
	 * onCreate attaches it to the background and the settings row.
	 */
	private View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.login_Root: {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			}
			case R.id.serverclick:

				// Each tap toggles the panel between GONE and VISIBLE; a panel in any state other
				// than GONE becomes GONE.
				if (inputconfig.getVisibility() == View.GONE) {
					inputconfig.setVisibility(View.VISIBLE);
				} else {
					inputconfig.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void initTitleView() {
	}

	@Override
	public void hideTitleBtn() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back returns false after finishing and calling exitProgrames; other keys fall through to
		// the default handling.
		boolean isOnKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ScreenManager.getScreenManager().exitProgrames(this);
		} else {
			isOnKeyDown = super.onKeyDown(keyCode, msg);
		}
		return isOnKeyDown;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
