/*
 * Downloads one offline package to a local file on a background thread while showing progress in a
 * caller-supplied TextView and ImageButton. doInBackground reads its inputs from a four-key map
 * and streams the URL in 1024-byte chunks. After each chunk it publishes a percentage and records
 * the byte counts through ThreadManager.saveInformationToDB. The UI-thread callbacks show that
 * percentage, then the final message, and then re-enable the button and notify the optional
 * listener.
 */
package com.aldemex.eba.Thread;

import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class OffLinePackage  extends AsyncTask<Map<String,Object>,Integer,String>
{
    private TextView  downText   = null;
    private ImageButton downButton      = null;
    private String    downUrl           = null;
    private String    newFilename       = null;
    /**
     * Called from onPostExecute after the download ends, whether it succeeded or failed.
     */
    public  interface UpdateAdapterListener
    {
        void updataAdapter() ;
    }
    
    private UpdateAdapterListener listener = null;
    
    public  OffLinePackage(TextView text,ImageButton button)
    {
        super();
        downText = text;
        downButton = button;
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(String result)
    {
        // result is the success or error message returned by doInBackground; the button is reset
        // and made clickable either way.
        downText.setText(result);
        downButton.setBackgroundResource(R.drawable.offline_down_btn0);
        downButton.setClickable(true);
        if (listener != null)
        {
            listener.updataAdapter();
        }
    }
    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // A value of 50 shows as the downloaded label followed by (50%).
        int value = values[0];
        downText.setText("已下载" + "   "+ "(" + String.valueOf(value) + "%" + ")");
    }

    @Override
    protected String doInBackground(Map<String, Object>... params)
    {
        // These keys must match the ones ThreadManager.statrDownloadTread puts in the map; a
        // missing key yields null.
        Map<String,Object> map = params[0];
        downUrl = (String) map.get("downUrl");
        newFilename = (String) map.get("newFilename");
        OfflinePackageModel.PackageInfor packageinfo = (OfflinePackageModel.PackageInfor)map.get("packageInfor");
        String cityname = (String) map.get("city");
        try
        {
            URL url = new URL(downUrl);
            URLConnection con = url.openConnection();
            int downlenth  = 0;
            int lenth = con.getContentLength();
            InputStream is = con.getInputStream();
            byte[] bs = new byte[1024];
            
            int len;
            OutputStream os = new FileOutputStream(newFilename);
            while((len=is.read(bs)) != -1)
            {
                downlenth += len;
                // Percent of the reported content length, e.g. 51200 of 102400 bytes gives 5120000
                // / 102400 = 50; the product is a long, so files over 21 MB do not overflow it.
                long valueBefore = (long) downlenth * 100;
                int values = (int) (valueBefore/lenth);
                os.write(bs, 0, len);
                this.publishProgress(values);
                // Called after every chunk, so the stored counts follow the bytes written so far
                // against the reported total even if the download stops midway.
                ThreadManager.getThreadManager().saveInformationToDB(packageinfo, String.valueOf(lenth), String.valueOf(downlenth),cityname);
            }
            
            os.close();
            is.close();
            return "下载完毕";
        }catch(Exception ex){
            System.out.println(ex.toString());
            return "下载出错";
        }
    }
    
    
   public void setListener(UpdateAdapterListener listener)
   {
       this.listener = listener;
   }
}
