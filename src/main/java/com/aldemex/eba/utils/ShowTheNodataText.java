/*
 * Keeps a TextView and a message; ShowTheData makes the view visible and sets that message as its
 * text.
 */
package com.aldemex.eba.utils;

import android.view.View;
import android.widget.TextView;

/**
 * 对于范例初始化需要显示的没有数据Text
 *
 */
public class ShowTheNodataText {
	
	
	private String message;
	private TextView textView;
	
	public ShowTheNodataText(TextView text,String showString)
	{
		message=showString;
		textView= text;
	} 
	
	public void ShowTheData()
	{
		textView.setVisibility(View.VISIBLE);
		textView.setText(message);
		
	}
	
	
	

}
