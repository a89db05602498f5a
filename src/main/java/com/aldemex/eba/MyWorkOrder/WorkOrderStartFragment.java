/*
 * Shows one work order, passed in as a Parcelable argument, and offers start, cancel, transfer and
 * photo-view actions. onStart fills the views, wires listeners and starts a thread that loads the
 * fault photo thumbnail and posts it to mhandler. Cancel and transfer open EbaReasonActivity or
 * WorkOrderRewardActivity for a result. onActivityResult then stores the returned note, plus the
 * user ID for a transfer, in the application and opens a BottomDialog bound to the host's
 * callbacks. The host activity must implement StartCallbacks and WorkOrderReward_Callbacks.
 */
package com.aldemex.eba.MyWorkOrder;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EbaReasonActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.ebaLisenter.EbaClickLisenterMananger;
import com.aldemex.eba.utils.BottomDialog;
import com.aldemex.eba.utils.DataCach;

public class WorkOrderStartFragment extends Fragment 
{
	private OrderModel order;
	
	private ImageView mpic;
	private RelativeLayout mstart;
	private RelativeLayout mcancel;
	private RelativeLayout m_rewardto;
	private TextView projecttext;
	private TextView locationtext;
	private TextView machinenametext;
	private TextView faulttypetext;
	private TextView faultdectext;
	private String photoname;
	private View thisview;
	private Activity act;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int nType_AskForReason=2;
	private final int nType_AskForRewardto=3;
	private SharedPreferences msettings;
	/**
	 * Thumbnail set by the background thread, shown through mhandler, opened by the photo tap and
	 * recycled in onDestroyView.
	 */
	private Bitmap bit=null;
	
	private Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			// Only what == 1 is handled: the bitmap is put on the ImageView here, on the handler's
			// thread, rather than from the worker thread.
			case 1://图片请求成功
				Bitmap bit=(Bitmap)msg.obj;
				mpic.setImageBitmap(bit);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		thisview=inflater.inflate(R.layout.workorder_detail_start_view, container,false);
		return thisview;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Requires arguments holding a Parcelable under workinfo; the order's ID is then recorded
		// in the application singleton.
		order=getArguments().getParcelable("workinfo");
		EbaApplication.getInstance().setMorderID(order.getOrderID());
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		// Views are looked up from thisview, so onCreateView must already have run; each onStart
		// repeats the lookup, listener wiring and photo load.
		initview();
		projecttext.setText(order.getMenuName());
		locationtext.setText(order.getCityName());
		machinenametext.setText(order.getLogicName());
		faulttypetext.setText(order.getFaultTypeName());
		faultdectext.setText(order.getFaultDesc());
		
		mcancel.setOnClickListener(lis);
		m_rewardto.setOnClickListener(lis);
		// Starting the order is delegated to a listener from EbaClickLisenterMananger that
		// receives the root view and the start callbacks.
		mstart.setOnClickListener(EbaClickLisenterMananger.getInstance().new EbaStartOrderClickLisenter(thisview, mCallbacks));
		
		Runnable run=new Runnable()
		{
			@Override
			public void run()
			{
				// The photo is skipped when its name is "无" or empty, compared ignoring case.
				if(!order.getNoRepairPhoto().equalsIgnoreCase("无")&&!order.getNoRepairPhoto().equalsIgnoreCase(""))
				{
					String photoname=order.getNoRepairPhoto();
					String config;
					// With no saved port, config is just the server IP; otherwise it is ip:port.
					// For example, host and 8080 give host:8080. The result fills the configured
					// prefix pattern, and the photo name is appended.
					if(msettings.getString("serverport", "").equalsIgnoreCase(""))
					{
						config=msettings.getString("serverip", "");
					}
					else
					{
						config=msettings.getString("serverip", "")+":"+msettings.getString("serverport", "");
					}
					
					bit=DataCach.showPicThumb(
							String.format(DataCach.getDataCath().getConfigParam("package.offlindown.pre"), config)+
							photoname, mpic);
				}
				// Only a non-null thumbnail is posted to the UI thread as message 1.
				if(bit!=null)
				{
					Message msg=new Message();
					msg.what=1;
					msg.obj=bit;
					mhandler.sendMessage(msg);
				}
			}
		};
		Thread thread=new Thread(run);
		thread.start();
	}
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Activity must implement fragment's callbacks.
		if (!(activity instanceof StartCallbacks))
		{
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		act=activity;
		mCallbacks = (StartCallbacks) activity;
		// This cast is unchecked, so an activity that passes the StartCallbacks test but lacks
		// WorkOrderReward_Callbacks fails here with ClassCastException.
		m_RewardtoCallbacks=(WorkOrderRewardActivity.WorkOrderReward_Callbacks ) activity;
		// These preferences supply serverip and serverport for the photo URL built in onStart.
		msettings=PreferenceManager.getDefaultSharedPreferences(act);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Frees the thumbnail with the view and nulls the field, so the photo tap handler finds no
		// bitmap afterwards.
		if(bit!=null)
		{
			bit.recycle();
			bit=null;
		}
	}
	@Override
	public void onDetach() 
	{
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	//接口，主Activity必须实现这些方法
	public interface StartCallbacks 
	{
		/**
		 * The host activity receives start and start-cancel outcomes through these.
		 */
		public void hasStart(boolean isstart);
		public void hasStartCancel(boolean iscancen);
	}

	// 空的实现
	private static StartCallbacks sDummyCallbacks = new StartCallbacks() 
	{
		@Override
		public void hasStart(boolean isstart) 
		{
			// nothing
		}
		@Override
		public void hasStartCancel(boolean iscancen) 
		{
			// nothing
		}
	};
	/**
	 * Holds the no-op default until onAttach swaps in the activity; onDetach restores it.
	 */
	private StartCallbacks mCallbacks = sDummyCallbacks;
	/**
	 * Empty placeholder until onAttach replaces it with the activity, which BottomDialog receives
	 * on a transfer.
	 */
	private WorkOrderRewardActivity.WorkOrderReward_Callbacks m_RewardtoCallbacks = 
			new WorkOrderRewardActivity.WorkOrderReward_Callbacks() {
		@Override
		public void hasReward(boolean isreward) {
			
		}

		@Override
		public void hasRewardCancel(boolean iscancen) {
			
		}
	};

	private void initview()
	{
		projecttext=(TextView) thisview.findViewById(R.id.projecttext);
		locationtext=(TextView) thisview.findViewById(R.id.locationtext);
		machinenametext=(TextView) thisview.findViewById(R.id.machinenametext);
		faulttypetext=(TextView) thisview.findViewById(R.id.faulttypetext);
		faultdectext=(TextView) thisview.findViewById(R.id.faultdectext);
		mstart=(RelativeLayout) thisview.findViewById(R.id.startorder);
		mcancel=(RelativeLayout) thisview.findViewById(R.id.startcancelorder);
		m_rewardto=(RelativeLayout) thisview.findViewById(R.id.workorder_rewardto);
		mpic=(ImageView) thisview.findViewById(R.id.fault_pic);
		mpic.setOnClickListener(lis);
	}

	private View.OnClickListener lis=new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.startcancelorder:
				Intent intent2=new Intent(act,EbaReasonActivity.class);
				startActivityForResult(intent2,nType_AskForReason);
				break;
			case R.id.workorder_rewardto:
				Intent intent_rewardto_who=new Intent(act,WorkOrderRewardActivity.class);
				startActivityForResult(intent_rewardto_who,nType_AskForRewardto);
				break;
			case R.id.fault_pic:
				// Opening a viewer needs a loaded thumbnail; without one the tap does nothing.
				if(bit!=null)
				{
					ContentResolver cr = act.getContentResolver();
					// Inserts the bitmap into MediaStore to get a URI a viewer app can open. Each
					// tap adds another image; null means it could not be stored.
					String url = MediaStore.Images.Media.insertImage(cr, bit, null, null);             
					if (url == null)
						break;
					Uri uri = Uri.parse(url);   
					Intent intent = new Intent();   
					intent.setAction(Intent.ACTION_VIEW);  
					intent.setDataAndType(uri, "image/*");
					startActivity(intent); 
				}
				else
				{
					break;
				}
				break;
			}
		}
		
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		EbaApplication.getInstance();
		// The dialog view is inflated from the application context before the request code is
		// examined, so it is created even when no case matches.
		View dialogveiew=LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);
		switch (requestCode) 
		{
		case nType_AskForReason://这里为返回拒绝原因
			// Only result code 10 counts as confirmed, and data is read only then;
			// WorkOrderRewardActivity returns 10 from its submit button.
			if(resultCode==10)
			{
				String hanlernote=data.getStringExtra("note");
				EbaApplication.getInstance().setHandlerNote(hanlernote);
				// The note is stored before the dialog opens; the dialog gets mode 4 and the start
				// callbacks.
				BottomDialog bottomdialog2=new BottomDialog(dialogveiew,EbaApplication.getContext(),4,mCallbacks);
				bottomdialog2.showDialogFromBottom();
			}
			break;
		case nType_AskForRewardto://这里为返回转单人及备注
			if(resultCode==10)
			{
				String hanlernote=data.getStringExtra("note");
				String user_id=data.getStringExtra("user_id");
				EbaApplication.getInstance().setHandlerNote(hanlernote);
				EbaApplication.getInstance().setRewardToUserID(user_id);
				// Both the note and the chosen user ID are stored first; this dialog gets mode 9
				// and the transfer callbacks instead of mCallbacks.
				BottomDialog bottomdialog2=new BottomDialog(dialogveiew,EbaApplication.getContext(),9,m_RewardtoCallbacks);
				bottomdialog2.showDialogFromBottom();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
