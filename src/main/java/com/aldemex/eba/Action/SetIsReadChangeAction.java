/*
 * Sends a read-state change request; it has no parameter setters of its own, and its parseJson
 * hook turns the reply into a SetIsReadChangeResult.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

public class SetIsReadChangeAction extends SoapAction {

	public SetIsReadChangeAction(String url, Context context) {
		super(url, context);
	}

	@Override
	protected SetIsReadChangeResult parseJson(String data) throws Exception {
		SetIsReadChangeResult result = new SetIsReadChangeResult();
		result.parseData(data);
		return result;
	}

}
