/*
 * Base type for decoded SOAP replies. Its public fields hold message header, error, login and
 * version details, and each subclass fills its own payload in parseData from the raw JSON text.
 */
package com.aldemex.eba.utils;

import com.aldemex.eba.Action.VersionModel;

import java.io.Serializable;

public abstract class SoapResult implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String mInfo = "";
    
    public String msgID;
    
    public String msgCode;
    
    public String msgTime;
    
    public String errorCode;
    
    public String errorMessage;
    
    public String tokenID;
    
    public String language;
    
    public boolean loginsuccess;
    
    public int nSuccess = 0;
    
    public VersionModel version;
    
    
    public abstract void parseData(String jsonData) throws Exception;
}
