/*
 * Turns offline package records into background download tasks and persists their progress.
 * statrDownloadTread builds the download URL from a configured prefix plus the package's server
 * path and mirrors that path under an EBA folder on external storage. It rejects any target that
 * resolves outside that folder, removes an old copy and starts an OffLinePackage task, which calls
 * back into saveInformationToDB as bytes arrive. One lazily created instance is shared through
 * getThreadManager.
 */
package com.aldemex.eba.Thread;

import android.os.Environment;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.utils.DB.DownPackageDao;
import com.aldemex.eba.utils.DataCach;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadManager
{
    private TextView          downText;
    private ImageButton       downButton   = null;
    private static ThreadManager instance = null;
    
    public static ThreadManager getThreadManager()
    {
        if (instance == null)
        {
            instance = new ThreadManager();
        }
        return instance;
    }
    
    public boolean statrDownloadAllTread(TextView text, ImageButton button, List<OfflinePackageModel.PackageInfor> packageinfo,
                                         OffLinePackage.UpdateAdapterListener lis, String city)
    {
        // Each package gets its own task bound to the same text and button, and the result of each
        // start is ignored, so this returns true even when some are rejected.
        for (int i = 0; i < packageinfo.size(); i++)
        {
            statrDownloadTread(text, button, packageinfo.get(i),  lis, city);
        }
        return true;
    }
    
    public boolean statrDownloadTread(TextView text, ImageButton button, OfflinePackageModel.PackageInfor info, OffLinePackage.UpdateAdapterListener lis,String city)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // For a path of /pkg/city/a.zip, split gives four parts and filename is a.zip. filePath
        // becomes the EBA folder plus /pkg/city/, and newFilename is the folder plus the full
        // path.
        int size = info.getFilePath().split("/").length;
        //服务器文件路径
        String path = info.getFilePath();
        //服务器文件名
        String filename = info.getFilePath().split("/")[size - 1];
        //下载地址
        String downUrl =DataCach.getDataCath().getConfigParam("package.offlindown.pre")  + path;
        String dirName = Environment.getExternalStorageDirectory()+"/EBA"; 
        //本地路径
        String filePath =dirName+path.split(filename)[0];
        // Both the directory and the final file are checked, since a path containing .. could
        // otherwise climb out of the EBA folder.
        if (!isWithinDir(dirName, filePath) || !isWithinDir(dirName, dirName + path))
        {
            return false;
        }
        File f = new File(filePath);
        if (!f.exists())
        {
            f.mkdirs();
        }
        String newFilename = dirName+path;
        File file = new File(newFilename);
        if (file.exists())
        {
            file.delete();
        }
        map.put("downUrl", downUrl);
        map.put("newFilename", newFilename);
        map.put("city", city);
        map.put("packageInfor", info);
        OffLinePackage task = new OffLinePackage(text, button);
        task.execute(map);
        task.setListener(lis);
        return true;
    }
    
    private static boolean isWithinDir(String baseDir, String target)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String child = new File(target).getCanonicalPath();
            // Canonical paths resolve .. segments and symbolic links. Requiring the separator
            // after the base keeps a sibling such as EBA2 from passing as inside EBA. Any IO
            // failure counts as outside.
            return child.equals(base) || child.startsWith(base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    
    public void saveInformationToDB(OfflinePackageModel.PackageInfor packageinfo, String targetfilesize, String downfilesize,String city)
    {
        // Column names are listed in the same order as the values array below.
        String args = "cityname,fileid,version,downfilesize,targetfilesize";
        Object[] values = new Object[]
                                                                       {
                city, packageinfo.getFileID(), packageinfo.getVersion(),
                downfilesize, targetfilesize
                                                                       };
        DownPackageDao.insertOrUpdate("package_down_table", args, values);
    }
}
