/*
 * Shows one completed work order, taken from the fragment arguments in onCreate. onStart fills the
 * text fields, loads the order's schedule history into a RecorderHistoryAdapter and fetches the
 * no-repair photo thumbnail on a background thread. That thread hands the bitmap to mhandler,
 * which sets it on the image view; tapping the image stores the bitmap in MediaStore and opens it
 * in a viewer. The host activity must implement CompletedCallbacks, which onAttach checks, and a
 * no-op stub takes the calls while no activity is attached. The bitmap is recycled in
 * onDestroyView.
 */
package com.aldemex.eba.MyWorkOrder;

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
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Adpter.RecorderHistoryAdapter;
import com.aldemex.eba.R;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.OrderScheduleUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderCompletedFrgment extends Fragment {

	private RecorderHistoryAdapter adapter;
	private ListView mhistory_list;
	private View thisview;
	private TextView projecttext, locationtext, machinenametext,
			faulttypetext, faultdectext;
	private ImageView mpic;
	private OrderModel order;
	private SharedPreferences msettings;
	private Activity act;
	private String photoname;
	private Bitmap bit = null;

	private List<OrderModel> resourcelist = new ArrayList<OrderModel>();

	/**
	 * Receives the thumbnail from the worker thread: message 1 carries the bitmap in obj, and the
	 * handler sets it on mpic.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bitmap bit = (Bitmap) msg.obj;
				mpic.setImageBitmap(bit);
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up again on every start, which works because onStart runs after
		// onCreateView has inflated thisview. Each start also builds a new adapter and starts a
		// new photo thread.
		initview();
		projecttext.setText(order.getMenuName());
		locationtext.setText(order.getCityName());
		machinenametext.setText(order.getLogicName());
		faulttypetext.setText(order.getFaultTypeName());
		faultdectext.setText(order.getFaultDesc());
		adapter = new RecorderHistoryAdapter(resourcelist, act);
		mhistory_list.setAdapter(adapter);
		
		// The detail history for this order is requested and delivered into the adapter just set
		// on the list.
		OrderScheduleUtils.loadOrderSchedule("GetOrderDetailData", order, adapter,act);
		

		//取消维修生成的缩略图
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// A photo name of "无" or an empty name means nothing is fetched. bit then keeps
				// any earlier bitmap, which is posted again.
				if (!order.getNoRepairPhoto().equalsIgnoreCase("无")
						&& !order.getNoRepairPhoto().equalsIgnoreCase("")) {
					String photoname = order.getNoRepairPhoto();
					String config;
					// The host is serverip alone when no port is saved, otherwise serverip, ":"
					// and the port. For example, serverip "host" with port "8080" gives
					// "host:8080", which fills the package.offlindown.pre format before the photo
					// name is appended.
					if (msettings.getString("serverport", "").equalsIgnoreCase(
							"")) {
						config = msettings.getString("serverip", "");
					} else {
						config = msettings.getString("serverip", "") + ":"
								+ msettings.getString("serverport", "");
					}
					String uri = String.format(DataCach.getDataCath()
							.getConfigParam("package.offlindown.pre"), config)
							+ photoname;
					bit = DataCach.showPicThumb(uri, mpic);

				}
				// Only a non-null bitmap is posted, so the image view keeps its current content
				// when no bitmap is produced.
				if (bit != null) {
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisview = inflater.inflate(R.layout.workorder_detail_completed_view,
				container, false);
		return thisview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		// Requires arguments holding the order under "workinfo"; without them a
		// NullPointerException is thrown here or on the next line. The order ID is also stored
		// app-wide through EbaApplication.
		order = bd.getParcelable("workinfo");
		EbaApplication.getInstance().setMorderID(order.getOrderID());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement CompletedCallbacks is rejected with IllegalStateException
		// before the settings and activity are kept.
		if (!(activity instanceof CompletedCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		// The photo thread reads serverip and serverport from these default preferences.
		msettings = PreferenceManager.getDefaultSharedPreferences(activity);
		act = activity;
		mCallbacks = (CompletedCallbacks) activity;
	}

	/**
	 * Starts as the no-op stub, so calls made before attach do nothing.
	 */
	private CompletedCallbacks mCallbacks = sDummyCallbacks;

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, callbacks go to the no-op stub instead of the old activity.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The bitmap is recycled along with the view and the field is cleared, so a later onStart
		// never posts the recycled bitmap.
		if (bit != null) {
			bit.recycle();
			bit = null;
		}
	}

	private View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recordimg:
				// The bitmap is written into MediaStore to get a URI an external viewer can
				// open. Each tap inserts another copy; null means it could not be stored.
				String url = bit == null ? null : MediaStore.Images.Media
						.insertImage(act.getContentResolver(), bit, null, null);
				if (url != null) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "image/*");
					startActivity(intent);
				}
				break;
			case R.id.holdonorder:
				mCallbacks.hasCompleted(true);
				break;
			}
		}
	};

	/**
	 * Needs thisview from onCreateView. Only the photo view gets the click listener.
	 */
	private void initview() {
		mhistory_list = (ListView) thisview
				.findViewById(R.id.orderhistory_list);

		projecttext = (TextView) thisview.findViewById(R.id.projecttext);
		locationtext = (TextView) thisview.findViewById(R.id.locationtext);
		machinenametext = (TextView) thisview
				.findViewById(R.id.machinenametext);
		faulttypetext = (TextView) thisview.findViewById(R.id.faulttypetext);
		faultdectext = (TextView) thisview.findViewById(R.id.faultdectext);

		mpic = (ImageView) thisview.findViewById(R.id.recordimg);
		mpic.setOnClickListener(lis);
	}

	/**
	 * Contract the host activity must implement; onAttach refuses any activity without it.
	 */
	public interface CompletedCallbacks {
		public void hasCompleted(boolean ishold);

		public void hasCompletedcancel(boolean iscancel);
	}

	/**
	 * No-op implementation used while no activity is attached, so mCallbacks never needs a null
	 * check.
	 */
	private static CompletedCallbacks sDummyCallbacks = new CompletedCallbacks() {
		@Override
		public void hasCompleted(boolean ishold) {

		}

		@Override
		public void hasCompletedcancel(boolean iscancel) {

		}

	};
}
