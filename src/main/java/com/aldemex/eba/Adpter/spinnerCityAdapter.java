/*
 * Fills a drop-down with one row per CityResultModel, showing its city name through the shared
 * spinnerModelAdapter base.
 */
package com.aldemex.eba.Adpter;

import android.app.Activity;

import com.aldemex.eba.Model.CityResultModel;

import java.util.List;

public class spinnerCityAdapter extends spinnerModelAdapter<CityResultModel>{

	public spinnerCityAdapter(List<CityResultModel> list, Activity act){
		super(list, act);
	}

	@Override
	protected String getText(CityResultModel item) {
		return item.getCityName();
	}

}
