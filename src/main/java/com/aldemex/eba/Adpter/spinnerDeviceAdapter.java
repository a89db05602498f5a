/*
 * Fills a drop-down with one row per DeviceResultModel, labelling each row with the model's logic
 * name through the shared spinnerModelAdapter base.
 */
package com.aldemex.eba.Adpter;

import android.app.Activity;

import com.aldemex.eba.Model.DeviceResultModel;

import java.util.List;

public class spinnerDeviceAdapter extends spinnerModelAdapter<DeviceResultModel>{

	public spinnerDeviceAdapter(List<DeviceResultModel> list, Activity act){
		super(list, act);
	}

	@Override
	protected String getText(DeviceResultModel item) {
		return item.getLogicName();
	}

}
