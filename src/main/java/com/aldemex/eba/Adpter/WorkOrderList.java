/*
 * Shows work orders as rows with logic name, fault description, creation time, an unread marker
 * and a state icon. cleanAndChangelist swaps in a new list, records whether times appear absolute
 * or relative, sorts the list newest first in place and refreshes, while clearTheList empties it.
 * Each getView call inflates a new row and reads m_bIsAbsTime, so the mode set by the last
 * cleanAndChangelist applies to every row drawn afterwards.
 */
package com.aldemex.eba.Adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.R;
import com.aldemex.eba.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WorkOrderList extends BaseAdapter {
	/**
	 * Compares createTime strings in reverse, so text shaped like yyyy-MM-ddTHH:mm:ss sorts newest
	 * first when every entry uses that shape; a null createTime throws.
	 */
	Comparator comp = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			OrderModel p1 = (OrderModel) o1;
			OrderModel p2 = (OrderModel) o2;
			return -p1.getCreateTime().compareTo(p2.getCreateTime());
		}
	};
	private List<OrderModel> infolist;//保存要传进来的List数据
	private Activity thisActivity;
	/**
	 * Starts false, so rows show relative times until cleanAndChangelist passes true.
	 */
	private Boolean m_bIsAbsTime = false;//工单时间列表显示绝对时间
	

	public WorkOrderList(List list, Activity activity) {
		this.infolist = list;
		thisActivity = activity;
	}

	
	public int getCount() {
		return infolist.size();
	}

	
	public Object getItem(int position) {
		return infolist.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View Currentview = View.inflate(thisActivity, R.layout.work_order_item, null);
		TextView orderName = (TextView)Currentview.findViewById(R.id.name);//名字
		TextView FaultDescName = (TextView)Currentview.findViewById(R.id.detail_name);//故障描述
		TextView msgTime = (TextView)Currentview.findViewById(R.id.time);//时间
		ImageView stateimg = (ImageView)Currentview.findViewById(R.id.state_img);
		ImageView red = (ImageView)Currentview.findViewById(R.id.isview_red);
		
		
		
		OrderModel orderModel = infolist.get(position);
		FaultDescName.setText(orderModel.getFaultDesc());
		orderName.setText(orderModel.getLogicName());
		String begain = orderModel.getCreateTime();//创建时间
		if (begain!=null) {
			String formatTimebegin = begain.substring(0, 19);//取前19个字符 yyyy-MM-ddTHH:mm:ss，再替换T
			String end = formatTimebegin.replace("T"," ");
			String time = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			try {
				date = sdf.parse(end);
				time = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If parsing failed, date still holds the new Date() value, so the relative text is
			// computed from the current moment.
			if(!m_bIsAbsTime)//不显示绝对时间时显示相对时间
				time = AppUtils.getPassedDateStr(date);
			msgTime.setText(time);
		}
		String isview = orderModel.getIsView();
		if (isview!=null) {
			// Only values ending in "false" turn the red marker on; rows are never reused, so
			// every other row keeps the layout's default visibility.
			if (isview.endsWith("false")) {
				red.setVisibility(View.VISIBLE);
			}
		}
		// Codes outside this chain, such as 7 or 12, leave the image with the layout's default
		// background.
		if (orderModel.getState().equalsIgnoreCase("1")) {
			stateimg.setBackgroundResource(R.drawable.unchuli);//已派发状态
		}else if(orderModel.getState().equalsIgnoreCase("3")){
			stateimg.setBackgroundResource(R.drawable.jiedan);//已接单
		}else if(orderModel.getState().equalsIgnoreCase("4")){
			stateimg.setBackgroundResource(R.drawable.chuli);//处理中
		}else if(orderModel.getState().equalsIgnoreCase("6")){
			stateimg.setBackgroundResource(R.drawable.guaqi);//挂起
		}else if(orderModel.getState().equalsIgnoreCase("8")){
			// For state 8, getIsCheck must not be null: "false" selects the completed icon and any
			// other value the waiting-for-check icon.
			if (orderModel.getIsCheck().equalsIgnoreCase("false")) {
				stateimg.setBackgroundResource(R.drawable.completed);//完成
			}else{
				stateimg.setBackgroundResource(R.drawable.waitcheck);//待验收
			}
		}else if(orderModel.getState().equalsIgnoreCase("5")){
			stateimg.setBackgroundResource(R.drawable.completed);//完成
		}else if(orderModel.getState().equalsIgnoreCase("11")){
			stateimg.setBackgroundResource(R.drawable.chuli);//拒绝验收
		}
		
		
		return Currentview;
	}

	/**
	 * 用于清空列表
	 */
	public void clearTheList() {
		if (infolist != null) {
			infolist.clear();
		}else {
			infolist = new ArrayList<OrderModel>();
		}
		notifyDataSetChanged();//刷新listview
	}

	//清空列表，填入参数
	public void cleanAndChangelist(List<OrderModel> li,
			Boolean bIs_AbsTime) {
		m_bIsAbsTime = bIs_AbsTime;
		
		if(infolist != null)
		{
			infolist.clear();
		}
		else
		{
			infolist = new ArrayList<OrderModel>();
		}
		// The list cleared above was the old one; li replaces it and is sorted in place, so the
		// caller's own list gets reordered.
		infolist = li;
		sort();
		notifyDataSetChanged();
	}



	private void sort() {
		
		if(infolist != null){
			Collections.sort(infolist, comp);
		}
	}
}
