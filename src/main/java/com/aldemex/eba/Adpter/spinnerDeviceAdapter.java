package com.aldemex.eba.Adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.eba.Model.DeviceResultModel;
import com.aldemex.eba.R;

import java.util.List;

/**
 * A drop-down of DeviceResultModels; changelist keeps the caller's list, which callers index by position.
 */
public class spinnerDeviceAdapter extends BaseAdapter{

	private List<DeviceResultModel> list;
	private Activity mact;

	public spinnerDeviceAdapter(List<DeviceResultModel> list, Activity act){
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
		TextView text = (TextView)Currentview.findViewById(R.id.cityname);
		text.setText(list.get(position).getLogicName());
		return Currentview;
	}

	public void changelist(List<DeviceResultModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
