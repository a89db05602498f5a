/*
 * Builds the heartbeat request, which carries only a token, a version and a language, and turns
 * its reply into a heartMoveResult. The setters pass their values to the inherited addJsonParam,
 * with setVersion nesting six numbers under "Version"; parseJson hands the raw reply text to
 * heartMoveResult.parseData.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 心跳包  接口
 */
public class heartMoveAction extends SoapAction {

	public heartMoveAction(String url, Context context) {
		super(url, context);
	}

	@Override
	protected Object parseJson(String json) throws Exception {
		heartMoveResult result = new heartMoveResult();
		result.parseData(json);
		return result;
	}

	public void setTokenID(String TokenID) {
		addJsonParam("TokenID", TokenID);
	}




	public void setVersion(Integer Major, Integer Minor, Integer Build,
			Integer Revision, Integer MajorRevision, Integer MinorRevision) {
		// A null argument is left out of the nested object, because org.json's put drops null
		// values.
		JSONObject jo = new JSONObject();
		try {
			jo.put("Major", Major);
			jo.put("Minor", Minor);
			jo.put("Build", Build);
			jo.put("Revision", Revision);
			jo.put("MajorRevision", MajorRevision);
			jo.put("MinorRevision", MinorRevision);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addJsonParam("Version", jo);
	}

	public void setLanguage(String Language) {
		addJsonParam("Language", Language);
	}

}
