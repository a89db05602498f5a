/*
 * Runs a sign-in/sign-out screen that checks in or out at a scanned attendance point. On creation
 * it sends a lookup for the scanned key, which fills the point's name and id, and starts a
 * location client whose listener stores the latest accepted fix. Tapping the in or out row records
 * the choice and asks for a fresh fix. The submit button sends the stored point id, fix and choice
 * as one request; the button stays disabled until that request's callback re-enables it, and a
 * success closes this screen and opens the main activity.
 */
package com.aldemex.eba.SignInOut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldemex.eba.Action.CustomAction;
import com.aldemex.eba.Action.CustomResult;
import com.aldemex.eba.Action.ScanAddrAction;
import com.aldemex.eba.Action.ScanAddrResult;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;

import java.util.HashMap;

public class SecondActivity extends EBABaseActivity {
	private static final String TAG = SecondActivity.class.getSimpleName();
	private static final String BDKEY = "YOUR_BAIDU_AK";
	private EditText mEditTextSearchAddr;
	private EditText mEditTextLocAddr;
	private EditText mEditTextLatitudeAddr;
	private RelativeLayout mRelativeLayoutIn;
	private RelativeLayout mRelativeLayoutOut;
	private ImageView mImageViewIn;
	private ImageView mImageViewOut;
	private Button mButtonSubmit;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private String baiduLocalTime;
	private String baiduLocalAddr;
	/**
	 * Holds the message code of the chosen direction; the empty string means nothing is chosen
	 * yet, and the submit handler tests for exactly that.
	 */
	private String method = "";
	/**
	 * Default text, replaced by the point name only when the lookup returns a point that is in
	 * use.
	 */
	private String scanAddr = "没有权限获取你的地理位置！";
	/**
	 * The scanned point's id, set only by a lookup that finds it in use; while it is null a submit
	 * is refused.
	 */
	private String scanAddrId;
	/**
	 * Both stay 0.0 until the listener accepts a fix, and a later accepted fix overwrites them.
	 */
	private double latitude;
	private double longitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewAt(R.layout.activity_second, false, true);
		initTitleView();
		initView();
		setTitle("签入签出");
		// The key of the scanned point comes from the launching intent under "searchAddr" and is
		// sent unchanged to the lookup.
		final String scanAddrKey = getIntent().getStringExtra("searchAddr");
		initScanAddr(scanAddrKey);
		initBDMap();
	}

	/**
	 * The client is created, keyed, given its listener and configured before start(), so
	 * openLocation later finds it started unless the listener has stopped it.
	 */
	private void initBDMap() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.setAK(BDKEY);
		mLocationClient.registerLocationListener(myListener);
		// 设置Option信息 LocationClientOption的具体设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setPriority(1); // 设置定位优先级
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(3); // 最多返回POI个数
		option.setPoiDistance(100); // poi查询距离
		option.setPoiExtraInfo(false); // 是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mEditTextSearchAddr = (EditText) findViewById(R.id.erweiaddr);
		mEditTextLocAddr = (EditText) findViewById(R.id.localaddrtext);
		mEditTextLatitudeAddr = (EditText) findViewById(R.id.latitudeaddrtext);
		mRelativeLayoutIn = (RelativeLayout) findViewById(R.id.inSubmit);
		mRelativeLayoutOut = (RelativeLayout) findViewById(R.id.outSubmit);
		mImageViewIn = (ImageView) findViewById(R.id.imageViewInChoice);
		mImageViewOut = (ImageView) findViewById(R.id.imageViewOutChoice);
		mButtonSubmit = (Button) findViewById(R.id.title_functionBtn);
		mButtonSubmit.setOnClickListener(lis);
		mRelativeLayoutIn.setOnClickListener(lis);
		mRelativeLayoutOut.setOnClickListener(lis);
	}

	/**
	 * 获取扫描的地址
	 */
	private void initScanAddr(String scanAddrKey) {

		// The same message id is sent with both requests on this screen.
		String MsgID = "85a366d1668a47a1a7f39ab07edf3e61";
		String Language = "zh-CN";
		// fastjson writes a plain string as a quoted JSON string, so the key abc becomes "abc"
		// with its quotes; a null key becomes null.
		String JsonData = JSON.toJSONString(scanAddrKey);

		final ScanAddrAction action = new ScanAddrAction("Custom", this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setJsonData(JsonData);
		action.setLanguage(Language);
		action.setMsgCode("GetAttendanceByID");
		action.setMsgID(MsgID);
		// The lookup sends a fixed message time, while the attendance request sends the fix time
		// instead.
		action.setMsgTime("0001-01-01T00:00:00");
		action.setActionListener(new SoapAction.ActionListener<ScanAddrResult>() {

			@Override
			public void onSucceed(ScanAddrResult result) {
				// Any other ErrorCode shows the server's message and leaves no point to submit.
				if (result.ErrorCode.equals("0")) {
					// A stopped point keeps scanAddrId as it was, so submit is still refused if no
					// earlier lookup set it.
					if (result.Isstop.equalsIgnoreCase("true")) {
						showToast("此签到点已过期！请重新签到！");
					} else {
						scanAddr = result.AttendanceName;
						scanAddrId = result.AttendanceID;
						mEditTextSearchAddr.setText(scanAddr);
						showToast("获取扫描地址成功");
					}
				} else {
					showToast(result.ErrorMessage);
				}
			}

			@Override
			public void onError(int resultCode) {
				showToast("获取扫描地址失败！");
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * 开启百度定位
	 */
	private void openLocation() {
		// Only asks for a fix; the result arrives later through MyLocationListener. Once the
		// listener has stopped the client, every later call only shows the hint.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else
			showToast("请检查是否开启定位！");
	}

	/**
	 * Builds the attendance record from the fields filled by the lookup and by the latest fix,
	 * then submits it with a listener chosen by the message code.
	 */
	private void visitCustom(String MsgCode) {
		String MsgID = "85a366d1668a47a1a7f39ab07edf3e61";
		String Language = "zh-CN";
		HashMap<String, Object> mapJsonData = new HashMap<String, Object>();
		mapJsonData.put("ID", "00000000-0000-0000-0000-000000000000");
		// The submit handler calls this only after scanAddrId is non-null.
		mapJsonData.put("AttendanceID", scanAddrId);
		mapJsonData.put("AttendanceTime", baiduLocalTime);
		mapJsonData.put("AttendanceUserID", EbaApplication.getInstance()
				.getMuserID());
		// Any code other than "InAttendance" is sent as type 1, so "OutAttendance" maps to 1 and
		// "InAttendance" to 0.
		if (MsgCode.equals("InAttendance"))
			mapJsonData.put("AttendanceType", 0);// 签入
		else
			mapJsonData.put("AttendanceType", 1);// 签出
		mapJsonData.put("LBSStation", baiduLocalAddr);
		mapJsonData.put("Latitude", latitude);
		mapJsonData.put("Longitude", longitude);

		String JsonData = JSON.toJSONString(mapJsonData);
		CustomAction action = new CustomAction("Custom", this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setJsonData(JsonData);
		action.setLanguage(Language);
		action.setMsgCode(MsgCode);
		action.setMsgID(MsgID);
		// The message time is the stored fix time rather than a device clock.
		action.setMsgTime(baiduLocalTime);
		// The two listeners differ only in their success text; each path, failure included,
		// re-enables the submit button that the click handler disabled.
		if (MsgCode.equals("InAttendance")) {
			action.setActionListener(new SoapAction.ActionListener<CustomResult>() {

						@Override
						public void onSucceed(CustomResult result) {
							if (result.ErrorCode.equals("0")) {
								showToast("签入成功！");
								mButtonSubmit.setClickable(true);
								// Navigation happens only on ErrorCode "0"; any other code leaves
								// the screen open so the user can retry.
								jumpToMain();
							} else {
								showToast(result.ErrorMessage);
								mButtonSubmit.setClickable(true);
							}
						}

						@Override
						public void onError(int resultCode) {
							showToast("调用远程接口失败！");
							mButtonSubmit.setClickable(true);
						}
					});
		} else {
			action.setActionListener(new SoapAction.ActionListener<CustomResult>() {

						@Override
						public void onSucceed(CustomResult result) {
							if (result.ErrorCode.equals("0")) {
								showToast("签出成功！");
								mButtonSubmit.setClickable(true);
								jumpToMain();
							} else {
								showToast(result.ErrorMessage);
								mButtonSubmit.setClickable(true);
							}
						}

						@Override
						public void onError(int resultCode) {
							showToast("调用远程接口失败！");
							mButtonSubmit.setClickable(true);
						}
					});
		}
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * Runs on each fix the client reports and writes the fields read by the click handler and by
	 * visitCustom.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Only codes 61 and 161 store a fix; any other code leaves the previous values and
				// stops the client.
				if (location.getLocType() == 61
						|| location.getLocType() == 161) {
					baiduLocalTime = location.getTime();
					baiduLocalAddr = location.getAddrStr();
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				} else if (location.getLocType() == 63) {
					showToast("网络异常，向定位服务器发起请求失败！");
					// After stop(), isStarted() turns false, so openLocation cannot request again
					// on this screen.
					mLocationClient.stop();
				} else {
					showToast("定位失败，请检查接口信息！");
					mLocationClient.stop();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// Builds a multi-line summary and shows it as a toast; the address is added only for
			// code 161.
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(poiLocation.getTime());
				sb.append("\nerror code : ");
				sb.append(poiLocation.getLocType());
				sb.append("\nlatitude : ");
				sb.append(poiLocation.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(poiLocation.getLongitude());
				sb.append("\nradius : ");
				sb.append(poiLocation.getRadius());
				if (poiLocation.getLocType() == 161) {
					sb.append("\naddr : ");
					sb.append(poiLocation.getAddrStr());
				}
				if (poiLocation.hasPoi()) {
					sb.append("\nPoi:");
					sb.append(poiLocation.getPoi());
				} else {
					sb.append("noPoi information");
				}
				showToast(sb.toString());
			}
		}
	}

	/**
	 * 顶部标题栏按钮监听器
	 */
	private View.OnClickListener lis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each direction row marks its own image as chosen and the other as not chosen, so
			// only one appears selected.
			switch (v.getId()) {
			case R.id.inSubmit:
				method = "InAttendance";
				mImageViewIn.setImageResource(R.drawable.choiced);
				mImageViewOut.setImageResource(R.drawable.choice);
				openLocation();
				// Shows the values from the latest accepted fix, which are null and 0.0 before
				// any; the fix requested just above is stored only when the listener runs.
				mEditTextLocAddr.setText(baiduLocalAddr);
				// Longitude comes first, so longitude 116.4 and latitude 39.9 display as
				// "116.4,39.9".
				mEditTextLatitudeAddr.setText(longitude + "," + latitude);
				break;
			case R.id.outSubmit:
				method = "OutAttendance";
				mImageViewIn.setImageResource(R.drawable.choice);
				mImageViewOut.setImageResource(R.drawable.choiced);
				openLocation();
				mEditTextLocAddr.setText(baiduLocalAddr);
				mEditTextLatitudeAddr.setText(longitude + "," + latitude);
				break;
			case R.id.title_functionBtn:
				// The direction is checked before the point id, so with neither set the user sees
				// the direction hint first.
				if (method.equals(""))
					showToast("请选择签入签出！");
				else if (scanAddrId == null)
					showToast("签到点无效，请重新扫描！");
				else {
					visitCustom(method);
					// Disabling after the send blocks repeated submissions until a callback
					// re-enables the button.
					mButtonSubmit.setClickable(false);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initTitleView() {
		// Shows the title-bar button that acts as submit and that initView wires to the same
		// listener.
		findInCommonTitle(R.id.title_functionBtn).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideTitleBtn() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates when the screen is destroyed so the listener no longer writes to
		// this activity.
		mLocationClient.stop();
	}

	private void jumpToMain() {
		// This screen is finished before the main activity starts, so it is not kept behind the
		// main activity.
		finish();
		Intent in = new Intent(SecondActivity.this, EbaMainActivity.class);
		startActivity(in);
	}
}
