/*
 * Builds a request whose reply parseJson turns into a HasNewOrderResult. It extends the raw
 * SoapAction, so parseJson is typed as Object and callers must cast.
 */
package com.aldemex.eba.Action;

import android.content.Context;

import com.aldemex.eba.utils.SoapAction;

public class HasNewOrderAction extends SoapAction {

    public HasNewOrderAction(String action, Context context) {
        super(action, context);
    }

    @Override
    protected Object parseJson(String json) throws Exception {
        HasNewOrderResult ret = new HasNewOrderResult();
        ret.parseData(json);
        return ret;
    }

}
