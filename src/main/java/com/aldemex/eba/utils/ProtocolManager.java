/*
 * Runs SOAP actions on a cached thread pool. submitAction checks each action, queues it as an
 * ActionTask and gives the action its Future. The task builds a "doAct" request carrying the
 * action's method and JSON arguments, then calls the action's endpoint and SOAP action. It reports
 * the response text through onFinish, or calls onError when anything throws. When forTest is set,
 * validation and the network are both skipped.
 */
package com.aldemex.eba.utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 访问协议, 单例运行
 * 
 */
public class ProtocolManager {
    
    private static ProtocolManager instance;
    
    private ThreadPoolExecutor threadPool;
    
    /**
     * When true, submitAction accepts actions without isValid, and each task just calls onFinish
     * with "d".
     */
    private boolean forTest = false;

    private ProtocolManager() {
        // A cached pool creates threads on demand, so concurrent submissions run in parallel
        // rather than queueing.
        this.threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }
    
    public static ProtocolManager getProtocolManager() {
        if (instance == null) {
            instance = new ProtocolManager();
        }
        
        return instance;
    }
    
    /**
     * 执行动作
     * 
     * @param action 动作
     * @return 提交成功返回true, 结果通过onFinish()回调, 否则返回false 
     */
    public boolean submitAction(SoapAction<?> action) {
        // A null or invalid action is never scheduled, and the method falls through to return
        // false.
        if ((action != null) && (this.forTest || action.isValid())) {
            try {
                Future<?> future = this.threadPool.submit(new ActionTask(action));
                action.setFuture(future);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }
    
    private class ActionTask implements Runnable {      
        private SoapAction<?> action;

        public ActionTask(SoapAction<?> action) {
            this.action = action;
        }
        
        @Override
        public void run() {
            if (ProtocolManager.this.forTest) {

                action.onFinish("d");
            
            }else {
                SoapObject request;
                String targetNameSpace = action.getTargetNameSpace();

                request = new SoapObject(targetNameSpace,"doAct");
                
                String jsonBuffer="";
                JSONObject jsonContent = action.getJsonObject();
                
                // The request always has exactly two properties: "operate" holds the action's
                // method name, and "args" holds its JSON object serialized to text.
                request.addProperty("operate", action.getMethod());
                
                jsonBuffer = jsonContent.toString();
                System.out.println(jsonBuffer);
                request.addProperty("args",jsonBuffer);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;
                
                String wsdl = action.getWsdl();

                 AndroidHttpTransport trans = new AndroidHttpTransport(wsdl);
                 trans.debug = true;
                 action.getWsdl();
                 String soapAction = action.getSoapAction();                
                try {  
                     trans.call(soapAction, envelope);
                     Object result = envelope.getResponse();
                     action.onFinish(filterMassage(result));
                     // Returning here means the onError call below is reached only when something
                     // in the try block threw. An exception raised inside onFinish is also caught,
                     // so onError can follow an onFinish call.
                     return ;
                 } catch (IOException e) {
                     e.printStackTrace();
                 } catch (XmlPullParserException e) {
                     e.printStackTrace();
                 }catch (Exception e) {
                     e.printStackTrace();
                 }
                action.onError();
               
            }
        }        
    } 

    /**
     * 过滤消息: Vector结果取其中第一个字符串元素
     * 
     * @param result
     * @return
     */
    @SuppressWarnings("unchecked")
    private String filterMassage(Object result) {
        // Vector responses yield their first String element. For example, a Vector holding a
        // SoapPrimitive and then "ok" returns "ok", and a Vector with no String falls back to the
        // whole Vector's toString. A null response throws in toString, and that exception turns
        // into onError in run.
        if (result instanceof Vector) {
            for (Object obj : (Vector<Object>) result) {
                if (obj instanceof String) {
                    return obj.toString();
                }
            }
            
            return result.toString();
        } else {
            return result.toString();
        }
    }
}
