/*
 * Lists OrderModel entries, each row showing the fault description and the creation time rewritten
 * as yyyy-MM-dd HH:mm:ss; a new row is inflated for every position.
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

public class RecordlistAdpter extends BaseAdapter{
	
	
	private List<OrderModel> list;
	private Activity mact;
	
	public RecordlistAdpter(List list, Activity act) {
		this.list = list;
		mact = act;
	}

	
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return list!=null?list.size():0;
	}

	
	public Object getItem(int position) {
		return list.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View Currentview = View.inflate(mact, R.layout.weixiu_detail_item, null);
		TextView FaultDescName = (TextView)Currentview.findViewById(R.id.detail_name);
		TextView msgTime = (TextView)Currentview.findViewById(R.id.time);
		OrderModel model = list.get(position);
		FaultDescName.setText(model.getFaultDesc());
		
		//时间处理
		String begain = model.getCreateTime();//创建时间
		if (begain!=null) {
			// The creation time must be at least 19 characters long, and the T between date and
			// time is replaced by a space before parsing.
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
			msgTime.setText(time);
		}
		return Currentview;
	}


	public void changelist(List<OrderModel> li) {
		// Only the reference changes; the previous list is not cleared.
		list = li;
		notifyDataSetChanged();
	}

}
