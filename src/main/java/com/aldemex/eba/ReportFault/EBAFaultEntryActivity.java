/*
 * Lets a user fill in a fault report for one piece of equipment: a fault type chosen from a
 * spinner filled by a local DAO, a free-text description and an optional camera photo. When the
 * "comeFrom" extra equals "faultOrder" the screen edits a saved order, prefilled from intent
 * extras with the delete action shown; otherwise it starts a new report for the equipment id
 * passed in. A camera result is copied to a timestamped file whose path is kept in fileName and
 * shown as a thumbnail. Submitting runs on the application thread pool: the photo is uploaded as a
 * multipart POST, then the order is sent as JSON through a CustomAction. Saving writes the same
 * fields to FaultEntryDao for later submission.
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
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DB.DeviceInformationDao;
import com.aldemex.eba.utils.DB.FaultEntryDao;
import com.aldemex.eba.utils.DB.UserDefinedDao;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.HasInternet;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;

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
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class EBAFaultEntryActivity extends EBABaseActivity {
    private static final int TIME_LIMIT = 60000;
    private static final String TAG = EBAFaultEntryActivity.class.getCanonicalName();
    private Spinner spinnerFaultType;
    protected ArrayAdapter<String> mAdapter;
    /**
     * Parallel lists from the fault-type lookup: the spinner shows nameArray, and the same index
     * in keyArray gives the id sent as faultTypeID.
     */
    private ArrayList<String> nameArray, keyArray;
    private ImageView imageViewCamera, imageViewPic;
    private EditText editTextDesc;
    private RelativeLayout relatively, mRelativelySubmit, mRelativelySave, mRelativelyDel;
    private Button buttonDel, buttonRemake, buttonCancle, buttonUp;
    private Intent intent;
    private TextView mTextViewProject, mTextViewAddr, mTextViewMachine;
    private String fileTempName;
    /**
     * An empty fileName means no photo is attached. oldFileName is set on retake so the previous
     * file can be removed once the new copy exists.
     */
    private String fileName = "", oldFileName = "";
    private String userId, tokeId;
    private Map<String, ArrayList<String>> faultResult;
    /**
     * Default fault type id, replaced by the stored id when editing a saved order and by the
     * spinner listener on each selection.
     */
    private String faultTypeID = "d976bc1c-c9cd-4d78-8bc7-bcde4c8c99a9";
    /**
     * Request fields: they are sent on submit and stored on save. noRepairPhoto holds the
     * server-side path, while the local path stays in fileName.
     */
    private String logicEquipID, faultDesc, createUserID, noRepairPhoto;
    /**
     * _id is only filled from the intent when editing a saved order; for a new report it stays
     * null when passed to insertOrUpdate and delete.
     */
    private String _id, comeFromFlag;
    private ArrayList<String> result;
    private SharedPreferences mSettings;
    private LinearLayout linearlayout_upload;
    private ProgressBar uploadphoto;
    private TextView uploadphototext;
    /**
     * Created on the UI thread with the activity, so runnables posted from the submit worker
     * thread touch views on the UI thread.
     */
    private Handler mhandler = new Handler();
    private final int CAMARA_REQUEST_CODE = 1;
    //添加进度圈
    ProgressDialog proDialog;
    Thread thread;
    Timer timer;

    /**
     * 拍照按钮
     */
    private void takePhoto() {
        // No output location is added to the capture intent, so the photo comes back through the
        // result Intent, either as a URI or as a "data" bitmap extra, and is handled in
        // onActivityResult.
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File sdDir = Environment.getExternalStorageDirectory();
        String strSDPath = sdDir.toString() + "/aldemex/image/";

        File file = new File(strSDPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A fixed temp.png path, overwritten by every capture; onActivityResult writes the
        // downscaled bitmap to it.
        fileTempName = strSDPath + "temp.png";

        startActivityForResult(it, CAMARA_REQUEST_CODE);

    }

    @Override
    public void initTitleView() {
        findInCommonTitle(R.id.title_function_row).setVisibility(View.INVISIBLE);
    }

    /**
     * One listener serves every clickable view and branches on the view id.
     */
    private View.OnClickListener lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.takeCancle:   //显示照片后取消按钮
                    relatively.setVisibility(View.GONE);
                    break;
                case R.id.reTakePhoto:  //显示照片后重拍按钮
                    // Remembers the current photo so onActivityResult can delete it after the
                    // replacement has been copied.
                    oldFileName = fileName;
                    takePhoto();
                    break;
                case R.id.deletePhoto:  //显示照片后删除按钮
                    // With no photo fileName is "", so this File does not exist and the branch
                    // does nothing.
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
                case R.id.imageViewCamera:  //点击照相图标
                    takePhoto();
                    break;
                case R.id.imageViewPic:     //点击照片图标
                    relatively.setVisibility(View.VISIBLE);
                    break;
                case R.id.faultSubmit:      //点击工单提交按钮
                    // Disabled before the work starts so a second tap cannot send the order twice;
                    // every failure path re-enables it, including the offline branch below.
                    mRelativelySubmit.setEnabled(false);
                    if (HasInternet.isNetworkAvalible(EBAFaultEntryActivity.this)) {
                        ExecutorService service = EbaApplication.getInstance().getThreadPool();
                        service.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the UI thread because updatePic does blocking network
                                // I/O before the order is sent.
                                visitCustom("PostApplyWorkOrder");
                            }
                        });
                    } else {
                        mRelativelySubmit.setEnabled(true);
                        // Without a network the user is offered a local save instead.
                        showNetDialog();
                    }
                    break;
                case R.id.faultsave:        //点击故障报单保存按钮
                    // Only a successful save leaves for the order list; a failed save keeps the
                    // form open.
                    if (faultSave()) {
                        finish();
                        Intent intent = new Intent(EBAFaultEntryActivity.this, EBAFaultOrderActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.faultDel:         //点击故障报单删除按钮
                    showDelDialog();
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        tokeId = EbaApplication.getInstance().getMtokenID();
        userId = EbaApplication.getInstance().getMuserID();
        // initView calls equals on comeFromFlag, so the "comeFrom" extra must be present when this
        // screen is launched.
        intent = getIntent();
        comeFromFlag = intent.getStringExtra("comeFrom");
        setContentViewAt(R.layout.eba_fault_entry, false, true);
        setTitle("故障报单");

        initView();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture is ignored, leaving the current photo and fileName unchanged.
        if (resultCode == RESULT_OK) {
            Bitmap bm = null;
            String filePath = "";
            Uri originalUri;
            // A URI result is used as is. A bare thumbnail bitmap is first inserted into the media
            // store to get a URI.
            if (data.getData() != null) {
                originalUri = data.getData();  //获得图片的uri

            } else {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                originalUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
            }
            if ("file".equals(originalUri.getScheme())) {
                filePath = originalUri.toString().substring(7);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, content URIs are resolved to a path by DataCach.getPath.
                filePath = DataCach.getPath(this, originalUri);
            } else {
                // On older versions the path is read from the DATA column of the first matching
                // row.
                Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        int column_index = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    }
                    cursor.close();
                }
            }
            // A photo that cannot be read leaves the earlier photo, if any, in place.
            if (filePath == null || !new File(filePath).canRead()) {
                showToast("照片读取失败，请重新拍照！");
                return;
            }
            String sdStatus = Environment.getExternalStorageState();
            // The photo is only copied and shown when external storage is mounted; otherwise a
            // toast asks the user to check the card.
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                showToast("请检查SD卡是否可用！");
            } else {
                //保存拍摄图片在sd中，文件名以时间命名
                fileName = "/sdcard/aldemex/image/";
                // The name is a timestamp to the second, so two captures within the same second
                // map to the same file.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                fileName += sdf.format(new Date());
                fileName += ".jpg";
                // A byte-for-byte copy of the picked image into fileName in 1 KB chunks. I/O
                // errors are printed and the flow goes on to decode and display.
                try {
                    FileInputStream in = new FileInputStream(filePath);
                    FileOutputStream out = new FileOutputStream(fileName);
                    byte[] buffer = new byte[1024];
                    int count;
                    try {
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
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

                //压缩图片
                BitmapFactory.Options optionNew = new BitmapFactory.Options();
                // A bounds-only decode reads the height without loading pixels. The sample size is
                // the height divided by 400, rounded down with a minimum of 1: a 3000 px tall
                // image gives 7 and a 300 px one gives 1.
                optionNew.inJustDecodeBounds = true;
                bm = BitmapFactory.decodeFile(filePath, optionNew);
                optionNew.inJustDecodeBounds = false;
                int be = (int) (optionNew.outHeight / 400f);
                if (be <= 0)
                    be = 1;
                optionNew.inSampleSize = be;
                bm = BitmapFactory.decodeFile(filePath, optionNew);

                // The scaled bitmap goes to the temp PNG. The thumbnail below is decoded from
                // fileName, not from this file.
                File myCaptureFile = new File(fileTempName);
                try {
                    saveMyBitmap(myCaptureFile, bm);

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                //如果有旧照片，则删除旧照片
                if (!oldFileName.isEmpty()) {
                    File file = new File(oldFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                //--根据传入的文件名来缩放显示图片
                showPicThumb(fileName);
            }

        }
    }

    /**
     * 根据传入的文件名来缩小、显示图片
     *
     * @param fileName
     */
    private void showPicThumb(String fileName) {
        //--压缩图片
        Bitmap bm;
        // Same two-pass decode as the capture path, but aimed at about 200 px tall: an 1000 px
        // image is sampled by 5, and anything under 200 px by 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bm = BitmapFactory.decodeFile(fileName, options);
        options.inJustDecodeBounds = false;
        int be = (int) (options.outHeight / 200f);
        if (be <= 0)
            be = 1;
        options.inSampleSize = be;
        bm = BitmapFactory.decodeFile(fileName, options);

        // The camera icon and the picture share a spot, so showing one hides the other.
        imageViewCamera.setVisibility(View.GONE);
        imageViewPic.setImageBitmap(bm);
        imageViewPic.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mTextViewProject = (TextView) findViewById(R.id.tvProjectName);
        mTextViewAddr = (TextView) findViewById(R.id.tvAddrName);
        mTextViewMachine = (TextView) findViewById(R.id.tvMachineName);
        spinnerFaultType = (Spinner) findViewById(R.id.spinnerFault);
        imageViewCamera = (ImageView) findViewById(R.id.imageViewCamera);
        imageViewPic = (ImageView) findViewById(R.id.imageViewPic);

        editTextDesc = (EditText) findViewById(R.id.eba_fault_des);
        relatively = (RelativeLayout) findViewById(R.id.relativeLy);
        mRelativelySave = (RelativeLayout) findViewById(R.id.faultsave);
        mRelativelySubmit = (RelativeLayout) findViewById(R.id.faultSubmit);
        mRelativelyDel = (RelativeLayout) findViewById(R.id.faultDel);
        linearlayout_upload = (LinearLayout) findViewById(R.id.linearlayout_upload);
        uploadphoto = (ProgressBar) findViewById(R.id.uploadphoto);
        uploadphototext = (TextView) findViewById(R.id.uploadphototext);
        buttonUp = (Button) findViewById(R.id.title_functionBtn);
        buttonDel = (Button) findViewById(R.id.deletePhoto);
        buttonRemake = (Button) findViewById(R.id.reTakePhoto);
        buttonCancle = (Button) findViewById(R.id.takeCancle);

        buttonUp.setOnClickListener(lis);
        buttonDel.setOnClickListener(lis);
        buttonRemake.setOnClickListener(lis);
        buttonCancle.setOnClickListener(lis);
        imageViewCamera.setOnClickListener(lis);
        imageViewPic.setOnClickListener(lis);
        mRelativelySave.setOnClickListener(lis);
        mRelativelySubmit.setOnClickListener(lis);
        mRelativelyDel.setOnClickListener(lis);
        // Returning true consumes every touch, so while the photo overlay is visible the views
        // beneath it cannot be tapped.
        relatively.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        UserDefinedDao faultUser = new UserDefinedDao();
        // Looks up fault types by a fixed parent id. The returned map holds the names under
        // "NameStr" and the ids under "keyStr".
        faultResult = faultUser.findFaultTypeByPid("6eca12f1-4f93-4d82-b47a-762e223de04b");

        if (faultResult != null) {
            if (nameArray != null || keyArray != null) {
                nameArray.clear();
                keyArray.clear();
            }
            nameArray = faultResult.get("NameStr");
            keyArray = faultResult.get("keyStr");
        }

        // Edit mode reads capitalized extra keys, while a new report reads only "logicEquipID" in
        // lower camel case.
        if (comeFromFlag.equals("faultOrder")) {
            _id = intent.getStringExtra("id");
            logicEquipID = intent.getStringExtra("LogicEquipID");
            faultTypeID = intent.getStringExtra("FaultTypeID");
            noRepairPhoto = intent.getStringExtra("NoRepairPhoto");
            faultDesc = intent.getStringExtra("FaultDesc");
            createUserID = intent.getStringExtra("CreateUserID");

            editTextDesc.setText(faultDesc);

            // Restoring the stored photo path into fileName lets retake, delete and submit work on
            // it as on a fresh capture. noRepairPhoto must not be null here.
            fileName = noRepairPhoto;
            if (!noRepairPhoto.equals("")) {
                showPicThumb(noRepairPhoto);
            }
        } else {
            mRelativelyDel.setVisibility(View.INVISIBLE);
            logicEquipID = intent.getStringExtra("logicEquipID");

        }

        DeviceInformationDao deviceInformationDao = new DeviceInformationDao();
        // The device row is read by position: index 0 is the project, 1 the machine and 3 the
        // address.
        result = deviceInformationDao.getDeviceInformationFromID(logicEquipID);
        if (null != result && !result.isEmpty()) {
            mTextViewProject.setText(result.get(0));
            mTextViewAddr.setText(result.get(3));
            mTextViewMachine.setText(result.get(1));
        }


        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nameArray);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFaultType.setAdapter(mAdapter);

        // When editing, the spinner is moved to the stored type by finding its id in keyArray.
        if (comeFromFlag.equals("faultOrder"))
            spinnerFaultType.setSelection(keyArray.indexOf(faultTypeID), true);

        AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener();
        spinnerFaultType.setOnItemSelectedListener(spinnerListener);

    }

    public class myOnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
                                   View v, int pos, long row) {
            // Maps the chosen position back to the id at the same index.
            faultTypeID = keyArray.get(pos);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * 调用接口
     */
    private void visitCustom(final String MsgCode) {


        // Builds the server path from the local file name, so "/sdcard/aldemex/image/x.jpg"
        // becomes "/image/x.jpg", matching the "image/" name that updatePic uploads.
        if (fileName.isEmpty()) {
            noRepairPhoto = "";
        } else {
            noRepairPhoto = "/image/" + fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
            // The order is only sent after the photo upload reports success. On failure the button
            // is re-enabled, the overlay is hidden and the method returns.
            if (!updatePic()) {

                mhandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mRelativelySubmit.setEnabled(true);
                        linearlayout_upload.setVisibility(View.GONE);
                    }
                });
                showToast("故障报单图片上传失败，请重试！");
                return;
            }
        }

        // Shows the progress overlay and swallows its touches while the order is being sent.
        mhandler.post(new Runnable() {
            @Override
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

        faultDesc = editTextDesc.getText().toString();
        createUserID = EbaApplication.getInstance().getMuserID();

        // The JSON body of the order request; key names are the ones the service receives.
        Map<String, Object> mapJsonData = new HashMap<String, Object>();
        mapJsonData.put("LogicEquipID", logicEquipID);
        mapJsonData.put("FaultTypeID", faultTypeID);
        mapJsonData.put("NoRepairPhoto", noRepairPhoto);
        mapJsonData.put("FaultDesc", faultDesc);
        mapJsonData.put("CreateUserID", createUserID);
        String JsonData = JSON.toJSONString(mapJsonData);

        // The message id and time are fixed values set on every request.
        CustomAction action = new CustomAction("Custom", this);
        action.setTokenID(EbaApplication.getInstance().getMtokenID());
        action.setJsonData(JsonData);
        action.setLanguage("zh-CN");
        action.setMsgCode(MsgCode);
        action.setMsgID("43c3a36d106b456787b0b1f50fa7ed66");
        action.setMsgTime("0001-01-01T00:00:00");
        action.setActionListener(new SoapAction.ActionListener<CustomResult>() {
            @Override
            public void onSucceed(CustomResult result) {
                // An ErrorCode of "0" means accepted; anything else re-enables submit and shows
                // the server's ErrorMessage.
                if (result.ErrorCode.equals("0")) {
                    showToast("故障报单提交成功！");
                    // A saved order is removed only once the server has taken it.
                    if (comeFromFlag.equals("faultOrder"))
                        delete();
                    finish();
                    Intent intent = new Intent(EBAFaultEntryActivity.this, EBAFaultOrderActivity.class);
                    startActivity(intent);
                } else {
                    mRelativelySubmit.setEnabled(true);
                    linearlayout_upload.setVisibility(View.GONE);
                    showToast(result.ErrorMessage);
                }
            }

            @Override
            public void onError(int resultCode) {
                // UI resets are posted to the handler because this callback may not be on the UI
                // thread.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRelativelySubmit.setEnabled(true);
                        linearlayout_upload.setVisibility(View.GONE);
                    }
                });
                showToast("调用故障报单接口失败！");
            }
        });
        ProtocolManager.getProtocolManager().submitAction(action);
    }

    //图片上传

    public boolean updatePic() {
        // Shows the progress overlay first. The early returns below leave it visible, and
        // visitCustom hides it on failure.
        mhandler.post(new Runnable() {
            @Override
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
        if (null == fileName) {
            return false;
        }
        File PicFile = new File(fileName);
        if (!PicFile.exists()) {
            return false;
        }

        // If opening fails the stream stays null; the later read then throws inside the catch-all,
        // which turns it into false.
        FileInputStream fiss = null;
        try {
            fiss = new FileInputStream(PicFile);
        } catch (IOException e1) {

        }

        String strFileName = "image/" + PicFile.getName();

        // The server host and port come from the "serverip" and "serverport" preferences and fill
        // the placeholder of the configured upload URL template.
        String ip = mSettings.getString("serverip", "");
        String port = mSettings.getString("serverport", "");

        String config = ip + ":" + port;
        String uploadUrl = String.format(DataCach.getDataCath().getConfigParam("pic.uploadurd.pre"), config);
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Auth is the Base64 of the timestamp plus "Upload", and Tickid is the same timestamp.
        // Base64.DEFAULT ends with a newline, which the URL encoding below turns into %0A.
        String base64date = Base64.encodeToString((date + "Upload").getBytes(), Base64.DEFAULT);
        String strFileNameurl = "";
        String dateurl = "";
        String base64dateurl = "";
        String pathurl = "";
        try {
            strFileNameurl = URLEncoder.encode(strFileName, "utf-8");
            dateurl = URLEncoder.encode(date, "utf-8");
            base64dateurl = URLEncoder.encode(base64date, "utf-8");
            pathurl = URLEncoder.encode("Upload", "utf-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Query parameters carry the encoded file name, a fixed "Upload" path and the two
        // timestamp-based values.
        uploadUrl = uploadUrl + "?fileName=" + strFileNameurl + "&filePath=" + pathurl + "&Auth=" + base64dateurl + "&Tickid=" + dateurl;
        String end = "\r\n";
        String twoHyphend = "--";
        String bounddary = "---------------------8d121f7e077a60f";
        String result = null;

        try {
            URL url = new URL(uploadUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            // The multipart body is a boundary line, the part headers with a blank line, the raw
            // file bytes, and then the closing boundary followed by "--".
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + bounddary);
            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
            // The name is URL-encoded again for the part header, so "image/x.jpg" appears as
            // "image%2Fx.jpg".
            strFileName = URLEncoder.encode(strFileName, "utf-8");
            dos.writeBytes(twoHyphend + bounddary + end);
            dos.writeBytes("Content-Disposition:form-data;name=\"upfiles\"; filename=\"" + strFileName + "\"" + end
                    + "Content-Type: image/jpeg" + end
                    + end);

            int count = 0;
            byte[] buffer = new byte[1024];
            while ((count = fiss.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            fiss.close();
            dos.writeBytes(end + twoHyphend + bounddary + twoHyphend);
            dos.flush();
            // Reading the status sends the request. For an error status getInputStream throws,
            // which the catch-all reports as false.
            httpURLConnection.getResponseCode();
            InputStream is = httpURLConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader bdreader = new BufferedReader(isr);
            // Only the first response line is read; the upload counts as successful only if it is
            // "OK", ignoring case.
            result = bdreader.readLine();
            dos.close();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                linearlayout_upload.setVisibility(View.GONE);
            }
        });

        if (null != result && result.equalsIgnoreCase("OK")) {
            showToast("图片上传成功！");
            return true;
        } else {
            showToast("图片上传失败,请稍后继续！");
            return false;
        }
    }

    /**
     * Persists the current form so it can be reopened from the order list and submitted later.
     */
    private boolean faultSave() {
        faultDesc = editTextDesc.getText().toString();
        createUserID = EbaApplication.getInstance().getMuserID();
        boolean saveOK;
        FaultEntryDao faultEntryDao = new FaultEntryDao();
        // Argument order is fixed: id, equipment, fault type, local photo path, description, user.
        // A null _id comes from a new report.
        saveOK = faultEntryDao.insertOrUpdate(new Object[]{_id, logicEquipID, faultTypeID, fileName, faultDesc, createUserID});
        if (saveOK) {
            showToast("数据保存成功！");
            return true;
        } else {
            showToast("保存失败!");
            return false;
        }
    }

    /**
     * Confirming saves locally but stays on this screen; cancelling just closes the dialog.
     */
    protected void showNetDialog() {
        new AlertDialog.Builder(EBAFaultEntryActivity.this).setTitle(
                "提示").setMessage("网络连接有问题，是否保存？").setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        faultSave();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();
    }

    /**
     * Removes the saved row for _id. It is called after a successful submit of a saved order and
     * from the delete dialog.
     */
    private void delete() {
        FaultEntryDao faultEntryDao = new FaultEntryDao();
        faultEntryDao.delete(_id);
    }

    @Override
    public void hideTitleBtn() {
    }

    /**
     * 弹出删除对话框
     */
    private void showDelDialog() {
        // Confirming deletes the saved order and returns to the order list; the null negative
        // listener only dismisses the dialog.
        new AlertDialog.Builder(EBAFaultEntryActivity.this)
                .setTitle(R.string.warning)
                .setMessage(getString(R.string.delete))
                .setPositiveButton(R.string.del_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                delete();
                                finish();
                                Intent intent = new Intent(EBAFaultEntryActivity.this, EBAFaultOrderActivity.class);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.del_cancle, null).show();
    }

    /**
     * Writes the bitmap as PNG; the quality value 100 has no effect on PNG, which is lossless. If
     * the file cannot be opened the method returns without writing.
     */
    public void saveMyBitmap(File f, Bitmap bitmap) throws IOException {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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
