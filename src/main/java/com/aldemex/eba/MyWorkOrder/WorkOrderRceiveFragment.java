/*
 * Shows one work order's details on the receive screen, with actions to receive it, cancel it or
 * reassign it to another user. onCreate reads the OrderModel from the "workinfo" argument and
 * stores its ID in EbaApplication. onStart binds the views, fills the text fields, attaches the
 * click listeners and starts a thread that loads the fault photo thumbnail and posts it to
 * mhandler. Receiving uses a listener from EbaClickLisenterMananger, while cancel and reassign
 * open EbaReasonActivity or WorkOrderRewardActivity. onActivityResult then stores the returned
 * note, plus a user ID for reassign, in EbaApplication before showing a BottomDialog wired to the
 * matching callbacks.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EbaReasonActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.ebaLisenter.EbaClickLisenterMananger;
import com.aldemex.eba.utils.BottomDialog;
import com.aldemex.eba.utils.DataCach;

public class WorkOrderRceiveFragment extends Fragment
	{
		public  interface ReceiveCallbacks
	    {
		   public void hasReceive(boolean isreceive);
		   public void hascancel(boolean iscancel);
	    }
		/**
		 * Request codes used as switch case labels in onActivityResult, so they must stay distinct
		 * constant values.
		 */
		private final int nType_AskForReason=2;
		private final int nType_AskForRewardto=3;
		
	    private static ReceiveCallbacks sDummyCallbacks=new ReceiveCallbacks()
	    {

			@Override
			public void hasReceive(boolean isreceive) {
				
			}

			@Override
			public void hascancel(boolean iscancel) {
				
			}
	    	
	    };
	    private ReceiveCallbacks mCallbacks=sDummyCallbacks;
		private View thisview;
		private RelativeLayout mreceive,mcancel,m_rewardto;
		private TextView projecttext,locationtext,machinenametext,faulttypetext,faultdectext;
		private ImageView mpic;
		private OrderModel orderModel;
		private String photoname,picpath;
		/**
		 * Shared by the loader thread, the photo click and onDestroyView; null until a photo loads
		 * and again after it is recycled.
		 */
		private Bitmap bit=null;
		private Activity act;
		private SharedPreferences msettings;
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,
				Bundle savedInstanceState) {
			
			thisview=inflater.inflate(R.layout.workorder_detail_receive_view, container,false);
			return thisview;
		}
		@Override
		public void onStart()
		{
			super.onStart();
			// Must run before the setText calls below, which use the fields it fills.
			initview();
			projecttext.setText(this.orderModel.getMenuName());
			locationtext.setText(this.orderModel.getCityName());
			machinenametext.setText(this.orderModel.getLogicName());
			faulttypetext.setText(this.orderModel.getFaultTypeName());
			faultdectext.setText(this.orderModel.getFaultDesc());
			mcancel.setOnClickListener(lis);
			m_rewardto.setOnClickListener(lis);
			// The receive listener captures mCallbacks as it is now; onAttach has already replaced
			// the dummy with the host by the time onStart runs.
			mreceive.setOnClickListener(EbaClickLisenterMananger.getInstance().new EbaReceiveOrderClickLisenter(thisview,mCallbacks));
			// loads the fault photo thumbnail off the UI thread and hands it to mhandler
			 Runnable run=new Runnable() {
					
					@Override
					public void run() {
					   String nopairphoto=orderModel.getNoRepairPhoto();
					   
					// No photo is fetched when the name is empty or the "无" marker; both tests
					// ignore case.
					if(!(nopairphoto.equalsIgnoreCase("无")||nopairphoto.equalsIgnoreCase("")))
					{
						String photoname=orderModel.getNoRepairPhoto();
						String ip="";
						
						// ip is serverip alone, or serverip:serverport when a port is saved; for
						// example "host" and "8080" give "host:8080".
						if(msettings.getString("serverport", "").equalsIgnoreCase(""))
						{ip=msettings.getString("serverip", "");}
						else
						{
						 ip=msettings.getString("serverip", "")
									+":"+msettings.getString("serverport", "");
						}
						 // The configured "package.offlindown.pre" pattern receives ip, and the
						 // photo name is appended to the formatted result.
						 bit=DataCach.showPicThumb(String.format(DataCach.getDataCath().getConfigParam("package.offlindown.pre"),ip)+photoname,mpic);
					}
						// Posting to mhandler moves setImageBitmap off this worker thread onto the
						// thread that created the handler.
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
		public void onCreate(Bundle savedInstanceState)
			{
			super.onCreate(savedInstanceState);
			 orderModel=getArguments().getParcelable("workinfo");
			 EbaApplication.getInstance().setMorderID(orderModel.getOrderID());
			}

		@Override
		public void onAttach(Activity activity)
			{
			super.onAttach(activity);
			// The if has no braces, so only the throw belongs to it.
			if(!(activity instanceof ReceiveCallbacks))
				throw new IllegalStateException("Activity must implement fragment's callbacks.");
			act=activity;
			mCallbacks=(ReceiveCallbacks)activity;
			// This cast has no instanceof check, so the host must also implement
			// WorkOrderReward_Callbacks or a ClassCastException is thrown; it replaces the no-op
			// default from the field initializer.
			m_RewardtoCallbacks=(WorkOrderRewardActivity.WorkOrderReward_Callbacks)activity;
			msettings=PreferenceManager.getDefaultSharedPreferences(activity);
			}
		@Override
		public void onDestroyView()
			{
			super.onDestroyView();
			
			// Releases the thumbnail's pixels once its ImageView is gone; the next onStart loads
			// it again.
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
			// Only mCallbacks is reset here; m_RewardtoCallbacks keeps the activity set in
			// onAttach.
			mCallbacks=sDummyCallbacks;
			}
		
		private void initview()
			{
			
			projecttext=(TextView)thisview.findViewById(R.id.projecttext);
			
			locationtext=(TextView)thisview.findViewById(R.id.locationtext);
			machinenametext=(TextView)thisview.findViewById(R.id.machinenametext);
			faulttypetext=(TextView)thisview.findViewById(R.id.faulttypetext);
			faultdectext=(TextView)thisview.findViewById(R.id.faultdectext);
			mreceive=(RelativeLayout)thisview.findViewById(R.id.receiveorder);
			
			mcancel=(RelativeLayout)thisview.findViewById(R.id.cancelorder);
			m_rewardto=(RelativeLayout)thisview.findViewById(R.id.workorder_rewardto);
			mpic=(ImageView)thisview.findViewById(R.id.fault_pic);
			mpic.setOnClickListener(lis);
			
			}
	    /**
	     * Handles the photo, cancel and reassign views; the receive view gets its own listener in
	     * onStart.
	     */
	    private View.OnClickListener lis=new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v)
				{
				switch(v.getId())
					{
					case R.id.fault_pic:
						// Each tap inserts the loaded bitmap into MediaStore as a new image and
						// opens it for viewing; insertImage gives null when it cannot be stored.
						String url=bit==null?null:MediaStore.Images.Media.insertImage(act.getContentResolver(), bit,null, null);
						if(url!=null)
							{
							
								Uri uri=Uri.parse(url);
								Intent intent2=new Intent();
								intent2.setAction(Intent.ACTION_VIEW);
								intent2.setDataAndType(uri, "image/*");
								startActivity(intent2);								
							
							}
						
						
					break;
					
					case R.id.cancelorder:
						// onActivityResult acts on this request only when the reason screen
						// returns result code 10 with a "note" extra.
						Intent intent2=new Intent(act,EbaReasonActivity.class);
						
						startActivityForResult(intent2, nType_AskForReason);
					
					break;	
					
					case R.id.workorder_rewardto:
						// onActivityResult acts only on result code 10 and then reads both the
						// "note" and "user_id" extras.
						Intent intent_rewardto_who=new Intent(act,WorkOrderRewardActivity.class);
						startActivityForResult(intent_rewardto_who, nType_AskForRewardto);
						break;
						
					}
				
				}
		};
		/**
		 * Created with the fragment, normally on the main thread, so handleMessage can update
		 * mpic; what 1 carries the Bitmap in obj.
		 */
		private Handler mhandler=new Handler()
		{
		public void handleMessage(Message msg)
			{
			super.handleMessage(msg);
			switch(msg.what)
				{
				case 1:
					Bitmap bit=(Bitmap)msg.obj;
					mpic.setImageBitmap(bit);
				break;
				}
			}
		};
		
		/**
		 * No-op default that onAttach replaces with the host activity.
		 */
		private WorkOrderRewardActivity.WorkOrderReward_Callbacks m_RewardtoCallbacks=new WorkOrderRewardActivity.WorkOrderReward_Callbacks(){

			@Override
			public void hasReward(boolean isreward) {
				
			}

			@Override
			public void hasRewardCancel(boolean iscancel) {
				
			}};
		@Override
		public void onActivityResult(int requestCode,int resultCode,Intent data)
		{
		   EbaApplication.getInstance();
		   // One dialog body is inflated from the application context and used by whichever branch
		   // shows a BottomDialog.
		   View dialogveiew=LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);
			switch(requestCode)
			{
				case nType_AskForReason:
					if(resultCode==10)
						{
						String hanlernote=data.getStringExtra("note");
						EbaApplication.getInstance().setHandlerNote(hanlernote);
					    // The note is stored in EbaApplication first; the dialog gets the number 2
					    // and the receive callbacks.
					    BottomDialog bottomdialog2=new BottomDialog(dialogveiew, EbaApplication.getContext(),2,mCallbacks);
					    bottomdialog2.showDialogFromBottom();
						
						}
					break;
				case nType_AskForRewardto:
				
					if(resultCode == 10)
					{
						// Both the note and the chosen user_id are stored in EbaApplication before
						// the dialog opens with the number 9 and the reward callbacks.
						String hanlernote=data.getStringExtra("note");
						String user_id = data.getStringExtra("user_id");
						EbaApplication.getInstance().setHandlerNote(hanlernote);
						EbaApplication.getInstance().setRewardToUserID(user_id);
						BottomDialog bottomdialog2=new BottomDialog(dialogveiew, EbaApplication.getContext(),9,m_RewardtoCallbacks);
					    bottomdialog2.showDialogFromBottom();
					}
				
					break;
				
				
			}
			
			// Runs for every request code, including the ones this switch ignores.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
