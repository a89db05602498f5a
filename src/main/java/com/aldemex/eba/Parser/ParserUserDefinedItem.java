/*
 * Writes each parsed user-defined row into User_define_table through UserDefinedDao, matching
 * values by position to the columns in args; getItemResult then returns null.
 */
package com.aldemex.eba.Parser;

import com.aldemex.eba.utils.DB.UserDefinedDao;

import java.util.ArrayList;
import java.util.Map;

public class ParserUserDefinedItem extends ParserItem{
	
	Map<Integer,String[]> jsonreult;

String args="IsDefault,UpdateTime,AddUserName,PName,DictionaryName,AddUserID,DictionaryID,UpdateUserID,Remark,Pid,IsUpdate,AddTime,UpdateUserName";
	public ParserUserDefinedItem(Map<Integer,String[]> result){
		this.jsonreult=result;
		
	}

	public ArrayList<String> getItemResult() {
		// Rows are fetched by keys 0 to size-1, which match the gap-free keys that ParserContext
		// assigns.
		for (int i = 0; i < jsonreult.size(); i++){
			
			  UserDefinedDao.insertOrUpdate("User_define_table", args, jsonreult.get(i));
			  
		}
		return null;
	}

}
