/*
 * Shows one work order's details, its schedule history and a fault photo, and lets the user unhold
 * or cancel the order through a reason screen followed by a bottom dialog. The host activity must
 * implement UnHoldCallbacks. Each lifecycle step depends on the one before: onAttach stores the
 * callbacks, the activity and the default preferences; onCreate reads the order from the
 * "workinfo" argument; onCreateView inflates the layout; onStart binds views and data. The photo
 * is fetched on a background thread and handed to the main thread through mhandler. The shared
 * field bit is read by the photo click and recycled in onDestroyView.
 */
package com.aldemex.eba.MyWorkOrder;

import android.annotation.SuppressLint;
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
import com.aldemex.eba.Adpter.RecorderHistoryAdapter;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EbaReasonActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.BottomDialog;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.OrderScheduleUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderUnHoldFragment extends Fragment {
    private TextView projecttext,locationtext,machinenametext;
    private TextView faulttypetext,faultdectext;
    private RelativeLayout munhold,mcancel;
    private ListView mhistory_list;
    private Activity act;
    private View thisview;
    private OrderModel order;
    private RecorderHistoryAdapter adapter;
    private SharedPreferences msettings;
    private ImageView mpic;
    /**
     * Holds the loaded photo. The loader thread writes it, the handler shows it, the photo click
     * exports it, and onDestroyView recycles it and resets it to null.
     */
    private Bitmap bit = null;
    /**
     * Backing list for the history adapter. The same list instance is passed to every adapter
     * created in onStart.
     */
    private List<OrderModel> resourcelist = new ArrayList<OrderModel>();
    /**
     * Built with the no-argument constructor, the handler runs on the looper of the thread that
     * creates the fragment. The ImageView update for message 1 therefore happens there, not on the
     * loader thread. Other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
	private Handler mhandler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				Bitmap bit=(Bitmap)msg.obj;
				mpic.setImageBitmap(bit);
				break;
			}
		}
	};
	 /**
	  * Starts as the no-op dummy and is passed to each BottomDialog, so a dialog receives either
	  * the attached activity or the dummy.
	  */
	 private UnHoldCallbacks mCallbacks = sDummyCallbacks;
	    /**
	     * A callback interface that all activities containing this fragment must
	     * implement. It notifies the activity when the order is unheld or cancelled.
	     */
	    public interface UnHoldCallbacks {
	        public void hasunHold(boolean isunhold);
	        public void hasunHoldCancel(boolean iscancel);
	    }

	    /**
	     * A dummy implementation of the {@link UnHoldCallbacks} interface that does
	     * nothing. Used only when this fragment is not attached to an activity.
	     */
	    private static UnHoldCallbacks sDummyCallbacks = new UnHoldCallbacks() {
	        @Override
	        public void hasunHold(boolean isunhold) {
	        }

			@Override
			public void hasunHoldCancel(boolean iscancel) {
			}
	    };
	   
	@Override
	public void onStart() {
		super.onStart();
		initview();
		projecttext.setText(order.getMenuName());
		locationtext.setText(order.getCityName());
		machinenametext.setText(order.getLogicName());
		faulttypetext.setText(order.getFaultTypeName());
		faultdectext.setText(order.getFaultDesc());
		munhold.setOnClickListener(lis);
		mcancel.setOnClickListener(lis);
		adapter = new RecorderHistoryAdapter(resourcelist, act);
		mhistory_list.setAdapter(adapter);
		// Loads the order's schedule history into the adapter under the name "GetOrderDetailData";
		// this fragment never notifies the adapter itself.
		OrderScheduleUtils.loadOrderSchedule(
				"GetOrderDetailData", order, adapter,act);
		Runnable run = new Runnable() {

			public void run() {
				// A photo value of "无" or empty means there is nothing to fetch, and bit keeps
				// whatever value it already held.
				if (!order.getNoRepairPhoto().equalsIgnoreCase("无")
						&& !order.getNoRepairPhoto().equalsIgnoreCase("")) {
					String photoname = order.getNoRepairPhoto();
					String config = "";
					// With serverip "srv" and an empty serverport the host part is "srv"; with
					// serverport "8080" it becomes "srv:8080".
					if (msettings.getString("serverport", "")
							.equalsIgnoreCase("")) {
						config = msettings.getString("serverip", "");
					} else
						config = new StringBuilder(msettings.getString(
								"serverip", "")).append(":").append(
								msettings.getString("serverport", ""))
								.toString();

					// The host part fills the placeholder of the "package.offlindown.pre" config
					// template, and the photo name is appended to form the URL; showPicThumb also
					// receives mpic.
					bit = DataCach.showPicThumb(new StringBuilder(String.format(DataCach.getDataCath()
							.getConfigParam("package.offlindown.pre"), config)).append(photoname)
							.toString(), mpic);
				}

				// Only a loaded bitmap is posted, as message 1, so that the main thread sets the
				// image; when the load fails the view stays unchanged.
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
		// Kept in thisview because initview looks up every child view from it during onStart.
		thisview=inflater.inflate(R.layout.workorder_detail_unhold_view, container, false);
		return thisview;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a parcelable under "workinfo". The order ID is also stored on
		// the application singleton.
		this.order=this.getArguments().getParcelable("workinfo");
		EbaApplication.getInstance().setMorderID(order.getOrderID());
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at once when the host activity does not implement UnHoldCallbacks, since the
		// bottom dialogs are given the activity as their callbacks.
		if (!(activity instanceof UnHoldCallbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
		act=activity;
		 mCallbacks = (UnHoldCallbacks) activity;
		 msettings =  PreferenceManager
					.getDefaultSharedPreferences(activity);
	}

	@Override
	 public void onDestroyView() {
	        super.onDestroyView();
	        // Recycling frees the bitmap's pixels. Clearing the field makes a later photo click do
	        // nothing instead of using a recycled bitmap.
	        if(bit!=null){
	        bit.recycle();
	        bit=null;
	        }
	    }	
	 @Override
	    public void onDetach() {
	        super.onDetach();
	       
	        // Drops the activity reference, so any dialog opened afterwards reports to the no-op
	        // dummy.
	        mCallbacks = sDummyCallbacks;
	    }

	 private void initview(){
		 mhistory_list=(ListView)thisview.findViewById(R.id.orderhistory_list);
		 projecttext=(TextView)thisview.findViewById(R.id.projecttext);
		 locationtext=(TextView)thisview.findViewById(R.id.locationtext);
		 machinenametext=(TextView)thisview.findViewById(R.id.machinenametext);
		 faulttypetext=(TextView)thisview.findViewById(R.id.faulttypetext);
		 faultdectext=(TextView)thisview.findViewById(R.id.faultdectext);
		 munhold=(RelativeLayout)thisview.findViewById(R.id.unholdonorder);
		 mcancel=(RelativeLayout)thisview.findViewById(R.id.unholdcancelorder);
		 mpic=(ImageView)thisview.findViewById(R.id.fault_pic);
		 // Only the photo view gets the listener here; the two buttons are bound in onStart.
		 mpic.setOnClickListener(lis);
	 }
	 private View.OnClickListener lis=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Both buttons open the same reason screen, and only the request code (1 for unhold, 2
			// for cancel) tells onActivityResult which action was chosen. Calling the fragment's
			// own startActivityForResult routes the result back to this fragment.
			case R.id.unholdonorder:
				Intent unholdintent=new Intent(act,EbaReasonActivity.class);
				WorkOrderUnHoldFragment.this.startActivityForResult(unholdintent, 1);
				break;
			case R.id.unholdcancelorder:
				Intent cancelintent=new Intent(act,EbaReasonActivity.class);
				WorkOrderUnHoldFragment.this.startActivityForResult(cancelintent, 2);
				break;
			case R.id.fault_pic:
				// Inserting the bitmap into the media store yields a content Uri that a viewer app
				// can open. Nothing happens until the photo has loaded, or when it cannot be stored.
				String url = bit == null ? null : MediaStore.Images.Media.insertImage(act.getContentResolver(), bit, null,null);
				if(url!=null){
					Uri uri = Uri.parse(url);
					   Intent intent = new Intent(); 
					   intent.setAction(Intent.ACTION_VIEW); 
					   intent.setDataAndType(uri,"image/*"); 
					   startActivity(intent); 
				}
					break;
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog layout is inflated from the application context on every result, even when no
		// dialog ends up shown.
		View dialogveiew=LayoutInflater.from(EbaApplication.getInstance().getContext()).inflate(R.layout.bottom_dialog_layout,null);
		if(requestCode==1){
			// Only result code 10 counts as confirmed. The reason screen's "note" extra is stored
			// on the application before the dialog opens, and the dialog gets the value 7 here (8
			// for a cancel) plus the current callbacks.
			if(resultCode==10){
				String hanlernote=data.getStringExtra("note");
				EbaApplication.getInstance().setHandlerNote(hanlernote);
				BottomDialog unholdDialog=new BottomDialog(dialogveiew,EbaApplication.getInstance().getContext(),7,mCallbacks);
				unholdDialog.showDialogFromBottom();
			}
		}else if(requestCode==2){
			if(resultCode==10){
				String hanlernote=data.getStringExtra("note");
				EbaApplication.getInstance().setHandlerNote(hanlernote);
				BottomDialog cancelDialog=new BottomDialog(dialogveiew,EbaApplication.getInstance().getContext(),8,mCallbacks);
				cancelDialog.showDialogFromBottom();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	 
}
