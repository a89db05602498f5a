/*
 * Turns a list of saved fault reports into list rows, each showing the description and the
 * creation time. The list is held by reference until changeList replaces it and tells the ListView
 * to redraw.
 */
package com.aldemex.eba.ReportFault;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.eba.Model.FaultOrderModel;
import com.aldemex.eba.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FaultOrderAdapter extends BaseAdapter {

	private Activity activity;
	private List<FaultOrderModel> faultList;

	public FaultOrderAdapter(List<FaultOrderModel> list, Activity _activity) {
		faultList = list;
		activity = _activity;
	}

	@Override
	public int getCount() {
		return faultList.size();
	}

	@Override
	public Object getItem(int position) {
		return faultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row view is inflated on every call; convertView is not reused.
		View currView = View.inflate(activity, R.layout.eba_fault_item, null);
		FaultOrderModel faultModel = (FaultOrderModel) getItem(position);
		TextView mTextViewDesc = (TextView) currView
				.findViewById(R.id.fault_desc);
		TextView mTextViewTime = (TextView) currView
				.findViewById(R.id.fault_time);
		mTextViewDesc.setText(faultModel.getFaultDesc());

		// Keeps the first 19 characters of the stored time and turns the T separator into a space,
		// which matches the yyyy-MM-dd HH:mm:ss pattern; a value shorter than 19 characters throws
		// here. Parsing and formatting again with the same pattern normalises the fields, and if
		// parsing fails, time stays null.
		String createTime = faultModel.getCreateTime().substring(0, 19).replace("T", " ");
		String time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date createDate = sdf.parse(createTime);
			time = sdf.format(createDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		mTextViewTime.setText(time);
		return currView;
	}

	public void changeList(List<FaultOrderModel> list) {
		faultList = list;
		notifyDataSetChanged();
	}
}
