/*
 * Checks a server for a newer build of the app and, if the user agrees, downloads and launches its
 * installer. checkVersion builds a URL from the saved server address and a config template. It
 * reads a text file whose first two lines are the server version and the package file name, then
 * compares that version with the installed versionName through compareVersion. Dialogs and toasts
 * go through the caller's Handler, and the confirm button starts LoDownloadStateCheckingTask,
 * which streams the file into a cache folder, drives the shared progress dialog and hands the file
 * to installAPK. The static context and preferences set by checkVersion are read later by the task
 * and installAPK, so checkVersion must run first.
 */
package com.aldemex.eba.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CheckVersion
{   
	/**
	 * Set by checkVersion and read again by the download task to rebuild the server address.
	 */
	protected static SharedPreferences mSettings;
	protected static boolean bWaitforParser;
	/**
	 * Single shared progress dialog; null means none exists, which lets ShowWaitForPregress avoid
	 * opening a second one.
	 */
	private static ProgressDialog m_pProgressDialog = null;
	/**
	 * Context captured by the latest checkVersion call; the progress dialog, the failure toast and
	 * installAPK all use it.
	 */
	private static Context mcontext = null;
	
    /**
     * Does blocking network I/O on the calling thread, so it must run off the main thread, and all
     * UI work is posted to handler instead. bShowMsg only controls the failure and already-current
     * toasts; the upgrade prompt is posted either way.
     */
    public static void checkVersion(final boolean bShowMsg ,final Context context,Handler handler) {
    		mcontext = context; 
    	    mSettings = PreferenceManager.getDefaultSharedPreferences(context);
    	    final List judge = new ArrayList();
    	    String currentVersion = null;
			try
			{
				// The port is appended only when serverCheckport is non-empty, e.g. host plus port
				// 8080 gives host:8080, which is then substituted into the config template.
				String ip = mSettings.getString("serverip", "");
				if (!mSettings.getString("serverCheckport", "").equals(""))
					ip = ip + ":" + mSettings.getString("serverCheckport", "");
				String pre = DataCach.getDataCath().getConfigParam("package.versionTxT.pre");
				String lianjie =String.format(pre,ip); 
				
				final URL url = new URL(lianjie);
				final HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setDoInput(true);
				httpURLConnection.setUseCaches(false);
				final InputStream inputStream = httpURLConnection.getInputStream();
				final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				// Every line of the response is kept, but only the first two are used below.
				String result = reader.readLine();
				while(result != null)
				{
					judge.add(result);
					result = reader.readLine();
				}
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				currentVersion = info.versionName;
				// A file of fewer than two lines is handled like any other failure, so the catch
				// below reports it and returns before judge is indexed.
				if (judge.size() < 2)
					throw new IOException("version file needs two lines: " + judge);
			}
			catch (Exception e)
			{
				e.printStackTrace();	
				if (bShowMsg)
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(mcontext, "检查新版本失败！", Toast.LENGTH_LONG).show();
						}
					});
				// Any failure, whether network, package lookup or a short file, ends the check
				// here without a prompt.
				return;
			}

			// 第一行为服务器版本号，第二行为安装包文件名
			String testversion = (String) judge.get(0);
			// Only the version is trimmed; the file name is used exactly as read and becomes part
			// of the download path.
			testversion = testversion.trim();
			final String testfilename = (String) judge.get(1);
			// compareVersion returns 1 only when the server version is numerically higher; equal,
			// older or unparseable versions fall to the else branch.
			if(0 < compareVersion(testversion,currentVersion))
			{
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						new AlertDialog.Builder(context).setMessage("有新版本升级，是否升级")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which) {
								 // The file name read from the second line is the only parameter
								 // the task uses.
								 new LoDownloadStateCheckingTask().execute(testfilename);
							}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}
								).show();
					}
				});
				
				 
			}
			else
			{
				if (bShowMsg)
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(context, "您的版本为最新的版本", Toast.LENGTH_LONG).show();
						}
					});
			}
	}
	
	
	/**
	 * Creates the shared dialog only if none exists, so a call while one is open keeps the old
	 * dialog and its message. It is built on mcontext, which checkVersion must have set.
	 */
	static synchronized void ShowWaitForPregress(String strMsg) 
	{
		if(m_pProgressDialog == null )
		{
			DialogInterface.OnDismissListener DismissListener = new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					bWaitforParser = false;
				}
			};
			
			DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener()
			{				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					m_pProgressDialog = null;			
				}
			};
			try
			{
				m_pProgressDialog = new ProgressDialog(mcontext);
				m_pProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_pProgressDialog.setMessage(strMsg);
				m_pProgressDialog.setIndeterminate(false);
				m_pProgressDialog.setCancelable(true);
				m_pProgressDialog.show();
				
				// Cancelling clears the field so the next call builds a fresh dialog, while
				// dismissing only resets bWaitforParser.
				m_pProgressDialog.setOnDismissListener(DismissListener);
				m_pProgressDialog.setOnCancelListener(listener);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}	
	


	/**
	 * The field is cleared only when the dialog is showing; a dialog that exists but is hidden
	 * stays referenced.
	 */
	static synchronized void HidePregress()
	{
		if(null != m_pProgressDialog)
		{			
			if(m_pProgressDialog.isShowing())
			{
				m_pProgressDialog.dismiss();
				m_pProgressDialog = null;
			}
		}
	}
	
	 /**
	  * Downloads the chosen file on a background thread, with onPreExecute and onPostExecute
	  * opening and closing the shared progress dialog around it.
	  */
	 static class LoDownloadStateCheckingTask extends AsyncTask<String, Integer, Long>
	{
		/**
		 * Content length from the response header, used as the divisor for progress percentages.
		 */
		int filelength  = 0;
		@Override
		protected void onPreExecute() {
			ShowWaitForPregress("请等待");
		}
		  @Override
		    protected Long doInBackground(String... params)
		    {
			  boolean isintall = false;
			  String  filename = params[0];
			  // Files land in a fixed folder on external storage, created with mkdir on first use.
			  String downloadPath = Environment.getExternalStorageDirectory().getPath()+"/Ebadownload_cache";
			  
			    String ip = mSettings.getString("serverip", "");
			    if (!mSettings.getString("serverCheckport", "").equals(""))
			    	ip = ip + ":" + mSettings.getString("serverCheckport", "");
				String pre = DataCach.getDataCath().getConfigParam("package.newApk.pre");
				String lianjie =String.format(pre,ip);     
			    String url = lianjie + "/"+ filename;
			    File file = new File(downloadPath);  
                if (!file.exists())  
                    file.mkdir();  
                HttpURLConnection httpcon;
			    try
			    {
			    	// Canonical paths are compared, so a name such as ../x.apk that resolves
			    	// outside the cache folder ends the task before any download.
			    	if (!isInsideFolder(file, new File(downloadPath+"/"+filename)))
			    	{
			    		return null;
			    	}
			    	httpcon = (HttpURLConnection)(new URL(url).openConnection());
			    	filelength = httpcon.getContentLength();    
			        InputStream inputStream = httpcon.getInputStream();
			        FileOutputStream fos = new FileOutputStream(downloadPath+"/"+filename);
					byte[] buffer = new byte[256];
					httpcon.connect();
					double count = 0;
					int nTotalCount = 0;
			    	if(httpcon.getResponseCode() >=400)
                    {
                       Toast.makeText(mcontext, "连接超时", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                    	while (count <= 100)
    					{
    						if(inputStream != null)
    						{
    							int nCount = inputStream.read(buffer);
    							// A read of zero or fewer bytes marks the stream as finished,
    							// which is the only path that allows installation.
    							if(nCount <= 0)
    							{
    								isintall = true;
    								break;
    							}
    							else
    							{
    								fos.write(buffer, 0, nCount);
    								nTotalCount = nTotalCount + nCount;
    								// Percent of bytes so far over header length, e.g. 512 of 2048
    								// bytes gives 0.25 and progress 25.
    								float fPercent =  ((float)nTotalCount /filelength) ;
    								int result = (int)(fPercent * 100);
    								 publishProgress(result);
    							}
    						}
    						else
    						{
    							isintall = false;
    							break;
    						}
    					}
                    }
			    	httpcon.disconnect();
			    	fos.close();
		    	    inputStream.close();
			    }
			    catch (Exception e)
			    {
			    }
			    // Installation runs only after the stream reached its end; any exception above
			    // leaves isintall false.
			    if(isintall)
			    {
			    	installAPK(downloadPath+"/"+filename);
			    }
		        return null;
		    }

		  @Override
	    protected void onProgressUpdate(Integer... values)
		  {
			    // Ignored when no dialog exists, such as after the user cancelled it.
			    if(null != values && null != m_pProgressDialog)
			    	m_pProgressDialog.setProgress(values[0]);
		        super.onProgressUpdate(values);
		  }
		  
		  @Override
		  protected void onPostExecute(Long result) 
		  {
				HidePregress();
		        super.onPostExecute(result);
		  }
	}
	
	/**
	 * Appending the separator stops a sibling folder whose name merely starts with the base
	 * folder's name from passing the prefix test.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Opens the package installer on the file through a file URI; FLAG_ACTIVITY_NEW_TASK lets the
	 * start work when mcontext is not an Activity.
	 */
	public static void installAPK(String filename)  
    {  
        File file = new File(filename);  
        Intent intent = new Intent();  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setAction(Intent.ACTION_VIEW);  
        String type = "application/vnd.android.package-archive";  
        intent.setDataAndType(Uri.fromFile(file),type);    
        mcontext.startActivity(intent);  
    }  
	/**
	 * Returns 1 if version1 is higher, -1 if lower, and 0 if they are equal, either is null or a
	 * part is not a number. Dot-separated parts are compared as integers, so 1.2.10 beats 1.2.9 at
	 * the third part (10 - 9 = 1).
	 */
	public   static   int   compareVersion(String   version1,   String   version2)   { 
		int ret = 0 ;
		if ((version1!=null&&version2!=null)&&!version1.equals(version2))
		try   {      
	        String[]   version1Array   =   version1.split( "\\.");      
	        String[]   version2Array   =   version2.split( "\\.");      
	        int   index   =   0 ;      
	        int   minLen   =   Math.min(version1Array.length,   version2Array.length);      
	        int   diff   =   0 ;
	        while   (index   <   minLen    &&  
		   (diff   =   Integer.parseInt(version1Array[index])     
		                 -Integer.parseInt(version2Array[index]))   ==   0 )  
	        {      
	        	index++;      
	        }        
	        // Shared parts all match, so any nonzero extra part decides: 1.2.1 against 1.2 gives
	        // 1, while 1.2.0 against 1.2 gives 0.
	        if   (diff   ==   0 ) {      
	          for   (int   i   =   index,   len   =   version1Array.length;   i   <   len;   i++)  {      
	            if   (Integer.parseInt(version1Array[i])   >   0 ) {      
	                return   1 ;      
	            }        
	          }        
	          for   (int   i   =   index,   len   =   version2Array.length;   i   <   len;   i++)  {      
	            if   (Integer.parseInt(version2Array[i])   >   0 ) {      
	                return   -1 ;      
	            }        
	          }        
	          return   0 ;      
	        }   else  {      
	            return   diff   >   0 ?   1   :   -1 ;      
	        }     
	    }   catch   (Exception   e)  {    
	    }  
		// Reached when the strings are null or equal, or when parsing threw.
		return ret;
	} 
}
