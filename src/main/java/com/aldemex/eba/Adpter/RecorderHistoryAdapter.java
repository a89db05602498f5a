/*
 * Renders order-handling history rows. Each row shows one OrderModel's handle time, handling user,
 * a coloured state label and its handle note. getView inflates a new row on every call and ignores
 * convertView, then fills the four TextView fields, so those fields only point at the most
 * recently built row. changelist empties the current list before switching to the new one and
 * refreshing.
 */
package com.aldemex.eba.Adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecorderHistoryAdapter extends BaseAdapter{
	/**
	 * Held by reference: changelist calls clear on it, so whoever passed this list in sees it
	 * emptied as well.
	 */
	private List<OrderModel> thislist;//数据
	private Activity thisactivity;
	private TextView timetext;//创建时间
	private TextView nametext;//返回人名
	private TextView statetext;//操作状态
	private TextView detailtext;//备注
	

	/**
	 * The raw List is stored unchecked, so its elements must be OrderModel or the cast in getView
	 * fails.
	 */
	public RecorderHistoryAdapter(List thislist, Activity thisactivity) {
		this.thislist = thislist;
		this.thisactivity = thisactivity;
	}


	public int getCount() {
		return thislist.size();
	}


	public Object getItem(int position) {
		return thislist.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		
		View Currentview = View.inflate(thisactivity, R.layout.record_history_item, null);
		timetext  = (TextView) Currentview.findViewById(R.id.timetext);
		nametext  = (TextView) Currentview.findViewById(R.id.nametext);
		statetext  = (TextView) Currentview.findViewById(R.id.statetext);
		detailtext  = (TextView) Currentview.findViewById(R.id.detailtext);
		
		OrderModel thismodel = thislist.get(position);
		String begain = thismodel.getHandleTime();//创建时间
		if (begain!=null) {
			// The handle time needs at least 19 characters: text shaped like
			// yyyy-MM-ddTHH:mm:ss.SSS is cut to yyyy-MM-ddTHH:mm:ss and the T becomes a space, and
			// parsing then formatting with the same pattern gives that text back.
			String end = begain.substring(0, 19).replace("T"," ");
			String time = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			try {
				date = sdf.parse(end);
				time = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If parsing failed, time is still null at this point and null is what reaches
			// setText.
			timetext.setText(time);
		}
		
		nametext.setText(thismodel.getHandleUser());//返回人名
		
		//操作状态
		if (thismodel.getState().equalsIgnoreCase("1")) {
			statetext.setText("(派发)");
			int colorint = thisactivity.getResources().getColor(R.color.chuli_color);
			statetext.setTextColor(colorint);
		}
		// Codes 1 and 3 are separate checks, while 4 onward forms one else-if chain; the codes
		// differ, so at most one branch sets the label. Any other code leaves the layout's default
		// text. getState must not return null.
		if (thismodel.getState().equalsIgnoreCase("3")) {
			statetext.setText("(接单)");
			int colorint = thisactivity.getResources().getColor(R.color.chuli_color);
			statetext.setTextColor(colorint);
		}
		if (thismodel.getState().equalsIgnoreCase("4")) {
			statetext.setText("(处理中)");
			int colorint = thisactivity.getResources().getColor(R.color.chuli_color);
			statetext.setTextColor(colorint);
		}else if(thismodel.getState().equalsIgnoreCase("6")){
			statetext.setText("(挂起)");
			int colorint = thisactivity.getResources().getColor(R.color.guaqi_color);
			statetext.setTextColor(colorint);
		}else if(thismodel.getState().equalsIgnoreCase("7")){
			statetext.setText("(取消挂起)");
			int colorint = thisactivity.getResources().getColor(R.color.chuli_color);
			statetext.setTextColor(colorint);
		}else if(thismodel.getState().equalsIgnoreCase("8")){
			statetext.setText("(完成)");
			int colorint = thisactivity.getResources().getColor(R.color.daiyanshou_color);
			statetext.setTextColor(colorint);
		}else if(thismodel.getState().equalsIgnoreCase("11")){
			statetext.setText("(拒绝验收)");
			int colorint = thisactivity.getResources().getColor(R.color.guaqi_color);
			statetext.setTextColor(colorint);
		}else if(thismodel.getState().equalsIgnoreCase("12")){
			statetext.setText("(转单)");
			int colorint = thisactivity.getResources().getColor(R.color.guaqi_color);
			statetext.setTextColor(colorint);
		}
		
		detailtext.setText(thismodel.getHandleNote());
		
		return Currentview;
	}


	public void changelist(List<OrderModel> li) {
		thislist.clear();
		thislist = li;
		notifyDataSetChanged();
		
	}


}
