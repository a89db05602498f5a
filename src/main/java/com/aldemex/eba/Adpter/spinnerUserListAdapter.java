package com.aldemex.eba.Adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.eba.Model.UserItem;
import com.aldemex.eba.R;

import java.util.List;

/**
 * A drop-down of UserItems; changelist keeps the caller's list, which callers index by position.
 */
public class spinnerUserListAdapter extends BaseAdapter{

	private List<UserItem> list;
	private Activity mact;

	public spinnerUserListAdapter(List<UserItem> list, Activity act){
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
		text.setText(list.get(position).UserName);
		return Currentview;
	}

	public void changelist(List<UserItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
