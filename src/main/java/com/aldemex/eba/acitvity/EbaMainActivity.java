/*
 * Home screen that shows six feature tiles in a grid and opens a feature screen when one is
 * tapped. onCreate loads the layout, binds the tiles in initView, then sizes them in AdjustUI. It
 * also registers a receiver that shows or hides a red new-order dot, runs a version check on the
 * application's thread pool and starts the offline package download. onResume starts EbaService
 * each time the screen comes to the front, and onDestroy stops it and unregisters the receiver.
 * The back key, the home key and onBackPressed all go to ScreenManager's Home instead of closing
 * the screen, while logout and exit are offered both in the title bar and in the options menu.
 */
package com.aldemex.eba.acitvity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.eba.CheckOrder.EbaWorkorderCheckActivity;
import com.aldemex.eba.KnowedgeCenter.DownPackageInBG;
import com.aldemex.eba.KnowedgeCenter.EbaDeviceActivity;
import com.aldemex.eba.MyWorkOrder.MyWorkorderActivity;
import com.aldemex.eba.PersonalCenter.Web;
import com.aldemex.eba.R;
import com.aldemex.eba.ReportFault.EBAFaultOrderActivity;
import com.aldemex.eba.SignInOut.CaptureActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.broadcast.MainBroadcast;
import com.aldemex.eba.service.EbaService;
import com.aldemex.eba.utils.CheckVersion;
import com.aldemex.eba.utils.ScreenManager;
import com.aldemex.eba.utils.ShowNotification;

public class EbaMainActivity extends EBABaseActivity
{
    private static final String TAG = EbaMainActivity.class
            .getCanonicalName();
    /**
     * The tile fields are set in initView, then read by AdjustUI and compared by id in the click
     * listener.
     */
    private RelativeLayout m_Layout_MyWorkOrder;
    private RelativeLayout m_Layout_ReportOrder;
    private RelativeLayout m_Layout_CheckOrder;
    private RelativeLayout m_Layout_PersonCenter;
    private RelativeLayout m_Layout_EquipmentArchives;
    private RelativeLayout m_Layout_CheckInOut;
    /**
     * Red dot on the work-order tile: the receiver shows or hides it, and tapping my work orders
     * hides it.
     */
    private ImageView red;

    /**
     * Gap in pixels used by AdjustUI, both in the column width formula and as tile margins.
     */
    private final int m_btnSpace = 5;
    /**
     * ITEM1 is the menu id for logout and ITEM2 the id for exit; they are added in
     * onCreateOptionsMenu and dispatched in both item-selected handlers.
     */
    private static final int ITEM1 = Menu.FIRST;
    private static final int ITEM2 = Menu.FIRST + 1;
    private static final int ITEM3 = Menu.FIRST + 2;
    private static final int ITEM4 = Menu.FIRST + 3;
    private static final int ITEM5 = Menu.FIRST + 4;
    private static final int ITEM6 = Menu.FIRST + 5;
    private static final int ITEM7 = Menu.FIRST + 6;
    
    /**
     * The Handler is built with the activity, so it is bound to the thread that constructs it; it
     * is handed to the background version check.
     */
    private Handler mhandler = new Handler();
	
    /**
     * 注册用户有新的工单，接收到广播后显示红点
     * 
     */
	private MainBroadcast receiver = new MainBroadcast()
	{
		@Override
        public void onReceive(Context context, Intent intent)
        {
            super.onReceive(context, intent);
            // A broadcast without the "new" extra, or with no extras at all, counts as new, so the
            // red dot is shown.
            boolean hasnew = intent.getBooleanExtra("new", true);
            if(hasnew)
            {
            	red.setVisibility(View.VISIBLE);
            }
            if(!hasnew)
            {
            	red.setVisibility(View.GONE);
            }
        }
	};

    private Intent serviceIntent = null;
	
    @Override
    protected void onResume()
    {
        super.onResume();
        // A new intent is made on every resume, and the service is started again each time;
        // onDestroy stops the service with the intent from the last resume.
        serviceIntent = new Intent(this, EbaService.class);
        startService(serviceIntent);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopService(serviceIntent);
        unregisterReceiver(receiver);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        setContentViewAt(R.layout.ebamain_new,false,true);
        // initView must run before AdjustUI, because AdjustUI reads the tile fields and would hit
        // null layouts otherwise.
        initView();
        AdjustUI();
        
        // Senders must use exactly this action string for the red dot to change.
        IntentFilter filter = new IntentFilter("com.aldemex.eba.mainreceiver");    
        registerReceiver(receiver, filter);
        
        // The version check runs on the application's thread pool, off the UI thread, and gets
        // this activity and mhandler.
        EbaApplication.getInstance().getThreadPool().execute(new Runnable()
        {
            public void run()
            {
            	CheckVersion.checkVersion(false, EbaMainActivity.this, mhandler);
            }
        });
        // The offline package download is started every time this screen is created.
        DownPackageInBG mDownPackage = new DownPackageInBG(this);
        mDownPackage.downOfflinePackage();
    }

    /**
     * Hides the back button and turns the function button into a logout button, routed through the
     * same listener as the tiles. The title is a fixed prefix followed by the current authority
     * name.
     */
    public void initTitleView()
    {
    	findInCommonTitle(R.id.title_backBtn_row).setVisibility(View.INVISIBLE);
    	findInCommonTitle(R.id.title_function_row).setVisibility(View.VISIBLE);
    	Button btn_Logout = (Button)findInCommonTitle(R.id.title_functionBtn);
        btn_Logout.setText("注销");
        btn_Logout.setOnClickListener(lis);
        TextView titleTxt = (TextView) findInCommonTitle(R.id.title_text);
        String showtext = "万科EBA——"+EbaApplication.getInstance().getAuthorityName();
        titleTxt.setText(showtext);
    }

    public void initView()
    {
    	m_Layout_CheckInOut = (RelativeLayout)findViewById(R.id.out_in);
    	m_Layout_CheckInOut.setOnClickListener(lis);
        
        m_Layout_MyWorkOrder = (RelativeLayout)findViewById(R.id.my_work_order);
        m_Layout_MyWorkOrder.setOnClickListener(lis);
        
        m_Layout_EquipmentArchives = (RelativeLayout)findViewById(R.id.equipment_archives);
        m_Layout_EquipmentArchives.setOnClickListener(lis);
        
        m_Layout_ReportOrder = (RelativeLayout)findViewById(R.id.fault_entry);
        m_Layout_ReportOrder.setOnClickListener(lis);
        
        m_Layout_CheckOrder = (RelativeLayout)findViewById(R.id.check_work_order);
        m_Layout_CheckOrder.setOnClickListener(lis);
        
        m_Layout_PersonCenter = (RelativeLayout)findViewById(R.id.performance_report);
        m_Layout_PersonCenter.setOnClickListener(lis);
        
        red = (ImageView)findViewById(R.id.notify_red);
        
    }
	/**
	 * Empty override, so nothing is hidden here.
	 */
	public void hideTitleBtn() {
	}

	/**
	 * One listener serves all six tiles and the title logout button, and picks the action by the
	 * clicked view's id.
	 */
	private View.OnClickListener lis = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.fault_entry:
                    Intent intent = new Intent(EbaMainActivity.this,
                            EBAFaultOrderActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_work_order:
                	// Opening my work orders counts as seeing the new orders, so the red dot is
                	// hidden before the screen starts.
                	red.setVisibility(View.GONE);
                    intent = new Intent(EbaMainActivity.this,
                            MyWorkorderActivity.class);
                    startActivity(intent);
                    //进入我的工单后，把通知清除
                    ShowNotification show = new ShowNotification(
                    		EbaMainActivity.this);
                    show.clearTheNotify();
                    break;
                case R.id.check_work_order:
                    intent = new Intent(EbaMainActivity.this,
                            EbaWorkorderCheckActivity.class);
                    startActivity(intent);
                    break;
                case R.id.equipment_archives:
                    intent = new Intent(EbaMainActivity.this,
                            EbaDeviceActivity.class);
                    startActivity(intent);
                    break;
                case R.id.performance_report:
                    intent = new Intent(EbaMainActivity.this,
                            Web.class);
                    startActivity(intent);
                    break;
                case R.id.out_in:
                	//进入扫描界面
                	intent = new Intent(EbaMainActivity.this,CaptureActivity.class);
                	// The extra "whereFrom" = "outIn" tells CaptureActivity it was opened from the
                	// check in/out tile.
                	intent.putExtra("whereFrom", "outIn");
                	startActivity(intent);
                	break;
                case R.id.title_functionBtn:
                {
                    Logout();
                    break;
                }
            }
        }
    };
    
    /**
     * Back and home do not use the default handling; they go to ScreenManager's Home and isHandled
     * stays false. Every other key goes to the base class, and its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isHandled = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                ScreenManager.getScreenManager().Home(
                        EbaMainActivity.this);
                break;
            default:
                isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /**
     * Same as the back key in onKeyDown: it goes Home instead of finishing this activity.
     */
    @Override
    public void onBackPressed()
    {
        Log.e(TAG, "onBackPressed ");
        ScreenManager.getScreenManager().Home(
                EbaMainActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Both items go in group 0 with order 0, and are shown in the action bar when there is
        // room.
        MenuItem mun_logout = menu.add(0, ITEM1, 0, "注销");
        MenuItem mun_exitApp = menu.add(0, ITEM2, 0, "退出");
        mun_logout.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mun_exitApp.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    /**
     * Same dispatch as onOptionsItemSelected. It returns true for every item, including ids it
     * does not handle.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case ITEM1:
            {
                Logout();
                break;
            }
            case ITEM2:
                ExitApp();
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case ITEM1:
                Logout();
                break;
            case ITEM2:
                ExitApp();
            default:
                break;
        }

        return true;
    }

    /**
     * Unregisters through the application's getXGMgr() manager, opens the login screen, and then
     * removes this activity through ScreenManager.
     */
    public void Logout()
    {
        EbaApplication.getInstance().getXGMgr().UnRegister();
       
        Intent intent = new Intent(EbaMainActivity.this,
                EbaLoginActivity.class);
        startActivity(intent);
        ScreenManager.getScreenManager().popActivity(
                EbaMainActivity.this);
    }

    public void ExitApp()
    {
        ScreenManager.getScreenManager().exitProgrames(
                EbaMainActivity.this);
    }
    /**
     * Splits the screen width into three equal columns with four gaps. Each tile's height is 8/7
     * of its width. Example: for a 1080 px width, (1080 - 20) / 3 = 353, and 353 * 8 / 7 = 403
     * after integer truncation. Margins differ by tile: report and check get all four, my work
     * orders only top and bottom, equipment and check in/out left, right and bottom, and personal
     * center only bottom. Each cast needs the tile's parent to be a support GridLayout.
     */
    private void AdjustUI()
    {
    	WindowManager wm = this.getWindowManager();  
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int itemWidth = (screenWidth - 4*m_btnSpace)/3;
        // The multiplication comes before the division, so less is lost to integer truncation.
        int btn_height = itemWidth * 8/7;
        GridLayout.LayoutParams lp = (GridLayout.LayoutParams) m_Layout_ReportOrder.getLayoutParams();
        lp.width = itemWidth;
        lp.height = btn_height;
        lp.rightMargin = m_btnSpace;
        lp.topMargin = m_btnSpace;
        lp.bottomMargin = m_btnSpace;
        lp.leftMargin = m_btnSpace;
        m_Layout_ReportOrder.setLayoutParams(lp);
        
        GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) m_Layout_MyWorkOrder.getLayoutParams();
        lp1.width = itemWidth;
        lp1.height = btn_height;
        lp1.topMargin = m_btnSpace;
        lp1.bottomMargin = m_btnSpace;
        m_Layout_MyWorkOrder.setLayoutParams(lp1);
        
        GridLayout.LayoutParams lp2 = (GridLayout.LayoutParams) m_Layout_CheckOrder.getLayoutParams();
        lp2.width = itemWidth;
        lp2.height = btn_height;
        lp2.rightMargin = m_btnSpace;
        lp2.topMargin = m_btnSpace;
        lp2.bottomMargin = m_btnSpace;
        lp2.leftMargin = m_btnSpace;
        m_Layout_CheckOrder.setLayoutParams(lp2);
        
        GridLayout.LayoutParams lp3 = (GridLayout.LayoutParams) m_Layout_EquipmentArchives.getLayoutParams();
        lp3.width = itemWidth;
        lp3.height = btn_height;
        lp3.rightMargin = m_btnSpace;
        lp3.bottomMargin = m_btnSpace;
        lp3.leftMargin = m_btnSpace;
        m_Layout_EquipmentArchives.setLayoutParams(lp3);
        
        GridLayout.LayoutParams lp4 = (GridLayout.LayoutParams) m_Layout_PersonCenter.getLayoutParams();
        lp4.width = itemWidth;
        lp4.height = btn_height;
        lp4.bottomMargin = m_btnSpace;
        m_Layout_PersonCenter.setLayoutParams(lp4);
        
        GridLayout.LayoutParams lp5 = (GridLayout.LayoutParams) m_Layout_CheckInOut.getLayoutParams();
        lp5.width = itemWidth;
        lp5.height = btn_height;
        lp5.rightMargin = m_btnSpace;
        lp5.bottomMargin = m_btnSpace;
        lp5.leftMargin = m_btnSpace;
        m_Layout_CheckInOut.setLayoutParams(lp5);
    }
    
    @SuppressWarnings("unused")
	private String getPhoneNumber() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		return mTelephonyMgr.getLine1Number();
	}
}
