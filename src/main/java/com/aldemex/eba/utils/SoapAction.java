/*
 * Subclasses fix the method name and supply parseJson; callers add the shared header fields and a
 * listener, and the runner builds the request from getWsdl, getSoapAction, getTargetNameSpace and
 * getJsonObject, then reports back through onFinish or onError. Each setter goes through
 * addJsonParam into one JSONObject, so setting the same key twice keeps only the last value.
 */
package com.aldemex.eba.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aldemex.eba.application.EbaApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Future;

/**
 * One call of the back end's doAct operation: the method goes out as "operate", the parameters
 * added with addJsonParam as "args". ProtocolManager runs it on a pool thread; the listener is
 * called on the main thread.
 */
public abstract class SoapAction<T> {

    private static final String NAMESPACE = "http://tempuri.org/";

    private String method;
    private Context context;
    private JSONObject jsonObject = new JSONObject();
    private ActionListener<T> listener;
    private Future<?> future;

    public interface ActionListener<T> {
        void onSucceed(T result);

        void onError(int resultCode);
    }

    protected SoapAction(String method, Context context) {
        this.method = method;
        this.context = context;
    }

    /**
     * Runs on the main thread inside onFinish; anything it throws turns the call into onError.
     */
    protected abstract T parseJson(String json) throws Exception;

    /**
     * A JSONException is only printed, so that parameter is left out of the request without the
     * caller being told.
     */
    protected void addJsonParam(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setActionListener(ActionListener<T> listener) {
        this.listener = listener;
    }

    public void setTokenID(String tokenID) {
        addJsonParam("TokenID", tokenID);
    }

    public void setMsgID(String msgID) {
        addJsonParam("MsgID", msgID);
    }

    public void setMsgTime(String msgTime) {
        addJsonParam("MsgTime", msgTime);
    }

    public void setMsgCode(String msgCode) {
        addJsonParam("MsgCode", msgCode);
    }

    public void setJsonData(String jsonData) {
        addJsonParam("JsonData", jsonData);
    }

    public void setLanguage(String language) {
        addJsonParam("Language", language);
    }

    /**
     * Sent as one nested object under the Version key.
     */
    public void setVersion(Integer major, Integer minor, Integer build, Integer revision,
            Integer majorRevision, Integer minorRevision) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("Major", major);
            jo.put("Minor", minor);
            jo.put("Build", build);
            jo.put("Revision", revision);
            jo.put("MajorRevision", majorRevision);
            jo.put("MinorRevision", minorRevision);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addJsonParam("Version", jo);
    }

    public String getMethod() {
        return method;
    }

    public String getTargetNameSpace() {
        return NAMESPACE;
    }

    /**
     * The server address the login screen stored: ip, and ip:port when a port is given.
     */
    public String getWsdl() {
        // Read on every call, so a changed server setting applies to the next request; for example
        // serverip "host" with serverport "81" becomes "host:81", and an empty port leaves just
        // "host".
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String host = settings.getString("serverip", "");
        String port = settings.getString("serverport", "");
        if (!port.equals("")) {
            host = host + ":" + port;
        }
        return "http://" + host + "/EbaService.asmx";
    }

    public String getSoapAction() {
        return NAMESPACE + "doAct";
    }

    /**
     * Only checks that a method and a context were given; the JSON parameters are not inspected.
     */
    public boolean isValid() {
        return method != null && context != null;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Parsing is posted to the main thread together with the listener call; a parse failure goes
     * to onError, which posts a second task, and with no listener a successful result is dropped.
     */
    public void onFinish(final String response) {
        EbaApplication.mHandler.post(new Runnable() {
            public void run() {
                T result;
                try {
                    result = parseJson(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError();
                    return;
                }
                if (listener != null) {
                    listener.onSucceed(result);
                }
            }
        });
    }

    public void onError() {
        EbaApplication.mHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    // -1 is the only code this class ever reports.
                    listener.onError(-1);
                }
            }
        });
    }
}
