/*
 * Shows the details of one device whose id arrives in the "searchAddr" intent extra. onCreate
 * binds the views, attaches one shared click listener, then fills the rows from the list that
 * DeviceInformationDao returns for that id. That list is kept in a field so the key-points button
 * can later pass its entries 4 to 7 to MainpointActivity. The repair and maintenance record
 * buttons open RecordlistActivity with the device id and an order type of 1 or 0. When the DAO
 * returns nothing, the detail rows are hidden and a message asks the user to update the device
 * offline package.
 */
package com.aldemex.eba.KnowedgeCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.acitvity.RecordlistActivity;
import com.aldemex.eba.utils.DB.DeviceInformationDao;
import com.aldemex.eba.utils.ShowTheNodataText;
import com.aldemex.eba.utils.TipText;

import java.util.ArrayList;

/**
 * @Description:  设备详情界面
 */
public class EbaDeviceDetailsActivity extends EBABaseActivity {

	private Button mrepairBtn;// 维修记录
	private Button mweibaoBtn;// 维保记录
	private Button mupdateButton;// 隐藏的按钮
	private Button mainpoint;// 维修要点
	private LinearLayout mdeviceidLinear;// 设备Id的linearlayout
	private LinearLayout mprojectLinear;// 所属项目的linearlayout
	private LinearLayout mpositionLinear;// 所在位置的linearlayout
	private LinearLayout mdevicenameLinear;// 设备名称的linearlayout
	private ArrayList<String> list;
	private String mid;
	private TextView projectname;
	private TextView positionname;
	private TextView devicename;
	private TextView mdeviceid;
	private TextView mdevice_nodata;
	private String deviceid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentViewAt(R.layout.device_detail, false, true);
		deviceid = this.getIntent().getStringExtra("searchAddr");
		setTitle("设备详情");
		// initView must run before setSomeListener and setText, because both use the view fields
		// it assigns.
		initView();
		setSomeListener();
		setText(deviceid);
	}

	/**
	 * Also stores the id in mid and the DAO list in the field the click listener reads. A null or
	 * empty result hides all four detail rows instead of filling them.
	 */
	public void setText(String id) {
		DeviceInformationDao dao = new DeviceInformationDao();
		list = dao.getDeviceInformationFromID(id);
		mid = id;
		if (list == null || list.size() == 0) {
			this.mdeviceidLinear.setVisibility(View.GONE);
			this.mprojectLinear.setVisibility(View.GONE);
			this.mpositionLinear.setVisibility(View.GONE);
			this.mdevicenameLinear.setVisibility(View.GONE);
			ShowTheNodataText show = new ShowTheNodataText(mdevice_nodata, "列表没有数据，请检查更新设备离线包！");
			show.ShowTheData();

		} else {
			// The DAO row has fixed positions: 0 is the project, 1 the device name, 3 the position
			// and 8 the device id, so a non-empty list must hold at least nine entries.
			projectname.setText(list.get(0));
			positionname.setText(list.get(3));
			devicename.setText(list.get(1));
			mdeviceid.setText(list.get(8));
		}
	}

	private void initView() {
		projectname = (TextView) findViewById(R.id.project_name);
		positionname = (TextView) findViewById(R.id.position_name);
		devicename = (TextView) findViewById(R.id.device_name);
		mdeviceid = (TextView) findViewById(R.id.deviceid);
		mainpoint = (Button) findViewById(R.id.mainpoint);
		mrepairBtn = (Button) findViewById(R.id.repair_record);
		mweibaoBtn = (Button) findViewById(R.id.weibao_record);
		mdeviceidLinear = (LinearLayout) findViewById(R.id.deviceid_linearlayout);
		mprojectLinear = (LinearLayout) findViewById(R.id.project_linearlayout);
		mpositionLinear = (LinearLayout) findViewById(R.id.position_linearlayout);
		mdevicenameLinear = (LinearLayout) findViewById(R.id.device_name_linearlayout);
		mdevice_nodata = (TextView) findViewById(R.id.nodata_text);

	}

	private void setSomeListener() {
		mainpoint.setOnClickListener(lis);
		mrepairBtn.setOnClickListener(lis);
		mweibaoBtn.setOnClickListener(lis);
	}

	/**
	 * One listener serves all three buttons and switches on the clicked view's id. It is created
	 * when the field is initialised, so it already exists when setSomeListener runs.
	 */
	private View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mainpoint:
				Intent mainpointIntent = new Intent(EbaDeviceDetailsActivity.this, MainpointActivity.class);
				// Without device data there are no model, type, brand or city values to pass, so a
				// 2000 ms tip is shown and no activity is started.
				if (list == null || list.size() == 0) {
					TipText.createTipText(EbaDeviceDetailsActivity.this, "此设备没有维修要点，请检查对应维修要点离线包已下载", 2000)
							.show();
					break;
				} else {
					// Entries 4 to 7 become the four extras that MainpointActivity.refreshTheList
					// reads to query the maintenance key points.
					mainpointIntent.putExtra("modelNumber", list.get(4));
					mainpointIntent.putExtra("equipTypeID", list.get(5));
					mainpointIntent.putExtra("brand", list.get(6));
					mainpointIntent.putExtra("CityID", list.get(7));
					EbaDeviceDetailsActivity.this.startActivity(mainpointIntent);
				}

				break;
			case R.id.repair_record:
				Intent recordlist1 = new Intent(EbaDeviceDetailsActivity.this, RecordlistActivity.class);
				// The order type (1 here, 0 in the next case) is the only difference between the
				// two record screens. Both pass the device id from the intent, not a value from
				// the DAO list.
				recordlist1.putExtra("OrderTypeID", 1);
				recordlist1.putExtra("logicEquipID", deviceid);
				EbaDeviceDetailsActivity.this.startActivity(recordlist1);
				break;
			case R.id.weibao_record:
				Intent recordlist2 = new Intent(EbaDeviceDetailsActivity.this, RecordlistActivity.class);
				recordlist2.putExtra("OrderTypeID", 0);
				recordlist2.putExtra("logicEquipID", deviceid);
				EbaDeviceDetailsActivity.this.startActivity(recordlist2);
				break;
			}

		}
	};

	@Override
	public void initTitleView() {

	}

	@Override
	public void hideTitleBtn() {
		// Hides the shared title bar's function button on this screen.
		mupdateButton = (Button) findViewById(R.id.title_functionBtn);
		mupdateButton.setVisibility(View.GONE);
	}
}
