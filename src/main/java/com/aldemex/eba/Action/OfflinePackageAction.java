/*
 * Builds the offline package request; parseJson hands the reply to OfflinePackageResult and lets
 * any parse error reach the caller.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

public class OfflinePackageAction extends SoapAction<OfflinePackageResult>{

	public OfflinePackageAction(String action, Context context) {
		super(action, context);

	}
	@Override
	protected OfflinePackageResult parseJson(String json) throws Exception {
		OfflinePackageResult ret = new OfflinePackageResult();
		ret.parseData(json);
		
		return ret;
	}

}
