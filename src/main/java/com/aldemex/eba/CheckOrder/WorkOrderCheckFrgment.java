/*
 * Shows one work order passed in the fragment arguments so that it can be checked, and sends the
 * checker's pass or reject decision to the server. onCreate reads the order and stores its ID on
 * the application. It also starts a thread that fetches the order's photo thumbnail and posts it
 * to mhandler. onStart binds the views, fills the text fields and gives the history adapter to
 * OrderScheduleUtils. A pass or reject tap opens EbaReasonActivity for a note, and
 * onActivityResult hands that note to loadchekInterface. The server's boolean answer reaches the
 * host activity through CheckCallbacks, which the host must implement.
 */
package com.aldemex.eba.CheckOrder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Action.ReceiveAction;
import com.aldemex.eba.Action.ReceiveResult;
import com.aldemex.eba.Adpter.RecorderHistoryAdapter;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EbaReasonActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.OrderScheduleUtils;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderCheckFrgment extends Fragment {
	private View thisview;
	private TextView projecttext, locationtext, machinenametext, faulttypetext,
			faultdectext;
	private RelativeLayout refusecheck, check;
	/**
	 * Backing list of the history adapter; only the adapter and
	 * OrderScheduleUtils.loadOrderSchedule, which gets that adapter, work with its contents.
	 */
	private List<OrderModel> resourcelist = new ArrayList<OrderModel>();
	private RecorderHistoryAdapter adapter;
	private SharedPreferences msettings;
	private OrderModel order;
	
	private ImageView mPic;
	private ListView mhistorylist;
	/**
	 * Thumbnail written by the background thread started in onCreate; initview, the picture click
	 * and onDestroy read it.
	 */
	private Bitmap bit = null;
	/**
	 * Built while the fragment is constructed, so handleMessage runs on that thread's looper; what
	 * 1 carries the loaded Bitmap as obj and shows it in mPic.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bitmap bit = (Bitmap) msg.obj;
				mPic.setImageBitmap(bit);
				break;
			}

		}
	};

	@Override
	public void onStart() {
		super.onStart();
		
		// Must run before the setText calls because it assigns every view field from thisview; it
		// runs on each onStart, so the fields always point at the current view.
		initview();
		projecttext.setText(order.getMenuName());
		locationtext.setText(order.getCityName());
		machinenametext.setText(order.getLogicName());
		faulttypetext.setText(order.getFaultTypeName());
		faultdectext.setText(order.getFaultDesc());
		
		// act is set in onAttach, which runs before onStart.
		adapter = new RecorderHistoryAdapter(resourcelist, act);
		mhistorylist.setAdapter(adapter);
		OrderScheduleUtils.loadOrderSchedule("GetOrderDetailData", order,
				adapter, act);
		refusecheck.setOnClickListener(lis);
		check.setOnClickListener(lis);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisview = inflater
				.inflate(R.layout.work_order_check_detail, container, false);
		return thisview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a parcelable order under "workinfo"; order is used at once, so a
		// missing entry fails here.
		order = getArguments().getParcelable("workinfo");
		// Stored application-wide because loadchekInterface reads the order ID from there, not
		// from order.
		EbaApplication.getInstance().setMorderID(order.getOrderID());
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// A photo is fetched only when the field is neither empty nor the literal
				// placeholder compared here; otherwise bit stays null and nothing is posted.
				if(!order.getNoRepairPhoto().equalsIgnoreCase("无") && !order.getNoRepairPhoto().equalsIgnoreCase("")){
					String photoname = order.getNoRepairPhoto();
					String config;
					if(msettings.getString("serverport", "").equalsIgnoreCase(""))
						config = msettings.getString("serverip", "");
					else
						config = msettings.getString("serverip", "")+":"+msettings.getString("serverport", "");
					// The config parameter is a format pattern that takes the host string, and the
					// photo name is appended to the formatted result.
					bit = DataCach.showPicThumb(String.format(DataCach.getDataCath().getConfigParam("package.offlindown.pre"),config)+photoname,mPic);
				}
				// If the view is already built, the posted message shows the picture. If the
				// thread finished before onStart, initview shows bit directly.
				if (bit != null){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bit;
					mhandler.sendMessage(msg);
				}
			}
		};
		Thread thread = new Thread(run);
		thread.start();
	}

	/**
	 * Host activity saved in onAttach; it is the context for the adapter, the intents and the
	 * server request.
	 */
	private Activity act;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 当onAttach执行时检查activity是否实现了此接口
		if (!(activity instanceof CheckCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		act = activity;
		// Until attach, and again after detach, mCallbacks is the no-op sDummyCallbacks, so a
		// server reply that arrives after detach reaches no activity.
		mCallbacks = (CheckCallbacks) activity;
		// 获取SharedPreferences实例
		msettings = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the thread started in onCreate ever loads the thumbnail, so it is kept for a new
		// view (initview shows it) and recycled only with the fragment.
		if (bit != null)
			bit.recycle();
	}
	private void initview() {
		projecttext = (TextView) thisview.findViewById(R.id.projecttext);
		locationtext = (TextView) thisview.findViewById(R.id.locationtext);
		machinenametext = (TextView) thisview.findViewById(R.id.machinenametext);
		faulttypetext = (TextView) thisview.findViewById(R.id.faulttypetext);
		faultdectext = (TextView) thisview.findViewById(R.id.faultdectext);
		refusecheck = (RelativeLayout) thisview.findViewById(R.id.nocheckorder);
		check = (RelativeLayout) thisview.findViewById(R.id.checkorder);
		mPic = (ImageView) thisview.findViewById(R.id.fault_picture);
		if (bit != null)
			mPic.setImageBitmap(bit);
		mhistorylist = (ListView) thisview.findViewById(R.id.orderhistory_list);
		mPic.setOnClickListener(lis);
	}

	/**
	 * haschecked receives the result of a pass request and hasRefuseCheck the result of a reject
	 * request; the argument is the server's boolean, or false on error.
	 */
	public static interface CheckCallbacks {
		public void haschecked(boolean ischecked);

		public void hasRefuseCheck(boolean isrefuse);
	}

	private CheckCallbacks mCallbacks = sDummyCallbacks;
	private static CheckCallbacks sDummyCallbacks = new CheckCallbacks() {

		@Override
		public void haschecked(boolean ischecked) {

		}

		@Override
		public void hasRefuseCheck(boolean isrefuse) {

		}
	};

	/**
	 * Shared by both check buttons and the picture, and dispatched on the clicked view's ID.
	 */
	private View.OnClickListener lis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.nocheckorder:
				intent = new Intent(act, EbaReasonActivity.class);
				// Request code 1 means reject and 2 means pass; onActivityResult keys on these
				// same numbers.
				startActivityForResult(intent, 1);
				break;
			case R.id.checkorder:
				intent = new Intent(act, EbaReasonActivity.class);
				startActivityForResult(intent, 2);
				break;
			case R.id.fault_picture:
				// Each tap inserts the bitmap into MediaStore as a new gallery entry, then opens
				// that entry in an image viewer. insertImage gives null when the image cannot be
				// stored, and then nothing opens.
				String url = bit == null ? null : MediaStore.Images.Media.insertImage(
						act.getContentResolver(), bit, null, null);
				if (url != null) {
					Uri uri = Uri.parse(url);

					Intent intent2 = new Intent();
					intent2.setAction(Intent.ACTION_VIEW);
					intent2.setDataAndType(uri, "image/*");
					startActivity(intent2);
				}

			}
		}
	};

	/**
	 * Sends a "Custom" ReceiveAction with the given message code. Its JSON body holds the
	 * application's order ID, user ID and handler note, plus an empty Reason. type picks the
	 * callback: 1 goes to hasRefuseCheck and 2 to haschecked.
	 */
	public void loadchekInterface(final String MsgCode,final int type) {
		ReceiveAction action = new ReceiveAction("Custom", act);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("baf09c0e3aa644c5878e4155a0a5bed5");
		action.setMsgTime("0001-01-01T00:00:00");
		action.setMsgCode(MsgCode);
		JSONObject putjsonData = new JSONObject();
		try {
			putjsonData.put("OrderID", EbaApplication.getInstance()
					.getMorderID());
			putjsonData.put("HandleUserID", EbaApplication.getInstance()
					.getMuserID());
			putjsonData.put("HandleNote", EbaApplication.getInstance()
					.getHandlerNote());
			putjsonData.put("Reason", "");

		} catch (JSONException e) {
			// On a JSON error the body is still sent with whatever fields were put before the
			// failure.
			e.printStackTrace();
		}
		action.setJsonData(putjsonData.toString());
		action.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(), EbaApplication
						.getInstance().getBuild(), EbaApplication
						.getInstance().getRevision(), EbaApplication
						.getInstance().getMajorRevision(), EbaApplication
						.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		action.setActionListener(new SoapAction.ActionListener<ReceiveResult>() {

			@Override
			public void onSucceed(ReceiveResult result) {
				Boolean booleanResult = false;
				if (result.jsondata != null)
					booleanResult = Boolean.valueOf(result.jsondata);
				if(type==1)
					mCallbacks.hasRefuseCheck(booleanResult);
				if(type==2)
					mCallbacks.haschecked(booleanResult);
			}

			@Override
			public void onError(int resultCode) {
				// A failed request is reported to the same callback as a plain false.
				if(type==1)
					mCallbacks.hasRefuseCheck(false);
				if(type==2)
					mCallbacks.haschecked(false);
			}

		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LayoutInflater.from(EbaApplication.getInstance().getContext()).inflate(
				R.layout.bottom_dialog_layout, null);
		// Only result code 10 from EbaReasonActivity leads to a request; data is then expected to
		// carry the "note" extra.
		if (requestCode == 1) {
			if (resultCode == 10) {
				String hanlernote = data.getStringExtra("note");
				// The note is put on the application first because loadchekInterface reads
				// HandleNote from there.
				EbaApplication.getInstance().setHandlerNote(hanlernote);
				loadchekInterface("CheckNotPassWorkOrder", 1);
			}
		} else if (requestCode == 2) {
			if (resultCode == 10) {
				String hanlernote = data.getStringExtra("note");
				EbaApplication.getInstance().setHandlerNote(hanlernote);
				loadchekInterface("CheckPassWorkOrder", 2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
