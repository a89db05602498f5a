/*
 * Fills a drop-down with one row per UserItem, labelling it with the item's UserName field through
 * spinnerModelAdapter.
 */
package com.aldemex.eba.Adpter;

import android.app.Activity;

import com.aldemex.eba.Model.UserItem;

import java.util.List;

public class spinnerUserListAdapter extends spinnerModelAdapter<UserItem>{

	public spinnerUserListAdapter(List<UserItem> list, Activity act){
		super(list, act);
	}

	@Override
	protected String getText(UserItem item) {
		return item.UserName;
	}

}
