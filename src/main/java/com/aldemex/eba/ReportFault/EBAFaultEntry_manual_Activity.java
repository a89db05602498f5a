/*
 * Lets a user report an equipment fault: they pick a city, a project and a device from three
 * chained spinners, type a description and may attach a camera photo, then either store the report
 * locally or submit it to the server. onCreate reads the caller's intent and the application's
 * city and project IDs, builds the views in initView, and starts loadCityInterface. Each list's
 * success callback picks a spinner position, and that spinner's listener loads the next list.
 * m_cityid, m_projectid and m_logicEquipID therefore both seed the chain and record what the user
 * picked. Submitting runs visitCustom on a pool thread: it uploads the photo as a multipart POST
 * first, then sends the fault as JSON through ProtocolManager.
 */
package com.aldemex.eba.ReportFault;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldemex.eba.Action.CustomAction;
import com.aldemex.eba.Action.CustomResult;
import com.aldemex.eba.Action.GetCityAction;
import com.aldemex.eba.Action.GetCityResult;
import com.aldemex.eba.Action.GetDeviceAction;
import com.aldemex.eba.Action.GetDeviceResult;
import com.aldemex.eba.Action.GetProjectAction;
import com.aldemex.eba.Action.GetProjectResult;
import com.aldemex.eba.Adpter.spinnerCityAdapter;
import com.aldemex.eba.Adpter.spinnerDeviceAdapter;
import com.aldemex.eba.Adpter.spinnerProjectAdapter;
import com.aldemex.eba.Model.CityResultModel;
import com.aldemex.eba.Model.DeviceResultModel;
import com.aldemex.eba.Model.ProjectResultModel;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DB.DeviceInformationDao;
import com.aldemex.eba.utils.DB.FaultEntryDao;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.HasInternet;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class EBAFaultEntry_manual_Activity extends EBABaseActivity
{
	
	private static final String TAG = EBAFaultEntryActivity.class.getCanonicalName();

	/**
	 * Path of the downscaled PNG written after each capture; only takePhoto sets it, so
	 * onActivityResult depends on takePhoto having run first.
	 */
	private String fileTempName;
	private RelativeLayout relatively,mRelativelySave,mRelativelySubmit,mRelativelyDel;
	private Button buttonUp,buttonDel,buttonRemake,buttonCancle;
	
	/**
	 * Full local path of the report's photo, where an empty string means no photo. visitCustom,
	 * updatePic, faultSave and the delete-photo button all read it.
	 */
	private String fileName = "";
	/**
	 * Photo path saved before a retake; onActivityResult deletes that file only after the new
	 * capture has been copied and downscaled.
	 */
	private String oldFileName = "";
	
	/**
	 * Selected device ID; an empty or null value makes the submit button stop with a prompt
	 * instead of sending.
	 */
	private String m_logicEquipID = "";
	private String faultTypeID = "";
	private String noRepairPhoto = "";
	private String faultDesc;
	private String createUserID = "";
	
	private String tokeId;
	private String userId;
	private String m_userCityID;
	private String m_userProjectID;
	private Intent intent;  //从故障单列表跳转这个Activity传过来的intent
	private String comeFromFlag; //判断申请新的故障单，还是改动之前的
	private String faultOrderID = ""; //当前故障单对象在数据库主键索引
	private String m_cityid = "";
	private String m_projectid = "";
	private ImageView imageViewCamera,imageViewPic;  //新建故障单相机标识图
	private Spinner mCitySpn,mProjectSpn,mDeviceSpn;
	private EditText editTextDesc;
	/**
	 * Device record fields returned by DeviceInformationDao; only positions 7 (city ID) and 9
	 * (project ID) are read.
	 */
	private ArrayList<String> result;
	private SharedPreferences mSettings;
	private List<DeviceResultModel> devicelist = new ArrayList<DeviceResultModel>();
	
	private List<CityResultModel> citylist = new ArrayList<CityResultModel>();
	private List<ProjectResultModel> projectlist = new ArrayList<ProjectResultModel>();
	
	private LinearLayout linearlayout_upload;
	private ProgressBar uploadphoto;
	private TextView uploadphototext;
	Thread thread;
	protected ArrayAdapter<String> mAdapter;
	private spinnerCityAdapter mCityAdapter;
	private spinnerProjectAdapter mProjectAdapter;
	private spinnerDeviceAdapter mDeviceAdapter;
	private Map<String, ArrayList<String>> faultResult;
	private Handler mhandler = new Handler();
	ProgressDialog proDialog;
	private final int CAMARA_REQUEST_CODE = 1;
	private int cityIndex,projectIndex,deviceIndex; //初始化状态时候三个Spinner
	private Timer timer;
	private static final int TIME_LIMIT =1000*60;
	
	@Override
	public void initTitleView() {
		findInCommonTitle(R.id.title_function_row).setVisibility(View.INVISIBLE);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		tokeId = EbaApplication.getInstance().getMtokenID();
		userId = EbaApplication.getInstance().getMuserID();
		
		// Application-wide city and project IDs seed the first spinner selections; when editing a
		// saved report, initView may replace them with the device's own city and project.
		m_cityid =((EbaApplication)getApplication()).getCityID();
		m_projectid = ((EbaApplication)getApplication()).getProjectID();		
	
		intent = getIntent();
		// initView calls equals on this value, so every caller must supply a "whereFrom" extra.
		comeFromFlag = intent.getStringExtra("whereFrom");
			
		setContentViewAt(R.layout.eba_fault_entry_manual , false , true);
		
		setTitle("故障报单");
					
		// initView must run before the city load, because the load's success callback uses the
		// adapters and spinner listeners that initView creates.
		initView();
		loadCityInterface();
		
	}
	

	/**
	 * Makes sure the image folder exists and records the temp PNG path, then opens the camera
	 * without an output URI. The photo therefore comes back in the result intent, either as a URI
	 * or as a bitmap in its extras.
	 */
	private void takePhoto() {
		Intent it=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File sdDir = Environment.getExternalStorageDirectory();//得到sdcard目录   
		String strSDPath=sdDir.toString()+"/aldemex/image/";
		File file=new File(strSDPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		fileTempName=strSDPath+"temp.png";
		startActivityForResult(it, CAMARA_REQUEST_CODE);
	
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture falls through and leaves fileName and the shown thumbnail
		// unchanged.
		if (resultCode == RESULT_OK) {

			String filePath = "";
			Uri uri ;

			// With no URI in the result, the bitmap from the extras is inserted into the media
			// store, and the content URI that insertImage returns is used instead.
			if (data.getData() != null) {
				uri = data.getData();
			} else {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
			}
			if ("file".equals(uri.getScheme())) {
				filePath = uri.toString().substring(7);
			} else {
				// From KITKAT on, content URIs are resolved by DataCach.getPath; on older releases
				// the DATA column of the media row gives the path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

					//这边 授权问题
					filePath = DataCach.getPath(this, uri);

				} else {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToNext()) {
							cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
						}
						cursor.close();
					}
				}
			}
			// A photo that cannot be read leaves the earlier photo, if any, in place.
			if (filePath == null || !new File(filePath).canRead()) {
				showToast("照片读取失败，请重新拍照！");
				return;
			}

			// The copy target is on external storage, so the report stops with a prompt when
			// storage is not mounted.
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				showToast("请检查SD卡是否可用！");
				return;
			} else {

				// The copy is named by the time to the second in yyyyMMddHHmmss form, giving a
				// 14-digit name plus ".jpg" in the image folder; fileName is set to it before the
				// copy runs.
				fileName = "/sdcard/aldemex/image/";
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				String photoStr = formatter.format(curDate);
				fileName += photoStr + ".jpg";
				// Copy failures are only printed, and fileName still points at the new name
				// afterwards.
				try {
					FileInputStream in = new FileInputStream(filePath);
					FileOutputStream out = new FileOutputStream(fileName);
					byte[] buffer = new byte[1024];
					int count = 0;
					try {
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0,count);
						}
						in.close();
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				// A bounds-only pass reads the height, then the real decode subsamples by
				// height/400 truncated. A 3000-pixel-high photo gives 7; anything under 400 pixels
				// gives 0, which is clamped to 1 (full size).
				BitmapFactory.Options optionNew = new BitmapFactory.Options();  
				optionNew.inJustDecodeBounds = true;  
				BitmapFactory.decodeFile(filePath, optionNew);  
				optionNew.inJustDecodeBounds = false;  
				int be = (int)(optionNew.outHeight / 400f);  
				if (be <= 0)  
				    be = 1;  
				optionNew.inSampleSize = be;
				Bitmap bitmapTemp = BitmapFactory.decodeFile(filePath, optionNew); 
				
				// The downscaled bitmap is written as a PNG to the temp path; the report itself
				// keeps using fileName, not this file.
				File myCaptureFile = new File(fileTempName); //fileTempName 是临时存储文件地址
				try {
					saveMyBitmap(myCaptureFile, bitmapTemp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The photo replaced by a retake is deleted only here, after the new copy exists,
				// so a failed read earlier keeps the old photo.
				if (!oldFileName.isEmpty()){
					File oldFile = new File(oldFileName);
					if (oldFile.exists()){
						oldFile.delete();
					}
				}
				
				showPicThumb(fileName);
			}
			
		}
		return;
	}

	/**
	 * Uses the same two-pass decode with a 200-pixel target, so a 1200-pixel-high image is sampled
	 * by 6. It then swaps the camera icon for the thumbnail.
	 */
	private void showPicThumb(String fileName) {
		//生成缩略图
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(fileName, options);  
		options.inJustDecodeBounds = false;  
		int be = (int)(options.outHeight / 200f);  
		if (be <= 0)  
		    be = 1;  
		options.inSampleSize = be;
		Bitmap bitmapThumb = BitmapFactory.decodeFile(fileName, options);
		
		//显示缩略图
		imageViewCamera.setVisibility(View.GONE);
		imageViewPic.setImageBitmap(bitmapThumb);
		imageViewPic.setVisibility(View.VISIBLE);
	}

	private void initView()
	{
	
		mCitySpn =(Spinner)findViewById(R.id.manul_fault_city);
		mProjectSpn =(Spinner)findViewById(R.id.manul_fault_project);
		mDeviceSpn = (Spinner)findViewById(R.id.manul_fault__devicename);
		editTextDesc = (EditText)findViewById(R.id.manul_fault_des);
		imageViewCamera = (ImageView)findViewById(R.id.manul_fault_Camera);
		imageViewPic = (ImageView)findViewById(R.id.faultPic);

		mRelativelySave = (RelativeLayout)findViewById(R.id.faultsave);
		mRelativelySubmit = (RelativeLayout)findViewById(R.id.faultSubmit);
		mRelativelyDel = (RelativeLayout)findViewById(R.id.faultDel);
		linearlayout_upload = (LinearLayout) findViewById(R.id.linearlayout_upload);
		uploadphoto = (ProgressBar) findViewById(R.id.uploadphoto);
		uploadphototext = (TextView) findViewById(R.id.uploadphototext);

		buttonUp = (Button)findViewById(R.id.title_functionBtn);
		relatively=(RelativeLayout)findViewById(R.id.relativeLy);
		buttonDel = (Button)findViewById(R.id.deletePhoto);
		buttonRemake = (Button)findViewById(R.id.reTakePhoto);
		buttonCancle = (Button)findViewById(R.id.takeCancle);
		
		buttonUp.setOnClickListener(lis);
		buttonDel.setOnClickListener(lis);
		buttonRemake.setOnClickListener(lis);
		buttonCancle.setOnClickListener(lis);
		imageViewCamera.setOnClickListener(lis);
		imageViewPic.setOnClickListener(lis);
		mRelativelySave.setOnClickListener(lis);
		mRelativelySubmit.setOnClickListener(lis);
		mRelativelyDel.setOnClickListener(lis);	
		
		
		// When an existing report is being edited, the device's stored city and project replace
		// the application defaults. The spinner chain then preselects the saved device, because
		// each callback looks up the current ID in its new list.
		if (comeFromFlag.equals("faultOrder")){ // 判断是不是从故障单列表中传递过来的Intent
			
			m_logicEquipID = intent.getStringExtra("LogicEquipID");  
			DeviceInformationDao dao = new DeviceInformationDao();
			result = dao.getDeviceInformationFromID(m_logicEquipID);
			if(result!=null&&!result.isEmpty()) {
				
			     m_cityid = result.get(7);	
			     m_projectid = result.get(9);
			    
			}
			faultTypeID = intent.getStringExtra("FaultTypeID");
			noRepairPhoto = intent.getStringExtra("NoRepairPhoto");
			faultDesc = intent.getStringExtra("FaultDesc");
			faultOrderID = intent.getStringExtra("id");
			
			editTextDesc.setText(faultDesc);
			// fileName takes the saved photo path, so submit, save and delete-photo all act on the
			// stored photo.
			fileName = noRepairPhoto;
			
			if (!noRepairPhoto.equals("")){
				showPicThumb(noRepairPhoto);
			}
		}
		
		// Returning true consumes every touch on the photo-options overlay, so taps do not reach
		// the form behind it.
		relatively.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The adapters start with the empty field lists; each success callback later swaps in the
		// downloaded list through changelist.
		mCityAdapter= new spinnerCityAdapter(citylist,this);
		mCitySpn.setAdapter(mCityAdapter);
		
		mProjectAdapter = new spinnerProjectAdapter(projectlist,this);
		mProjectSpn.setAdapter(mProjectAdapter);
		       
		mDeviceAdapter= new spinnerDeviceAdapter(devicelist,this);
		mDeviceSpn.setAdapter(mDeviceAdapter);
		
	
		mCitySpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// A new city clears the project and device lists before projects are fetched, so a
				// device from the old city cannot stay selected.
				m_cityid = citylist.get(position).getCityID();
				devicelist.clear();
				mDeviceAdapter.changelist(devicelist);
				projectlist.clear();
				mProjectAdapter.changelist(projectlist);				
			    loadCityProjectInterface(m_cityid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
			
		});

		mProjectSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) 
			{//通过楼盘ID获取设备
				// If the project lookup or the device request throws, the device list is emptied
				// and the device ID reset, which blocks submission until a device is chosen.
				try {				
				m_projectid = projectlist.get(position).getProjectID();
				loadProjectDeviceInterface(m_projectid);
				
                } catch (Exception e) {
				devicelist.clear(); //清空设备Spinner
				mDeviceAdapter.changelist(devicelist);
				m_logicEquipID = "";
			}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
			
		});

		
		mDeviceSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// Reads from the devicelist field, which the device callback repoints at each
				// downloaded list, so positions match what the adapter shows.
				m_logicEquipID = devicelist.get(position).getLogicEquipID();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
			
		});
						
		
	}
	/**
	 * Linear search for the first city whose ID equals cityID; it returns -1 when there is no
	 * match or when the ID is null or empty. For IDs [A, B, C] and "B" it returns 1.
	 */
	public int indexOfCityList(List<CityResultModel> citylist,String cityID)//通过城市ID找寻列表中相应元素下标
	{
		int ret = -1;
		if (TextUtils.isEmpty(cityID))
		{
			return ret;
		}
		for (int i = 0; i < citylist.size(); i++)
		{
			if (citylist.get(i).getCityID().equals(cityID))
			{
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Same search for projects. A null or empty ID returns -1 before scanning, and the first match
	 * wins.
	 */
	public int indexOfProjectList(List<ProjectResultModel> projectlist,String projectID)//通过楼盘ID找寻列表中相应元素下标
	{
		int ret = -1;
		if (projectID == null || projectID.isEmpty())
		{
			return ret;
		}
		for (int i = 0; i < projectlist.size(); i++)
		{
			if (projectlist.get(i).getProjectID().equals(projectID))
			{
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Same search for devices. It also returns -1 at once for a null or empty list.
	 */
	public int indexOfDeviceList(List<DeviceResultModel> devicelist,String EquipID)//通过设备ID找寻列表中相应元素下标
	{
		int ret = -1;
		if (devicelist == null || devicelist.isEmpty() || EquipID == null || EquipID.isEmpty())
		{
			return ret;
		}
		for (int i = 0; i < devicelist.size(); i++)
		{
			if (devicelist.get(i).getLogicEquipID().equals(EquipID))
			{
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	
/*
 *获取城市列表接口  GetCityAction
 */
	public  void loadCityInterface() {			
		// Builds a GetCityList request whose JSON payload is the literal text "null"; the result
		// arrives through the listener set below.
		GetCityAction action = new GetCityAction("Custom", this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("ecc822ec422a4fcc9c4b56d909172785");
		action.setMsgTime("0001-01-01T00:00:00");
		action.setMsgCode("GetCityList");
		action.setJsonData("null");
		action.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication
				.getInstance().getMinor(), EbaApplication.getInstance()
				.getBuild(), EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		
		action.setActionListener(new SoapAction.ActionListener<GetCityResult>() {

			@Override
			public void onSucceed(GetCityResult result) {
				// The field is repointed at the downloaded list because the city listener indexes
				// citylist. If the current city ID is absent, the first city is chosen and its ID
				// adopted. setSelection with animate=true fires the city listener, which loads
				// projects.
				citylist = result.citylist;
				if (citylist != null){
					mCityAdapter.changelist(citylist);
				}
				cityIndex = indexOfCityList(citylist, m_cityid); //下标确定
				if (cityIndex < 0 && citylist.size() > 0){
					cityIndex = 0;
					m_cityid = citylist.get(cityIndex).getCityID();
				}
				mCitySpn.setSelection(cityIndex, true);
				

			}

			@Override
			public void onError(int resultCode) {

				// A failure only shows a tip; the spinners stay empty and no project or device
				// load follows.
				TipText.createTipText(getBaseContext(), "获取城市数据失败！",
						2000).show();
			}

		});

		ProtocolManager.getProtocolManager().submitAction(action);

	}
	
/*
 *根据城市获取项目列表接口 GetProjectAction
 */
	public  void loadCityProjectInterface(String cityID) {
	
		// The city ID is sent as a quoted JSON string, so C01 is sent as "C01" with the quotes
		// included.
		GetProjectAction action = new GetProjectAction("Custom", this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("ecc822ec422a4fcc9c4b56d909172785");
		action.setMsgTime("0001-01-01T00:00:00");
		action.setMsgCode("GetProjectList");
		action.setJsonData("\""+cityID+"\"");
		action.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication
				.getInstance().getMinor(), EbaApplication.getInstance()
				.getBuild(), EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		
		action.setActionListener(new SoapAction.ActionListener<GetProjectResult>() {

			@Override
			public void onError(int resultCode) {

				TipText.createTipText(getBaseContext(), "获取城市下项目数据失败！",
						2000).show();
			}

			@Override
			public void onSucceed(GetProjectResult result) {
			
				// Same selection rule as for cities: keep the current project if it is listed,
				// otherwise take the first one. The selection then triggers the device load.
				projectlist = result.projectlist;
				mProjectAdapter.changelist(projectlist);
				projectIndex = indexOfProjectList(projectlist, m_projectid); //下标确定
				if (projectIndex < 0 && projectlist.size() > 0){
					projectIndex = 0;
					m_projectid = projectlist.get(projectIndex).getProjectID();
				}
				mProjectSpn.setSelection(projectIndex, true);
			
				
			}
			
		});

		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	
	/**
	 * One listener serves every clickable view and dispatches by view ID.
	 */
	private View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case  R.id.faultDel: //删除当前编辑的故障报单
				showDelDialog();
				break;
			case R.id.faultsave: //保存故障报单
				// Returns to the fault order list only when the local save succeeds; on failure
				// the form stays open.
				if (faultSave()){
				finish();	
				 Intent intent = new Intent(EBAFaultEntry_manual_Activity.this, EBAFaultOrderActivity.class);
	               startActivity(intent);
	               finish();
				}
				break;
			case R.id.faultSubmit: //提交故障报单
				// The button is disabled at once to block double submits. Each early exit and each
				// failure path re-enables it.
				mRelativelySubmit.setEnabled(false);
				if (HasInternet.isNetworkAvalible(EBAFaultEntry_manual_Activity.this)) { // 判断网络状态
					ExecutorService service = EbaApplication.getInstance()
							.getThreadPool();
					if (m_logicEquipID==null||m_logicEquipID.isEmpty()){
						showToast("请选择设备!");
						mRelativelySubmit.setEnabled(true);
						break;
					}
					if (TextUtils.isEmpty(editTextDesc.getText())){
						showToast("请输入故障描述");
						mRelativelySubmit.setEnabled(true);
						break;
					}
					
					// The submission runs on the application's thread pool because updatePic
					// performs a blocking HTTP upload.
					service.execute(new Runnable() {
						@Override
						public void run() {//执行子线程任务,MsgCode=PostApplyWorkOrder
							visitCustom("PostApplyWorkOrder");
						}
					});
				} else {
					mRelativelySubmit.setEnabled(true);
					showNetDialog(); // 当前网络出现问题，是否进行保存操作

				}
				break;
			case R.id.deletePhoto: //删除图片
				// Only an existing file is deleted. If the file is missing, the overlay, thumbnail
				// and fileName stay as they are.
				File file = new File(fileName);
				if (file.exists()) {
					relatively.setVisibility(View.GONE);
					imageViewPic.setVisibility(View.GONE);
					imageViewCamera.setVisibility(View.VISIBLE);
					file.delete();
					fileName = "";
					showToast("照片删除成功！");
				}
				break;
			case R.id.reTakePhoto: //重新拍照
				// Records the current photo so onActivityResult can delete it once the new capture
				// is in place.
				oldFileName = fileName;
				takePhoto();
				break;
			case R.id.takeCancle://取消
				relatively.setVisibility(View.GONE);
				break;
			case R.id.manul_fault_Camera: //拍照
				takePhoto();
				break ;
			case R.id.faultPic:
				relatively.setVisibility(View.VISIBLE);
				break;
			default:break;
			}
		}
	};
    
/*
 * 获取楼盘、公司下的设备信息
 */
		public  void loadProjectDeviceInterface(String projectID) {
			// Requests the devices of one project, again passing the ID as a quoted JSON string.
			GetDeviceAction action = new GetDeviceAction("Custom", this);
			action.setTokenID(EbaApplication.getInstance().getMtokenID());
			action.setMsgID("9cc0f163538b4f3998a2e11f14e22a9f");
			action.setMsgTime("0001-01-01T00:00:00");
			action.setMsgCode("GetLogicEquipmentByProjectID");
			action.setJsonData("\""+projectID+"\"");
			action.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication
					.getInstance().getMinor(), EbaApplication.getInstance()
					.getBuild(), EbaApplication.getInstance().getRevision(),
					EbaApplication.getInstance().getMajorRevision(),
					EbaApplication.getInstance().getMinorRevision());
			action.setLanguage("zh-CN");
			
			action.setActionListener(new SoapAction.ActionListener<GetDeviceResult>() {
		
				@Override
				public void onError(int resultCode) {
		
					TipText.createTipText(getBaseContext(), "获取设备数据失败！",
							2000).show();
				}
		
				@Override
				public void onSucceed(GetDeviceResult result) {
					// The list is set on the adapter before the position is chosen, so the spinner
					// has the new items when setSelection runs. An empty list clears the device
					// ID, so the submit button will refuse.
					devicelist = result.devicelist;
					mDeviceAdapter.changelist(devicelist);  //先添加列表信息，使Spinner更新
					deviceIndex = indexOfDeviceList(devicelist, m_logicEquipID);//下标确定
					if (deviceIndex < 0 && devicelist.size() > 0){
						deviceIndex = 0;
						m_logicEquipID = devicelist.get(deviceIndex).getLogicEquipID();
					}
					if (devicelist.size() == 0){ //楼盘没有设备时清空设备ID
						m_logicEquipID = "";
					}
					mDeviceSpn.setSelection(deviceIndex,true); //再下拉列表中下标确定

		
				}
		
			});
		
			ProtocolManager.getProtocolManager().submitAction(action);
		
		}
   
		/**
		 * Runs on a worker thread. The photo is sent under "/image/" plus its file name, e.g.
		 * "/sdcard/x/20.jpg" becomes "/image/20.jpg", matching the "image/" name that updatePic
		 * uploads. A failed upload stops before any fault data is sent.
		 */
		private void visitCustom(String MsgCode) {
			if (fileName.isEmpty()){ //图片为空的时候
				noRepairPhoto ="";
				}
			else
			{
			noRepairPhoto = "/image/"+fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
			if (!updatePic()) {
				mhandler.post(new Runnable() {
					public void run() {
						mRelativelySubmit.setEnabled(true);
						linearlayout_upload.setVisibility(View.GONE);					
					}
				});
				showToast("故障报单图片上传失败，请重试！");
				return;
			}
			}
			// View changes are posted to the main-thread handler because this code runs on a pool
			// thread.
			mhandler.post(new Runnable() {
				public void run() {
					
					linearlayout_upload.setVisibility(View.VISIBLE);
					linearlayout_upload.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					
					uploadphototext.setText("故障报单提交中...");
				}
			});
			faultDesc =editTextDesc.getText().toString();
			createUserID = EbaApplication.getInstance().getMuserID();
			
			// faultTypeID stays empty for a new report and is filled only from the intent when an
			// existing report is edited.
			HashMap<String, Object> mapJsonData = new HashMap<String, Object>();
			mapJsonData.put("LogicEquipID", m_logicEquipID);
			mapJsonData.put("FaultTypeID", faultTypeID);
			mapJsonData.put("NoRepairPhoto", noRepairPhoto);
			mapJsonData.put("FaultDesc", faultDesc);
			mapJsonData.put("CreateUserID", createUserID);
			String JsonData = JSON.toJSONString(mapJsonData);
			
		    uploadFault(JsonData, MsgCode);
		}
		
	    private void uploadFault(String JsonData, String MsgCode) {
	    	
	        // Sends the JSON payload under the given message code and reports the outcome through
	        // the listener.
	        CustomAction action = new CustomAction("Custom",this);
	        action.setTokenID(EbaApplication.getInstance().getMtokenID());
	        action.setJsonData(JsonData); 	        
	        action.setLanguage("zh-CN");
	        action.setMsgCode(MsgCode);
	        action.setMsgID("43c3a36d106b456787b0b1f50fa7ed66");
	        action.setMsgTime("0001-01-01T00:00:00");       
	        action.setActionListener(new SoapAction.ActionListener<CustomResult>() {
				@Override
				public void onSucceed(CustomResult result) {
					// ErrorCode "0" means the server accepted the report. The local copy is then
					// deleted when the screen was opened from a saved report, and the list screen
					// is shown.
					if (result.ErrorCode.equals("0"))
					{
						showToast("故障报单提交成功！");
						if (faultOrderID != null && !faultOrderID.isEmpty()){
							  delete();                      
						   }
					finish();
					Intent intent = new Intent(EBAFaultEntry_manual_Activity.this, EBAFaultOrderActivity.class);
					startActivity(intent);
					}
					else
					{
						mRelativelySubmit.setEnabled(true);
						linearlayout_upload.setVisibility(View.GONE);
						showToast(result.ErrorMessage);
					}
				}

				@Override
				public void onError(int resultCode) {
					// The button and the progress overlay are restored on the main thread so the
					// user can retry.
					if (mhandler!=null){
						mhandler.post(new Runnable() {						
							@Override
							public void run() {
								mRelativelySubmit.setEnabled(true);
								linearlayout_upload.setVisibility(View.GONE);
								
							}
						});					
						}
					showToast("调用故障报单接口失败！");
				}
	        	
			});
	        ProtocolManager.getProtocolManager().submitAction(action);
	        
		}

	    /**
	     * Blocks until the server replies. It returns true only when the first response line is
	     * "OK", ignoring case. The overlay is shown before the file checks, so a missing file
	     * returns false with the overlay up; visitCustom hides it.
	     */
	    public boolean updatePic() {
			mhandler.post(new Runnable() {
				public void run() {
					
					linearlayout_upload.setVisibility(View.VISIBLE);
					linearlayout_upload.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
				}
			});
	    	if(fileName==null) return false;
	    	
			File file=new File(fileName);
			if (!file.exists()) return false;
			
			FileInputStream fiss = null;
			try {
				fiss=new FileInputStream(file);
			} catch (IOException e) {
				
			}
			
			// The server name in the upload form is "image/" plus the file name, URL-encoded both
			// in the query string and in the part header.
			String strFileName = "image/"+file.getName();
			String ip = mSettings.getString("serverip", "");
			String port = mSettings.getString("serverport", "");
			String config = ip + ":" + port;
			
			// The upload URL template comes from the config parameters and is formatted with
			// "ip:port" taken from preferences.
			String uploadUrl = String.format(DataCach.getDataCath().getConfigParam("pic.uploadurd.pre"),config);
			
		 	SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");   
		 	Date curDate =  new Date(System.currentTimeMillis());//获取当前时间 
		 	String datestr = formatter.format(curDate);
		 	// Auth is the Base64 of the timestamp followed by "Upload", and Tickid is the plain
		 	// timestamp; both are URL-encoded. Base64.DEFAULT adds a trailing newline, which the
		 	// encoding turns into %0A.
		 	String base64date = Base64.encodeToString((datestr+"Upload").getBytes(),Base64.DEFAULT);
		 	
			String strFileNameurl = "";
			String dateurl ="";
			String base64dateurl = "";
			String pathurl = "";
			try {
				strFileNameurl = URLEncoder.encode(strFileName,"utf-8");
				dateurl = URLEncoder.encode(datestr,"utf-8");
				base64dateurl = URLEncoder.encode(base64date,"utf-8");
				pathurl = URLEncoder.encode("Upload","utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The result looks like the prefix, then
			// ?fileName=image%2F<name>&filePath=Upload&Auth=<encoded>&Tickid=<14 digits>.
			uploadUrl += "?fileName="+strFileNameurl+"&filePath="+pathurl+"&Auth="+base64dateurl+"&Tickid="+dateurl;


			// The multipart body is an opening boundary line, a part header with field name
			// "upfiles" and the file name, a blank line, the raw file bytes, then the closing
			// boundary ending in "--". The boundary text must match the one in the Content-Type
			// header.
			String end="\r\n";
			String twoHyphend = "--";
			String bounddary="---------------------8d121f7e077a60f";
			String result;
			try {
			        URL url = new URL(uploadUrl); 
			        //利用HttpURLConnection对象,我们可以从网络中获取网页数据. 
			        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection(); 
			        //设置输入流 
			        httpURLConnection.setDoInput(true); 
			        //设置输出流 
			        httpURLConnection.setDoOutput(true); 
			        //设置不使用缓存 
			        httpURLConnection.setUseCaches(false); 
			        //设置请求方式为POST,因为我们上传文件，所以我们设为POST
			        httpURLConnection.setRequestMethod("POST"); 
			        //设置长连接 
			        httpURLConnection.setRequestProperty("Connection", "Keep-Alive"); 
			        //设置文本格式,也就是编码 
			        httpURLConnection.setRequestProperty("Charset", "UTF-8"); 
			        //把上面设置的参数,传入后台 
			        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + bounddary); 
			 
			        //DataOutputStream写多数据形式提交参数 
			        DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream()); 
		             String fileNameUTF = URLEncoder.encode(strFileName, "utf-8");

		            
		            dos.writeBytes(twoHyphend + bounddary + end); 

		            dos.writeBytes("Content-Disposition:form-data;name=\"upfiles\"; filename=\"" + fileNameUTF+ "\""+end +"Content-Type: image/jpeg"+end+end);

		            byte[] buffer = new byte[1024];
		            int count = 0;
		            while((count = fiss.read(buffer)) != -1){
		                dos.write(buffer,0,count);
		            }
		            fiss.close();
		            //POST数据尾：追加结束分隔符
			        dos.writeBytes(end + twoHyphend + bounddary + twoHyphend); 
			        dos.flush(); 
			 
			        // Reading the status makes the connection send the request. The code itself is
			        // not checked, but an error status makes getInputStream throw, and the catch
			        // below returns false.
			        httpURLConnection.getResponseCode();
			        //获取相应的数据流 
			        InputStream is = httpURLConnection.getInputStream(); 
			        //解析过程中，需要用到编码 
			        InputStreamReader isr = new InputStreamReader(is, "utf-8");    //这里是将收入到的流读成字符串，而不是正常的图片流了。 
			        //BufferReader读取readLine 
			        BufferedReader br = new BufferedReader(isr); 
			        // Only the first line of the response is kept and compared with "OK".
			        result = br.readLine(); 
			            
			        dos.close(); 
			        is.close(); 
			    } 
			catch (Exception e) {
				e.printStackTrace();
	            return false;
			}

			// This runs only after a completed exchange; an exception returns earlier, leaving the
			// overlay for the caller to hide.
			mhandler.post(new Runnable() {
					public void run() {
						linearlayout_upload.setVisibility(View.GONE);
					}
				});
     
			if (result!=null && result.equalsIgnoreCase("OK")) {
				showToast("图片上传成功！");
				return true;
			} else {
				showToast("图片上传失败,请稍后继续！");
				return false;
			}
	    	
		}
		
		/**
		 * 保存操作
		 */
		private boolean faultSave(){
	
			// Values go to the DAO in a fixed order: order ID, device, fault type, photo path,
			// description, user. Unlike a submit, the full local photo path is stored.
			faultDesc = editTextDesc.getText().toString();
			createUserID = EbaApplication.getInstance().getMuserID();
			   FaultEntryDao faultEntryDao = new FaultEntryDao();
			   if (faultEntryDao.insertOrUpdate(new Object[]{faultOrderID,m_logicEquipID,faultTypeID,fileName,faultDesc,createUserID})){
				   showToast("数据保存成功！");  
			      } 
			   else {
				   showToast("保存失败!");
				   return false;
			       }
			return true;
		}

		/**
		 * Offered when submitting with no network. Confirming saves locally but, unlike the save
		 * button, stays on this screen.
		 */
		protected void  showNetDialog() {
			new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("网络连接有问题，是否保存？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									faultSave();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		
		
		@Override
		public void hideTitleBtn()
		{
		}
		
		/**
		 * 如果删除的是从故障单列表进入的对象，则在数据库中删除该对象
		 */
		private void delete() {
			// Removes the locally saved report whose key is faultOrderID.
			FaultEntryDao faultEntryDao = new FaultEntryDao();
			faultEntryDao.delete(faultOrderID);			
		}  

		/**
		 * 删除对象时的确认框
		 */
		private void showDelDialog()
		{
		  // Confirming deletes the stored report, closes this screen and opens the fault order
		  // list; cancel just closes the dialog.
		  new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage(getString(R.string.delete))
				.setPositiveButton(R.string.del_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
												int which)
							{
								delete();
								finish();
								Intent intent = new Intent(EBAFaultEntry_manual_Activity.this, EBAFaultOrderActivity.class);
				                startActivity(intent);				
								
							}

						}).setNegativeButton(R.string.del_cancle, null)
				.show();
		
		}
		
		 /**
		  * Writes the bitmap as a PNG, where the quality value has no effect because PNG is
		  * lossless. If the file cannot be opened, nothing is written and the method returns after
		  * printing the error; flush and close errors are printed too.
		  */
		 public void saveMyBitmap(File imgfile,Bitmap bit) throws IOException {  
		     FileOutputStream fOut = null;  
		     try {  
		            fOut = new FileOutputStream(imgfile);  
		     } catch (FileNotFoundException e) {  
		            e.printStackTrace();  
		            return;
		     }  
		     bit.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
		     try {  
		            fOut.flush();  
		     } catch (IOException e) {  
		            e.printStackTrace();  
		     }  
		     try {  
		            fOut.close();  
		     } catch (IOException e) {  
		            e.printStackTrace();  
		     }  

		 }  
		 
}
