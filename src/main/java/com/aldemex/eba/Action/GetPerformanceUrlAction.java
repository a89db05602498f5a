/*
 * Builds a request with no extra parameters; parseJson turns its reply into a
 * GetPerformanceUrlResult carrying a URL and passes any parse error to the caller.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

public class GetPerformanceUrlAction extends SoapAction<GetPerformanceUrlResult> {

    public GetPerformanceUrlAction(String action, Context context) {
        super(action, context);
    }

    @Override
    protected GetPerformanceUrlResult parseJson(String json) throws Exception {
        GetPerformanceUrlResult ret = new GetPerformanceUrlResult();
        ret.parseData(json);

        return ret;
    }
}
