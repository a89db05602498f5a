/*
 * Reports whether the current time is still before a fixed cutoff moment, through one lazily
 * created shared instance.
 */
package com.aldemex.eba.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EBALoginLimit
{
	static private EBALoginLimit  mlimit = null;
	
    static public EBALoginLimit getInstence()
    {
    	if(mlimit == null)
    	{
    		mlimit = new EBALoginLimit();
    	}
    	return mlimit;
    }
    
    
    
    /**
     * Both times are cut to whole seconds before the comparison, and the cutoff is parsed in the
     * device's default time zone. Returns true only before the cutoff, and false after it or if
     * parsing fails.
     */
    public boolean hasLimitToLogin()
    {    	
    	boolean value = false;
    	try
		{
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");	
		    String tartimestr = "2014-11-07 00:00:00";
			Date targetdate = sdf.parse(tartimestr);
			Date nowdate = new Date();
			long longtarget = targetdate.getTime()/1000;
			long longNow = nowdate.getTime()/1000;
			if(longNow < longtarget)
				value = true;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
    	return value;
    }
}
