/*
 * Binds work orders to list rows, each showing the order's logic name, fault description, creation
 * time and a state icon. The adapter keeps the caller's list object, not a copy. Its time mode,
 * absolute or relative to now, is set only through changeList and applies to every row drawn after
 * that.
 */
package com.aldemex.eba.CheckOrder;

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
import java.util.Date;
import java.util.List;

public class CheckWorkOrderAdpter  extends BaseAdapter {
	private List<OrderModel> list;
	private Activity activity;
	
	private Boolean m_bIsAbsTime = false;// 是否使用绝对时间显示
	
	public CheckWorkOrderAdpter(List list, Activity activity){
		this.list = list;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View Currentview = View.inflate(activity, R.layout.work_order_item, null);
		
		TextView orderName = (TextView) Currentview.findViewById(R.id.name);
		TextView FaultDescName = (TextView) Currentview.findViewById(R.id.detail_name);
		TextView msgTime = (TextView) Currentview.findViewById(R.id.time);
		ImageView stateimg = (ImageView)Currentview.findViewById(R.id.state_img);
		OrderModel orderModel = list.get(position);
		FaultDescName.setText(orderModel.getFaultDesc());
		orderName.setText(orderModel.getLogicName());
		
		
		String begain = orderModel.getCreateTime();
		if (begain != null) {
			// createTime needs at least 19 characters: a value shaped like yyyy-MM-ddTHH:mm:ss.fff
			// is cut to yyyy-MM-dd HH:mm:ss, which the pattern below parses.
			String end = begain.substring(0, 19).replace("T", " ");
			String time = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// If parsing fails, createDate stays the current time and time stays null, so absolute
			// mode shows empty text.
			Date createDate = new Date();
			try {
				createDate = sdf.parse(end);
				time = sdf.format(createDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!m_bIsAbsTime)
				time = AppUtils.getPassedDateStr(createDate);
			
			msgTime.setText(time);
		}
		// State "5", in any case, selects the checked icon, and any other state selects the
		// waiting icon.
		if(orderModel.getState().equalsIgnoreCase("5")){
			stateimg.setBackgroundResource(R.drawable.checked);
		}else{
			stateimg.setBackgroundResource(R.drawable.waitcheck);
		}
		return Currentview;
	}

	public void changeList(List<OrderModel> li, Boolean bIs_AbsTime) {
		m_bIsAbsTime = bIs_AbsTime;
		
		// Empties the list held until now, which is a caller's object, before switching to li. If
		// li were that same object, it would be left empty.
		list.clear();
		list = li;
		notifyDataSetChanged();
	}
}
