/*
 * Fills a drop-down with one row per ProjectResultModel, showing the project name through the
 * shared spinnerModelAdapter base.
 */
package com.aldemex.eba.Adpter;

import android.app.Activity;

import com.aldemex.eba.Model.ProjectResultModel;

import java.util.List;

public class spinnerProjectAdapter extends spinnerModelAdapter<ProjectResultModel>{

	public spinnerProjectAdapter(List<ProjectResultModel> list, Activity act){
		super(list, act);
	}

	@Override
	protected String getText(ProjectResultModel item) {
		return item.getProjectName();
	}

}
