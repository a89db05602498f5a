/*
 * Writes each parsed maintenance row into maintenance_table through MaintenanceDao, matching
 * values by position to the columns in args, then returns null.
 */
package com.aldemex.eba.Parser;

import com.aldemex.eba.utils.DB.MaintenanceDao;

import java.util.ArrayList;
import java.util.Map;

public class ParserMaintenanceItem extends ParserItem{
	Map<Integer, String[]> jsonreult;

	String args = "Brand,DocID,CreateUserID,FaultTypeID,ModelNumber,LastUpdateTime,LastUpdateUserID,DocType," +
					"DocPath,ProcessMethod,EquipTypeID,CreateTime,Remark,DocName,SourceMeunID";
	public ParserMaintenanceItem(Map<Integer, String[]> result) {
		this.jsonreult = result;

	}

	public ArrayList<String> getItemResult() {
		
		// Stopping at size minus one gives the same range as i < size, and an empty map means no
		// passes.
		for (int i = 0; i <= jsonreult.size()-1; i++){

			  MaintenanceDao.insertOrUpdate("maintenance_table", args, jsonreult.get(i));
		}
		return null;
	}

}
