/*
 * Reads a text file into a single string and walks JSON-array content, through one shared instance
 * that is created lazily.
 */
package com.aldemex.eba.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

public class PraserUtils {
	
	private static PraserUtils instance;

	/**
	 * The instance is built on the first call, and every later call returns that same object.
	 */
	public static PraserUtils getPraserManager() {
		if (instance == null) {
			instance = new PraserUtils();
		}
		return instance;
	}
	
	public void parserPackage(String filepath)
	{
		
	}
	
	/**
	 * 解析用户自定义内容
	 * @param content
	 */
	public void parserUserDefined(String content)
	{
		// The content must be a JSON array whose elements are all objects. Malformed text or a
		// non-object element throws JSONException, which is printed and swallowed, so the caller
		// gets no signal.
		try {
			JSONArray json = new JSONArray(content);
			for(int i =0 ;i<json.length();i++)
			{
				json.getJSONObject(i);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 解析维修包含的内容
	 * @param content
	 */
	public void parserMaintenance(String content)
	{
		try {
			JSONArray json = new JSONArray(content);
			for(int i =0 ;i<json.length();i++)
			{
				json.getJSONObject(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getContentString(String filepath)
	{
		// This stays "" when the file cannot be opened, so callers cannot tell a missing file from
		// an empty one.
		String content ="";
		FileInputStream is = null;
		File file = new File(filepath);
		try {
			is = new FileInputStream(file);
			if(is != null){
				// Text is decoded with the platform default charset.
				InputStreamReader isread = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isread);
				String line;
				while((line = reader.readLine())!=null){
					// Lines are joined with no separator, so a file holding "a", a newline and "b"
					// yields "ab".
					content+=line;
				}
				is.close();
			}
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return content;	
	}

}
