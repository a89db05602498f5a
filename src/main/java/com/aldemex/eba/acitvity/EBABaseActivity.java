/*
 * Base activity that gives every screen a shared title bar, a back button that finishes it, a
 * reusable toast and XG push lifecycle reporting. onCreate installs the base layout and then calls
 * initTitleView and hideTitleBtn. A subclass adds its own layout afterwards with setContentViewAt,
 * which can hide the title bar and register the activity with ScreenManager. onDestroy removes the
 * activity from ScreenManager again.
 */
package com.aldemex.eba.acitvity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.aldemex.eba.R;
import com.aldemex.eba.utils.ScreenManager;

public abstract class EBABaseActivity extends FragmentActivity{
	
    private LinearLayout baseLinear;
    private TextView title;
    private Toast toast;
    public abstract void initTitleView();
    public abstract  void hideTitleBtn();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eba_layout_base);
        // One toast is kept and only its text is replaced, so quick successive calls update the
        // message on screen instead of queueing new toasts.
        toast =  Toast.makeText(this, "", Toast.LENGTH_SHORT);
        Button backBtn = (Button)findViewById(R.id.title_backBtn);
        title = (TextView)findViewById(R.id.title_text);
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        baseLinear = (LinearLayout)findViewById(R.id.baseLinear);
        // The hooks run inside super.onCreate, before a subclass calls setContentViewAt, so they
        // can reach the title bar views but not the subclass layout.
        initTitleView();
        hideTitleBtn();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Popped whether or not setContentViewAt pushed this activity.
        ScreenManager.getScreenManager().popActivity(this);
    }
   
    public void setContentViewAt(int layoutResID,boolean isGone,boolean bIsPushActivity)
    {
    	if ( bIsPushActivity)
    	{
    		ScreenManager.getScreenManager().pushActivity(this);
    	}
        LinearLayout lineparent = (LinearLayout)findViewById(R.id.baseLinear);
        // Inflated without a parent, then added to baseLinear with match-parent width and height.
        View CurView  = getLayoutInflater().inflate(layoutResID, null);
        LinearLayout.LayoutParams lineparam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        if (isGone)
        {
            RelativeLayout title = (RelativeLayout)findViewById(R.id.title_bar);
            title.setVisibility(View.GONE);
        }
        lineparent.addView(CurView,lineparam);  
    }
    
    protected View findInCommonTitle(int id)
    {
        return   findViewById(id);
    }
    
    public void setTitle(String str)
    {
        title.setText(str);
    }
    
    public void showToast(String message)
    {
       toast.setText(message);
       toast.show();
    }
    
    public void showToast(int resId)
    {
        toast.setText(resId);
        toast.show();
    }
  
    public void setBackTouming()
    {
        baseLinear.setBackgroundColor(getResources().getColor(R.color.touming));
    }
    
  
    @Override
    protected void onResume()
    {
        super.onResume();
        XGPushManager.onActivityStarted(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }
}
