/*
 * Base for the drop-down adapters: each subclass only supplies getText, and the base maps the held
 * list onto BaseAdapter's count, item and view calls, putting that text into the cityname TextView
 * of layout drop_down_item for every row.
 */
package com.aldemex.eba.Adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.eba.R;

import java.util.List;

/**
 * A drop-down of models, one text each; changelist keeps the caller's list, which callers index
 * by position.
 */
public abstract class spinnerModelAdapter<M> extends BaseAdapter{

	private List<M> list;
	private Activity mact;

	public spinnerModelAdapter(List<M> list, Activity act){
		this.list = list;
		mact = act;
	}

	protected abstract String getText(M item);

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so after changelist swaps the list an id names a row,
		// not a model.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View Currentview = View.inflate(mact, R.layout.drop_down_item, null);
		TextView text = (TextView)Currentview.findViewById(R.id.cityname);
		text.setText(getText(list.get(position)));
		return Currentview;
	}

	public void changelist(List<M> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
