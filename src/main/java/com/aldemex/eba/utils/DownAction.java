/*
 * Holds the parameters of one download job and relays its results to listeners. DownThreadManager
 * reads the URL, target file, package info, type and city from it on a worker thread. It then
 * calls updataText for progress and onFinish or onError at the end. Completion and error are
 * posted to the application's shared handler, while progress goes as a message to this object's
 * own handler.
 */
package com.aldemex.eba.utils;

import android.os.Handler;
import android.os.Message;

import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.application.EbaApplication;

import java.util.concurrent.Future;

public class DownAction<T>
{
	private String downUrl;
	private String newFilename;
	private OfflinePackageModel.PackageInfor packageinfo;
	private String type;
	private String cityname;
	private OfflinePackageModel offlinemodel;
	/**
	 * Set by DownThreadManager.submitAction to the Future of the submitted task.
	 */
	private Future<?> future;
	private DownActionListener<T> listener;
	private ActionUpdataListener<T> updatalistener;
	public DownAction()
	{

	}
	public DownAction(OfflinePackageModel offlinemodel)
	{
		this.offlinemodel = offlinemodel;
	}
	
	public void setActionListener(DownActionListener<T> listener)
	{
		this.listener = listener;
	}
	
	public void setUpdataActionListener(ActionUpdataListener<T> listener)
	{
		this.updatalistener = listener;
	}
	
	public void  setFuture(Future<?> future)
	{
		this.future = future;
	}
	
	/**
	 * Does nothing without a DownActionListener; the ActionUpdataListener's onError is not called
	 * from this method.
	 */
	public void onError()
	{
		if(listener != null)
		{
			EbaApplication.getInstance();
		 	EbaApplication.mHandler.post(new Runnable() {
				public void run() {
					listener.onError();
				}
			});
		}
	}
	
	/**
	 * Exceptions from posting are swallowed, so a failed post produces no callback.
	 */
	public void onFinish(final String filepath,final String packagetype)
	{
		try
		{
			if(listener != null)
			{
				EbaApplication.getInstance();
				EbaApplication.mHandler.post(new Runnable() {
					public void run() {
						listener.onSucceed(filepath,packagetype);
					}
				});
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Progress is sent with what=1 and the percent in arg1, so onUpdata runs on the thread whose
	 * looper mhandler is bound to rather than the download thread.
	 */
	public void updataText(int value)
	{
		try
		{
			if(updatalistener != null)
			{
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = value;
				mhandler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the DownAction; that thread needs one.
	 */
	public Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 1:
					int value = msg.arg1;
					updatalistener.onUpdata(value);
					break;
				default:
					break;
			}
		}
	};
	
    public  interface DownActionListener<T>
    {
    	
    	public void onSucceed(String filepath,String packagetype);
    	
    	public void onError();
    }
    
    public  interface ActionUpdataListener<T>
    {

    	
    	public void onUpdata(int value);
    	
    	public void onError();
    }
	public String getDownUrl() {
		return downUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public String getNewFilename() {
		return newFilename;
	}
	public void setNewFilename(String newFilename) {
		this.newFilename = newFilename;
	}
	public OfflinePackageModel.PackageInfor getPackageinfo() {
		return packageinfo;
	}
	public void setPackageinfo(OfflinePackageModel.PackageInfor packageinfo) {
		this.packageinfo = packageinfo;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
