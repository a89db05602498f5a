/*
 * Lists offline knowledge packages as an expandable list, with each city model as a group row and
 * that city's package entries as child rows. Each child row looks up the local download record for
 * its file ID. A matching version with sizes close together shows the package as done, and a
 * matching version with a larger size gap offers a resume. A missing record or a different version
 * offers a fresh download. The shared click listener reads the positions and download type that
 * getChildView stored in the button's tags, builds a download action and submits it to the
 * download manager. On success, the gzip file is decompressed and parsed on the application's
 * thread pool.
 */
package com.aldemex.eba.KnowedgeCenter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.eba.Model.DownfileDBModel;
import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.Parser.ParserContext;
import com.aldemex.eba.R;
import com.aldemex.eba.Thread.OffLinePackage;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DB.DownPackageDao;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.DownAction;
import com.aldemex.eba.utils.DownThreadManager;
import com.aldemex.eba.utils.TipText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Group and child positions index straight into jsonData and each model's package list, and the
 * click listener reads those positions back later, so the list must keep the same order while rows
 * are shown.
 */
public class OfflinePackageAdpter extends BaseExpandableListAdapter
{
    private List<OfflinePackageModel> jsonData;
    private OffLinePackage.UpdateAdapterListener listener;
    /**
     * Held weakly so the adapter does not keep the activity alive; every inflate, path lookup and
     * tip calls get() on it.
     */
    private WeakReference<Activity> activity;

    public OfflinePackageAdpter(List<OfflinePackageModel> jsonData,
            Activity _activity, OffLinePackage.UpdateAdapterListener listener)
    {
        this.jsonData = jsonData;
        this.activity = new WeakReference<Activity>(_activity);
        this.listener = listener;
    }

    /**
     * Indexes directly into the lists, so an out-of-range group or child position throws
     * IndexOutOfBoundsException.
     */
    public Object getChild(int groupPosition, int childPosition)
    {
        List<OfflinePackageModel.PackageInfor> list = jsonData.get(groupPosition)
                .getPackageInfors();
        return list.get(childPosition);
    }

    /**
     * Ids are plain positions, matching hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so each row owns its own button
     * and status text, and the tags set below never carry over to another row.
     */
    public View getChildView(final int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {

        // 获取view对象    
        final View Currentview = View.inflate(activity.get(),
                R.layout.eba_layout_offline_item, null);
        // 控件初始化    
        TextView packagename = (TextView) Currentview
                .findViewById(R.id.offlinePackage_item_cityName);
        ImageButton download = (ImageButton) Currentview
                .findViewById(R.id.offlinePackage_item_downBtn);
        TextView downText = (TextView) Currentview
                .findViewById(R.id.offlinePackage_item_downMsg);
        // 设置控件数据
        OfflinePackageModel.PackageInfor info = jsonData.get(groupPosition).getPackageInfors()
                .get(childPosition);
        // Only types "0", "1" and "2" get a label; any other value leaves the layout's default
        // text, and a null type throws NullPointerException.
        String filetype = info.getFileType();
        if (filetype.equalsIgnoreCase("0")) {
            packagename.setText("用户自定义类别");
        } else if (filetype.equalsIgnoreCase("1")) {
            packagename.setText("设备信息");
        } else if (filetype.equalsIgnoreCase("2")) {
            packagename.setText("维护要点");
        }

        // A new DAO is created for each row and queried by file ID; a null result means this
        // package has no download record yet.
        DownPackageDao dao = new DownPackageDao();
        OfflinePackageModel.PackageInfor packageinfo = jsonData.get(groupPosition)
                .getPackageInfors().get(childPosition);
        DownfileDBModel DBmodel = dao.getDownfileDBModel(packageinfo
                .getFileID());
        //按钮tag中的map：2为子项位置，3为分组位置，4为下载类型（1全新下载，2续传）
        if (DBmodel != null) {
            // A stored version that differs from the listed one takes the else branch: the row
            // offers an update as a fresh download (type 1).
            if (DBmodel.getMversion().equalsIgnoreCase(
                    packageinfo.getVersion())) {
                // Sizes are stored as strings, so a non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                int downfile = Integer.valueOf(DBmodel.getMdownfilesize());
                int targetfile = Integer.valueOf(DBmodel.getMtargetfilesize());
                // A gap above 100 counts as an unfinished download. For example, 5000 of 5200
                // differs by 200 and offers a resume (type 2), while 5150 of 5200 differs by 50
                // and is shown as downloaded with the button disabled.
                if (Math.abs(downfile - targetfile) > 100) {
                    downText.setText("续传");
                    // The button carries everything the shared listener needs: the position map,
                    // itself, and the status text view it will update.
                    HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
                    map.put(2, childPosition);
                    map.put(3, groupPosition);
                    map.put(4, 2);
                    download.setTag(R.id.tag_first, map);
                    // The button stores a reference to itself here, and onClick reads it back from
                    // this tag instead of casting the clicked view.
                    download.setTag(R.id.tag_second, download);
                    download.setTag(R.id.tag_thread, downText);
                    download.setOnClickListener(lis);
                } else {
                    downText.setText("已下载");
                    download
                            .setBackgroundResource(R.drawable.offline_down_btn1);
                    download.setClickable(false);
                }
            } else {
                downText.setText("更新");
                HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
                map.put(2, childPosition);
                map.put(3, groupPosition);
                map.put(4, 1);
                download.setTag(R.id.tag_first, map);
                download.setTag(R.id.tag_second, download);
                download.setTag(R.id.tag_thread, downText);
                download.setOnClickListener(lis);
            }
        } else {
            // With no record this is a first download, type 1, using the same tag layout as the
            // other branches.
            downText.setText("未下载");
            HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
            map.put(2, childPosition);
            map.put(3, groupPosition);
            map.put(4, 1);
            download.setTag(R.id.tag_first, map);
            download.setTag(R.id.tag_second, download);
            download.setTag(R.id.tag_thread, downText);
            download.setOnClickListener(lis);
        }
        return Currentview;
    }

    public int getChildrenCount(int groupPosition)
    {
        List<OfflinePackageModel.PackageInfor> list = jsonData.get(groupPosition)
                .getPackageInfors();
        return list.size();
    }

    public Object getGroup(int groupPosition)
    {
        return jsonData.get(groupPosition);
    }

    public int getGroupCount()
    {
        return jsonData.size();
    }

    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    /**
     * Group rows reuse the item layout but hide the download button and show the arrow, whose
     * image follows the expanded state.
     */
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent)
    {
        // 获取view对象   
        final View Currentview = View.inflate(activity.get(),
                R.layout.eba_layout_offline_item, null);
        // 控件初始化  
        TextView cityName = (TextView) Currentview
                .findViewById(R.id.offlinePackage_item_cityName);
        ImageButton download = (ImageButton) Currentview
                .findViewById(R.id.offlinePackage_item_downBtn);
        TextView view = (TextView) Currentview
                .findViewById(R.id.offlinePackage_item_downMsg);
        ImageView arrow = (ImageView) Currentview
                .findViewById(R.id.offlinePackage_item_arrow);
        arrow.setVisibility(View.VISIBLE);
        // 设置控件数据 
        OfflinePackageModel model = jsonData.get(groupPosition);
        cityName.setText(model.getCityName());
        download.setVisibility(View.GONE);
        if (isExpanded) {
            arrow.setBackgroundResource(R.drawable.expandablelistviewindicatordown);
        } else {
            arrow.setBackgroundResource(R.drawable.expandablelistviewindicator);
        }
        return Currentview;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * One listener is shared by every child row's button, and it depends on the three tags that
     * getChildView sets.
     */
    private View.OnClickListener lis = new View.OnClickListener() {
        public void onClick(View v)
        {
            // Only the download button id is handled; a click on any other view does nothing.
            switch (v.getId()) {
            case R.id.offlinePackage_item_downBtn://下载按钮
                final TextView text = (TextView) v
                        .getTag(R.id.tag_thread);
                final ImageButton button = (ImageButton) v
                        .getTag(R.id.tag_second);
                // The button is disabled before the action is built, so repeated taps cannot queue
                // the same download twice. Only the two onError callbacks make it clickable again,
                // and its background is not restored.
                button.setBackgroundResource(R.drawable.offline_down_btn1);
                button.setClickable(false);
                @SuppressWarnings("unchecked")
                HashMap<Integer, Integer> map = (HashMap<Integer, Integer>) v
                        .getTag(R.id.tag_first);
                // Rows marked as downloaded get no listener, so only rows set up for download
                // reach here. The map checks guard against a missing tag.
                if ((map != null) && map.size() > 0
                        && map.get(2) != null) {
                    //根据列表位置获取packageinfo
                    OfflinePackageModel info = jsonData.get(map
                            .get(3));
                    OfflinePackageModel.PackageInfor packageinfo = info.getPackageInfors().get(
                            map.get(2));
                    //根据packageinfo获取要下载文件的路径

                    HashMap<String, String> pathmap = DownThreadManager
                            .getPathmap(packageinfo, activity.get());
                    //记录下载action信息的封装类   
                    DownAction<OfflinePackageModel> action = new DownAction<OfflinePackageModel>();
                    action.setCityname(info.getCityName());
                    action.setPackageinfo(packageinfo);
                    //设置下载url    
                    action.setDownUrl(pathmap.get("downUrl"));
                    //设置压缩包下载到Sd卡保存路径   
                    action.setNewFilename(pathmap.get("newFilename"));
                    // A fresh download (type 1) deletes any existing file at the target path
                    // before the action is queued, so no earlier partial data stays there. A
                    // resume (type 2) keeps the file.
                    if (map.get(4) == 1) {//全新下载    
                        action.setType("updata");
                        File file = new File(pathmap.get("newFilename"));
                        if (file.exists()) {
                            file.delete();
                        }
                    } else if (map.get(4) == 2) {//续传   
                        action.setType("resume");
                    }
                    //在下载线程中进行监听和更新主线程操作具体实现
                    action.setUpdataActionListener(new DownAction.ActionUpdataListener<OfflinePackageModel>() {

                        @Override
                        public void onUpdata(final int value)
                        {

                            // Each progress value creates a new Handler and posts the text change
                            // to it as a Runnable.
                            Handler mhandler = new Handler();
                            mhandler.post(new Runnable() {
                                public void run()
                                {
                                    text.setText("下载完成：" + value);
                                }
                            });

                        }

                        // On an update failure the status shows an error and the button becomes
                        // clickable again so the user can retry.
                        public void onError()
                        {
                            text.setText("更新数据错误，请稍后重试！");
                            button.setClickable(true);
                        }
                    });
                    action.setActionListener(new DownAction.DownActionListener<OfflinePackageModel>() {

                        // The status text is updated directly, while the decompress and parse work
                        // is handed to the application thread pool.
                        public void onSucceed(final String filepath,
                                final String packagetype)
                        {
                            text.setText("已下载");
                            //对下载内容进行解析并入库
                            EbaApplication.getInstance().getThreadPool()
                                    .execute(new Runnable() {

                                        @Override
                                        public void run()
                                        {
                                            // A null result from unGZip takes the else branch,
                                            // which shows a tip for 2000 ms.
                                            String parseredcontent = DataCach
                                                    .unGZip(filepath);
                                            if (parseredcontent != null) {
                                                // The package type selects the ParserContext mode
                                                // with the same number. A type outside "0" to "2" is
                                                // decompressed but not parsed, and the value
                                                // returned by getResult is not used.
                                                if (packagetype
                                                        .equalsIgnoreCase("0")) {
                                                    ParserContext context = new ParserContext(
                                                            parseredcontent, 0);
                                                    context.getResult();
                                                } else if (packagetype
                                                        .equalsIgnoreCase("1")) {
                                                    ParserContext context = new ParserContext(
                                                            parseredcontent, 1);
                                                    context.getResult();
                                                } else if (packagetype
                                                        .equalsIgnoreCase("2")) {
                                                    ParserContext context = new ParserContext(
                                                            parseredcontent, 2);
                                                    context.getResult();
                                                }
                                            } else {
                                                TipText.createTipText(
                                                        activity.get(),
                                                        "离线包解压失败，请重新下载离线包",
                                                        2000).show();
                                            }
                                        }
                                    });

                        }

                        public void onError()
                        {
                            text.setText("下载出错，请重新下载");
                            button.setClickable(true);
                        }
                    });
                    //提交下载的action至队列
                    DownThreadManager.getDownThreadManager().submitAction(
                            action);
                    text.setText("下载中");
                }
                break;
            default:
                break;
            }
        }
    };

}
