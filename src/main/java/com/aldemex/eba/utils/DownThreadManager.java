/*
 * Runs file downloads on a cached thread pool and builds the URL and target path for an offline
 * package. getPathmap supplies the downUrl and newFilename values a DownAction needs, and
 * submitAction hands that action to the pool. An ActionTask then streams the response to disk,
 * reporting percent progress and saving byte counts to the database after each chunk. It finishes
 * by calling onFinish or onError on the action.
 */
package com.aldemex.eba.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.Thread.ThreadManager;
import com.aldemex.eba.application.EbaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载线程管理类
 *
 */
public class DownThreadManager 
{
	private static DownThreadManager instance ; //单例实例
	private ThreadPoolExecutor threadPool; //线程池
	
	/**
	 * A cached pool creates threads as needed, so several submitted downloads run at the same
	 * time.
	 */
	public DownThreadManager()
	{
		threadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool();
	}
	
	/**
	 * Creates the shared instance on first call and returns it afterwards.
	 */
	public  static DownThreadManager getDownThreadManager()
	{
		if (instance == null)
		{
			instance = new DownThreadManager();
		}
		return instance;
	}
	
	/**
	 * Returns false for a null action or when submit throws; the Future is stored on the action.
	 */
	public boolean submitAction(DownAction<?> action)
	{
		boolean isSuccess =false;
		try
		{
			if (action != null)
			{
			    Future<?> future = threadPool.submit(new ActionTask(action));
				action.setFuture(future);	
				isSuccess =true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	
	private class ActionTask implements Runnable
	{
		private DownAction<?> action;
				
		public ActionTask(DownAction<?> action)
		{
			this.action = action;
		}
		
		@Override
		public void run()
		{
		   String downUrl = action.getDownUrl();
		   String newFilename = action.getNewFilename();
		   OfflinePackageModel.PackageInfor packageinfo = action.getPackageinfo();
		   String packagetype = packageinfo.getFileType();
		   String cityname = action.getCityname();
		   try
		   {
			   URL url = new URL(downUrl);
			   URLConnection con = url.openConnection();
			   int downlenth = 0;
			   int lenth = con.getContentLength();
			   InputStream is = con.getInputStream();
			   byte[] bs = new byte[1024];
			   int len;
			   // In resume mode the file is opened at its current end and the byte counter starts
			   // from the existing size; any other type overwrites the file from the start. A null
			   // type throws and ends in onError.
			   if(action.getType().equalsIgnoreCase("resume"))
			   {
				   File file = new File(newFilename);
				   int filesize = (int)file.length();
				   RandomAccessFile os = new RandomAccessFile(file, "rw");
				   os.seek(filesize);
				   downlenth = filesize;
				   int values;
				   while ((len = is.read(bs)) != -1) 
				   {
					   downlenth = downlenth + len;
					   // Percent of bytes over Content-Length, computed in long so the product
					   // cannot overflow int, e.g. 3,000,000 of 6,000,000 bytes gives 50.
					   values = (int)((long)downlenth * 100 / lenth);
					   os.write(bs,0,len);
					   action.updataText(values);
					   // Progress is saved to the database after every chunk of up to 1024 bytes,
					   // as total and downloaded byte counts in string form.
					   ThreadManager.getThreadManager().saveInformationToDB(packageinfo,String.valueOf(lenth), 
							   String.valueOf(downlenth), cityname);
				   }
				   os.close();
			   }
			   else
			   {
				   OutputStream os = new FileOutputStream(newFilename);
				   while ((len = is.read(bs)) != -1) 
				   {
					   downlenth = downlenth + len;
					   int values = (int)((long)downlenth * 100 / lenth);
					   os.write(bs,0,len);
					   action.updataText(values);
					   ThreadManager.getThreadManager().saveInformationToDB(packageinfo,String.valueOf(lenth), 
							   String.valueOf(downlenth), cityname);
				   }
				   os.close();
			   }
			   is.close();
			   action.onFinish(newFilename,packagetype);
		   }
		   catch(Exception e)
		   {
			   System.out.println(e.toString());
			   action.onError();
		   }
		}
	}
	
 	/**
 	 * Builds the download URL from the saved host and the package's filePath, and places the file
 	 * under an EBA folder on external storage. Example: filePath /maps/a.zip gives the target
 	 * <storage>/EBA/maps/a.zip, after EBA/maps/ is created and any existing file there is deleted.
 	 */
 	public static HashMap<String, String> getPathmap(OfflinePackageModel.PackageInfor packageinfo,Context context)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		int size = packageinfo.getFilePath().split("/").length;
		String path = packageinfo.getFilePath();
		// The segment after the final slash is taken as the file name.
		String filename = packageinfo.getFilePath().split("/")[size - 1];
		String host = "";
		// serverport is appended only when it is non-empty, giving host or host:port.
		if(mSettings.getString("serverport", "").equalsIgnoreCase(""))
		{
			host = mSettings.getString("serverip","");
		}
		else
		{
			host = mSettings.getString("serverip", "") + ":" + mSettings.getString("serverport", "");
		}
			
		String downUrl = String.format(DataCach.getDataCath().getConfigParam("package.offlindown.pre"),host)+ path;
		String dirName = Environment.getExternalStorageDirectory()+"/"+ "EBA";
		FileHelper helper =new FileHelper(EbaApplication.getContext());
		// Splitting the path on the file name leaves its directory part, e.g. /maps/ for
		// /maps/a.zip.
		helper.creatSDDir("EBA"+path.split(filename)[0]);
		String newFilename=dirName+path;
		File file = new File(newFilename);
		if (file.exists()) 
		{
			file.delete();
		}
		map.put("downUrl", downUrl);
		map.put("newFilename",newFilename);
		return map;
	}
}
