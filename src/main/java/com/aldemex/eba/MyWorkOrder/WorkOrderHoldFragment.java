/*
 * Shows one work order's details on the hold screen and lets the user put the order on hold or
 * cancel the hold. onCreate reads the OrderModel from the "workinfo" argument and records its ID
 * in EbaApplication. onStart binds the views, fills the text fields, starts the schedule history
 * load for the list adapter, and spawns a thread that builds the photo URL from the saved server
 * address and posts the thumbnail to mhandler. The hold and cancel taps open EbaReasonActivity;
 * onActivityResult stores the returned note in EbaApplication and opens a BottomDialog that is
 * given the host's HoldCallbacks. The thumbnail field bit is shared by the loader thread, the
 * photo click and onDestroyView.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Action.ReceiveAction;
import com.aldemex.eba.Action.ReceiveResult;
import com.aldemex.eba.Adpter.RecorderHistoryAdapter;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EbaReasonActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.BottomDialog;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.OrderScheduleUtils;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public  class WorkOrderHoldFragment extends Fragment
	{
	/**
	 * Request codes for startActivityForResult that onActivityResult matches again; they must stay
	 * different from each other and from 3, which onActivityResult handles separately.
	 */
	private final int nType_AskForReason=1;
	private final int nType_AskForCancelReason=2;
	private View thisview;
	private RelativeLayout mhold,mcancel;
	private TextView projecttext,locationtext,machinenametext,faulttypetext,faultdectext;
	private OrderModel order;
	private Activity act;
	private List<OrderModel> resourcelist=new ArrayList<OrderModel>();
	private RecorderHistoryAdapter adapter;
	private ListView morderhistorylist;
	private ImageView mpic;
	private String photoname;
	/**
	 * Written by the loader thread and read by the photo click and onDestroyView; null until a
	 * photo loads and again after it is recycled.
	 */
	private Bitmap bit=null;
	private SharedPreferences msettings;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, normally
	 * the main thread, so handleMessage can touch mpic; what 1 carries the Bitmap in obj.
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
		 * onAttach rejects any host activity that does not implement this; the fragment never
		 * calls these methods itself and only hands mCallbacks to BottomDialog.
		 */
		public  interface HoldCallbacks
		{
			public void hasHold(boolean ishold);
			public void hasHoldcancel(boolean iscancel);
		}
		
		/**
		 * Starts as the no-op sDummyCallbacks and goes back to it in onDetach, so mCallbacks is
		 * never null.
		 */
		private HoldCallbacks mCallbacks=sDummyCallbacks;
		private static HoldCallbacks sDummyCallbacks=new HoldCallbacks()
		{

			@Override
			public void hasHold(boolean ishold) {
				
			}

			@Override
			public void hasHoldcancel(boolean iscancel) {
				
			}
			
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
			{
			thisview=inflater.inflate(R.layout.workorder_detail_holdon_view, container,false);
		
			return thisview;
			
			}
		

		@Override
		public void onCreate(Bundle savedInstanceState)
			{
			super.onCreate(savedInstanceState);
			// Requires a "workinfo" Parcelable in the arguments, because every later step reads
			// order.
			order=getArguments().getParcelable("workinfo");
			// Stored globally because the request-3 branch of onActivityResult reads it back
			// through getMorderID to build its payload.
			EbaApplication.getInstance().setMorderID(order.getOrderID());
			
			}
		@Override
		public void onAttach(Activity activity)
			{
			super.onAttach(activity);
			if(!(activity instanceof HoldCallbacks))
				{
				throw new IllegalStateException("Activity must implement fragment's callbacks.");
				}
			act=activity;
			mCallbacks=(HoldCallbacks)activity;
			msettings=PreferenceManager.getDefaultSharedPreferences(activity);
			}
		@Override
		public void onStart()
			{
			super.onStart();
			
			// Must run before the setText calls below, which use the fields it fills from
			// thisview.
			initview();
			projecttext.setText(order.getMenuName());
			locationtext.setText(order.getCityName());
			machinenametext.setText(order.getLogicName());
			faulttypetext.setText(order.getFaultTypeName());
			faultdectext.setText(order.getFaultDesc());
			mhold.setOnClickListener(lis);
			mcancel.setOnClickListener(lis);
			// A new adapter over the same resourcelist is made on each start and passed, together
			// with the order, to loadOrderSchedule under the "GetOrderDetailData" name.
			adapter=new RecorderHistoryAdapter(resourcelist,act);
			morderhistorylist.setAdapter(adapter);
			OrderScheduleUtils.loadOrderSchedule("GetOrderDetailData", order, adapter, act);
			// loads the fault photo thumbnail off the UI thread and hands it to mhandler
			 Runnable run=new Runnable() {
				
				@Override
				public void run() {
					// No photo is fetched when the name is empty or the "无" marker; both tests
					// ignore case.
					if(!(order.getNoRepairPhoto().equalsIgnoreCase("无")||order.getNoRepairPhoto().equalsIgnoreCase("")))
					{
					String photoname=order.getNoRepairPhoto();
					String ip="";
					// Gives serverip alone, or serverip:serverport when a port is saved; for
					// example "host" and "8080" give "host:8080".
					if(msettings.getString("serverport", "").equalsIgnoreCase(""))
					{ip=msettings.getString("serverip", "");}
					else
					{
					 ip=msettings.getString("serverip", "")
								+":"+msettings.getString("serverport", "");
					}
					 // The configured "package.offlindown.pre" pattern receives ip through
					 // String.format, and the photo name is appended to the formatted result.
					 bit=DataCach.showPicThumb(String.format(DataCach.getDataCath().getConfigParam("package.offlindown.pre"),ip)+photoname,mpic);

					
					}	
					// Posting through mhandler moves setImageBitmap off this worker thread,
					// because views must be updated on the handler's thread.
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
		public void onDestroyView()
			{
			super.onDestroyView();
			
			// Frees the thumbnail's pixels once its ImageView is gone; onStart loads it again.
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
			// Drops the reference to the detaching activity that mCallbacks held.
			mCallbacks=sDummyCallbacks;
			}
		
		/**
		 * Needs thisview from onCreateView, and every id must exist in
		 * workorder_detail_holdon_view or the cast or setOnClickListener fails.
		 */
		private void initview()
			{
			
			projecttext=(TextView)thisview.findViewById(R.id.projecttext);
			
			locationtext=(TextView)thisview.findViewById(R.id.locationtext);
			machinenametext=(TextView)thisview.findViewById(R.id.machinenametext);
			faulttypetext=(TextView)thisview.findViewById(R.id.faulttypetext);
			faultdectext=(TextView)thisview.findViewById(R.id.faultdectext);
			mhold=(RelativeLayout)thisview.findViewById(R.id.holdonorder);
			mcancel=(RelativeLayout)thisview.findViewById(R.id.holdcancelorder);
			morderhistorylist=(ListView)thisview.findViewById(R.id.orderhistory_list);
			mpic=(ImageView)thisview.findViewById(R.id.fault_pic);
			mpic.setOnClickListener(lis);
			
			}
		/**
		 * One listener serves the photo, hold and cancel views and branches on the clicked view's
		 * id.
		 */
		private View.OnClickListener lis=new View.OnClickListener()
			{
			
				@Override
				public void onClick(View v)
					{
					switch(v.getId())
						{
						case R.id.fault_pic:
							// Acts only after a thumbnail has loaded. Each tap inserts the bitmap
							// into MediaStore as a new image and opens it with a VIEW intent;
							// insertImage gives null when the image cannot be stored.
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
						case R.id.holdonorder:
							// onActivityResult acts on this request only when the reason screen
							// finishes with result code 10 and a "note" extra.
							Intent intent=new Intent(act,EbaReasonActivity.class);
						
							startActivityForResult(intent, nType_AskForReason);
							
						break;
						case R.id.holdcancelorder:
							Intent intent2=new Intent(act,EbaReasonActivity.class);
							
							startActivityForResult(intent2, nType_AskForCancelReason);
						
						break;
						}
					
					}
			};
		
			@Override
			public void onActivityResult(int requestCode,int resultCode,Intent data)
						{
						// One dialog body is inflated from the application context and used by
						// whichever branch shows a BottomDialog.
						EbaApplication.getInstance();
						View dialogveiew=LayoutInflater.from(EbaApplication.getContext()).inflate(R.layout.bottom_dialog_layout, null);
						if(requestCode==nType_AskForReason)
							{
							if(resultCode==10)
								{
								// The note is stored in EbaApplication before the dialog opens;
								// the dialog gets the number 5 and the host's callbacks.
								String hanlernote=data.getStringExtra("note");
								EbaApplication.getInstance().setHandlerNote(hanlernote);
							    BottomDialog bottomdialog=new BottomDialog(dialogveiew, EbaApplication.getContext(), 5,mCallbacks);
							    bottomdialog.showDialogFromBottom();
								
								}
						    }else if(requestCode==nType_AskForCancelReason)
						    	{
						    	if(resultCode==10)
									{
									String hanlernote=data.getStringExtra("note");
									EbaApplication.getInstance().setHandlerNote(hanlernote);
								    // Same flow as hold, but with 6 as the dialog's number.
								    BottomDialog bottomdialog2=new BottomDialog(dialogveiew, EbaApplication.getContext(),6,mCallbacks);
								    bottomdialog2.showDialogFromBottom();
									
									}
							}else if(requestCode==3)
		                    	{
								// For request code 3 the note goes straight to the server as a
								// ProcessingWorkOrder message instead of through a dialog.
								if(resultCode==10)
									{
									String hanlernote=data.getStringExtra("note");
									EbaApplication.getInstance().setHandlerNote(hanlernote);
									ReceiveAction action=new ReceiveAction("Custom", act);
									action.setTokenID(EbaApplication.getInstance().getMtokenID());
									action.setMsgID("baf09c0e3aa644c5878e4155a0a5bed5");
									action.setMsgTime("0001-01-01T00:00:00");
									action.setMsgCode("ProcessingWorkOrder");
									// The payload reads the order ID, user ID and note back from
									// EbaApplication, so setHandlerNote above must run first;
									// Reason is sent empty. A JSONException is only printed, and
									// whatever was put before it is still sent.
									JSONObject putjsonData=new JSONObject();
									try {	
										  putjsonData.put("OrderID",EbaApplication.getInstance().getMorderID());
									      putjsonData.put("HandleUserID",EbaApplication.getInstance().getMuserID());
									      putjsonData.put("HandleNote",EbaApplication.getInstance().getHandlerNote());
									      putjsonData.put("Reason","");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									action.setJsonData(putjsonData.toString());
									action.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication.getInstance().getMinor(), EbaApplication.getInstance().getBuild(),EbaApplication.getInstance().getRevision(),EbaApplication.getInstance().getMajorRevision(),EbaApplication.getInstance().getMinorRevision());
									action.setLanguage("zh-CN");
									action.setActionListener(new SoapAction.ActionListener<ReceiveResult>(){
										@Override
										public void onSucceed(ReceiveResult result) {
											// Boolean.valueOf returns true only for "true",
											// ignoring case, so a null reply, "false" or any other
											// text shows the failure tip.
											Boolean booleanResult=false;
											if(result.jsondata!=null)
											{	
											 booleanResult=Boolean.valueOf(result.jsondata);
											}
											if(booleanResult)
											{
												TipText.createTipText(WorkOrderHoldFragment.this.act, "添加备注成功！", 0).show();
											}else
											{
												TipText.createTipText(WorkOrderHoldFragment.this.act, "添加备注失败！", 0).show();
											}
											
										}

										@Override
										public void onError(int errCode) {
											// errCode is not shown; every error gets the same
											// network tip.
											TipText.createTipText(WorkOrderHoldFragment.this.act, "出错，请检查网络！", 0).show();
										}}
									);
									ProtocolManager.getProtocolManager().submitAction(action);
									}
							 }
							
							// Runs for every request code, so the superclass also sees results
							// that this fragment ignores.
							super.onActivityResult(requestCode, resultCode, data);	
						}
		}
