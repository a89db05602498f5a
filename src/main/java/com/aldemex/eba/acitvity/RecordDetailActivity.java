/*
 * Shows a completed work order passed in as the Parcelable extra "recordinfo". The order's fields
 * go into text views, the optional photo is decoded at reduced size into bitmapThumb, and the
 * order's history rows are loaded into the list through OrderScheduleUtils. Tapping the photo puts
 * the bitmap into the media store and opens it in an image viewer. The bitmap is recycled in
 * onDestroy.
 */
package com.aldemex.eba.acitvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Adpter.RecorderHistoryAdapter;
import com.aldemex.eba.R;
import com.aldemex.eba.utils.OrderScheduleUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordDetailActivity extends EBABaseActivity
{

    private Button mupdateButton;
    private ListView recordhistory_list;
    private OrderModel order;
    private TextView projecttext, locationtext, machinenametext,
            faulttypetext, faultdectext;
    private ImageView recordimage;
    /**
     * The list behind the history adapter; the adapter is built here around it and filled by
     * loadOrderSchedule.
     */
    private List<OrderModel> resourcelist = new ArrayList<OrderModel>();
    private RecorderHistoryAdapter adapter = new RecorderHistoryAdapter(
            resourcelist, RecordDetailActivity.this);
    /**
     * Set only by showPic; it stays null when the order has no photo, and then tapping the image
     * does nothing.
     */
    private Bitmap bitmapThumb;
    @Override
    public void initTitleView()
    {
    }

    /**
     * Hides the title function button; this screen has no title action.
     */
    @Override
    public void hideTitleBtn()
    {
        mupdateButton = (Button) findViewById(R.id.title_functionBtn);
        mupdateButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentViewAt(R.layout.workorder_detail_completed_view,false,true);
        // initView reads this order right away, so the "recordinfo" extra has to be present.
        order = getIntent().getParcelableExtra("recordinfo"); 
        initView();
        String filepath = order.getNoRepairPhoto();
        // An empty path means there is no photo. Otherwise the stored path is appended to
        // /sdcard/aldemex.
        if (!filepath.equalsIgnoreCase(""))
        {
            filepath = "/sdcard/aldemex" + filepath;
            showPic(filepath);
        }
        // Requests "GetOrderDetailData" for this order, and the resulting history is shown through
        // adapter.
        OrderScheduleUtils.loadOrderSchedule("GetOrderDetailData", order,
                adapter, this);
    }
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if(bitmapThumb != null)
    	{
    		bitmapThumb.recycle();
    	}
    }
    private void initView()
    {
        projecttext = (TextView) findViewById(R.id.projecttext);
        locationtext = (TextView) findViewById(R.id.locationtext);
        machinenametext = (TextView) findViewById(R.id.machinenametext);
        faulttypetext = (TextView) findViewById(R.id.faulttypetext);
        faultdectext = (TextView) findViewById(R.id.faultdectext);
        recordimage = (ImageView) findViewById(R.id.recordimg);
        recordimage.setOnClickListener(lis);
        
        recordhistory_list = (ListView) findViewById(R.id.orderhistory_list);
        recordhistory_list.setVisibility(View.VISIBLE);

        recordhistory_list.setAdapter(adapter);

        projecttext.setText(order.getProcjectName());
        locationtext.setText(order.getInstallSite());
        machinenametext.setText(order.getLogicName());
        faulttypetext.setText(order.getFaultTypeName());
        faultdectext.setText(order.getFaultDesc());
    }
    /**
     * Decodes in two passes. The first only reads the size; the second decodes pixels with a
     * sample size of outHeight / 200, truncated and raised to at least 1. Example: a height of
     * 1000 gives 5, and a height of 150 gives 0, so 1 is used.
     */
    private void showPic(String fileName)
    {              
        BitmapFactory.Options options = new BitmapFactory.Options();    
        options.inJustDecodeBounds = true;    
        //获取这个图片的宽和高    
        bitmapThumb = BitmapFactory.decodeFile(fileName, options); //此时返回bm为空    
        // This must be reset, or the second decode would again read only the size and return no
        // pixels.
        options.inJustDecodeBounds = false;    
        //计算缩放比    
        int be = (int)(options.outHeight / (float)200);    
        if (be <= 0)    
            be = 1;    
        options.inSampleSize = be;    
        //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦    
        bitmapThumb = BitmapFactory.decodeFile(fileName, options);    
	    recordimage.setImageBitmap(bitmapThumb);
    }
    public View.OnClickListener lis = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.recordimg:
                {
                	// Only a decoded photo can be shown; without one the tap is ignored.
                	if(bitmapThumb != null)
                	{
                    // The bitmap is inserted into the media store on every tap, and the returned
                    // URI string is opened with ACTION_VIEW as an image.
                    String url = MediaStore.Images.Media.insertImage(
                    		RecordDetailActivity.this.getContentResolver(), bitmapThumb, null, null);//插入媒体库后返回的图片URI字符串  
                    Uri uri = Uri.parse(url);//这里获得的是一个指向该图片的URI  
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW); 
                    intent.setDataAndType(uri,"image/*");
				    startActivity(intent); 
                	}
                }
                    break;
            }
        }
    };
}
