/*
 * Spinner adapter that turns state codes into labels: 3 to pending, 4 to in progress, 5 to
 * awaiting acceptance and 6 to completed. Any other code keeps whatever text the layout gives the
 * cityname view.
 */
package com.aldemex.eba.Adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.eba.R;

import java.util.List;

public class spinnerStateAdapter extends BaseAdapter{
	
	private List<String> list;
	private Activity mact;

	public spinnerStateAdapter(List<String> list, Activity act){
		this.list = list;
		mact = act;
	}
	
	
	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		
		View Currentview = View.inflate(mact, R.layout.drop_down_item, null);
		TextView statetext = (TextView)Currentview.findViewById(R.id.cityname);
		
		String state = list.get(position);
		// The four checks are independent ifs, but the codes differ, so at most one sets the text.
		if (state.equalsIgnoreCase("3")) {
			statetext.setText("待处理");
		}
		if (state.equalsIgnoreCase("4")) {
			statetext.setText("处理中");
		}
		if (state.equalsIgnoreCase("5")) {
			statetext.setText("待验收");
		}
		if (state.equalsIgnoreCase("6")) {
			statetext.setText("已完成");
		}
		
		return Currentview;
	}


	public void changelist(List<String> list) {
		// The reference is replaced without copying, so later edits to the caller's list appear on
		// the next refresh.
		this.list = list;
		notifyDataSetChanged();
		
	}

}
