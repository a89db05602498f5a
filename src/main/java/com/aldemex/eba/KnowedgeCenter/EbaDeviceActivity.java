/*
 * Knowledge-management screen with two actions. The scan button opens CaptureActivity with the
 * extra whereFrom set to "scandevice". The title bar button, labelled as an update button in
 * initTitleView, opens EbaOfflineActivity. Both buttons share one click listener that dispatches
 * on the view ID.
 */
package com.aldemex.eba.KnowedgeCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.aldemex.eba.R;
import com.aldemex.eba.SignInOut.CaptureActivity;
import com.aldemex.eba.acitvity.EBABaseActivity;

public class EbaDeviceActivity extends EBABaseActivity {
	private Button mscanButton;
	private Button mupdateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewAt(R.layout.activity_device, false, true);
		setTitle("知识管理");
		initView();
		setListener();
	}

	@Override
	public void hideTitleBtn() {
	}

	public void initView() {
		mscanButton = (Button) findViewById(R.id.scanbutton);
	}

	public void setListener() {
		// Only the scan button is wired here; the title button gets the same listener in
		// initTitleView.
		mscanButton.setOnClickListener(lis);
	}

	@Override
	public void initTitleView() {
		// The shared title_functionBtn is relabelled for this screen and routed to the same
		// listener as the scan button.
		mupdateButton = (Button) findViewById(R.id.title_functionBtn);
		mupdateButton.setText("更新");
		mupdateButton.setOnClickListener(lis);
	}

	private View.OnClickListener lis = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.scanbutton:
				Intent scanintent = new Intent(EbaDeviceActivity.this,
						CaptureActivity.class);
				// CaptureActivity gets "scandevice" under whereFrom as its caller marker.
				scanintent.putExtra("whereFrom", "scandevice");
				startActivity(scanintent);
				break;
			case R.id.title_functionBtn:
				intent = new Intent(EbaDeviceActivity.this,
						EbaOfflineActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

}
