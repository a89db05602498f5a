/*
 * Wraps registration with the Tencent XG push service for the application. The constructor turns
 * on the library's debug mode. Register starts an asynchronous registration whose success callback
 * stores the device token on the EbaApplication singleton, and UnRegister asks the service to drop
 * the device.
 */
package com.aldemex.eba.XG_MsgPush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qq.xgdemo.common.XGNotificationService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.aldemex.eba.application.EbaApplication;

public class XG_MsgPushMgr
{
    private static String LOGTAG = XG_MsgPushMgr.class.getCanonicalName();
    Message m = null;
    private EbaApplication m_app = null;
    private XGNotificationService notificationService = null;
    
    public XG_MsgPushMgr(EbaApplication app){
        m_app = app;
        XGPushConfig.enableDebug(m_app.getApplicationContext(), true);
    }
    
    public Boolean Register()
    {
        // ret is never changed, so Register returns false whatever the outcome; the token only
        // becomes known later, inside the callback.
        Boolean ret = false;
        
        Context context = m_app.getApplicationContext();
        // 注册接口
        XGPushManager.registerPush(context,
                new XGIOperateCallback()
                {
                    @Override
                    public void onSuccess(Object data, int flag)
                    {
                        Log.w(LOGTAG, "+++ 注册信鸽成功" + ". token:" + data);
                        EbaApplication.getInstance().setXG_DeviceToke(data.toString());
                    }
                    @Override
                    public void onFail(Object data, int errCode, String msg)
                    {
                        // Failure is only logged; no token is stored.
                        Log.w(LOGTAG, "+++ 注册信鸽失败" + ". token:" + data + ", errCode:" + errCode
                        + ",msg:" + msg);
                    }
                });

        return ret;
    }
    
    public void UnRegister()
    {
        Context context = m_app.getApplicationContext();
        XGPushManager.unregisterPush(context);
    }
    
    private static class HandlerExtension extends Handler
    {
        private EbaApplication m_App;
        HandlerExtension(EbaApplication app)
        {
            m_App = app;
        }
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg != null)
            {
                Log.w(LOGTAG, msg.obj.toString());
                // The token is re-read from XGPushConfig rather than taken from the message, whose
                // payload is only logged.
                EbaApplication.getInstance().setXG_DeviceToke(XGPushConfig.getToken(m_App));
            }
        }
    }
}
