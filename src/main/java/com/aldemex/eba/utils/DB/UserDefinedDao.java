/*
 * Reads fault types from User_define_table, a dictionary whose rows point to a parent through Pid.
 * findFaultTypeByPid turns the children of one parent into two parallel lists: display names and
 * their dictionary ids. The lists are returned in a map under fixed keys.
 */
package com.aldemex.eba.utils.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  故障类型操作
 */
public class UserDefinedDao extends DB {

	// logicEquipID,logicName, projectID 设备组件id，设备名称  projectName项目名称
	private static  String TABLE_NAME = "User_define_table";
	private static final String DictionaryID = "DictionaryID";
	private static final String DictionaryName = "DictionaryName";
	
	private static final String Remark = "Remark";
	private static final String Pid = "Pid";
	private static final String PName = "PName";
	private static final String AddUserID = "AddUserID";
	private static final String AddUserName = "AddUserName";
	private static final String UpdateUserName = "UpdateUserName";
	private static final String AddTime = "AddTime";
	private static final String UpdateUserID = "UpdateUserID";
	private static final String UpdateTime = "UpdateTime";
	private static final String IsUpdate = "IsUpdate";//是否更新
	private static final String IsDefault = "IsDefault";//是否使用
	public static final String CREATE_TABLE = "CREATE TABLE ["+TABLE_NAME+"] (" +
			"[_id] INTEGER NOT NULL PRIMARY KEY autoincrement," +
			"["+DictionaryID+"] STRING," +
			"["+DictionaryName+"] STRING," +
			"["+Remark+"] STRING," +			
			"["+Pid+"] STRING," +
			"["+PName+"] STRING," +
			"["+AddUserID+"] STRING," +
			"["+AddUserName+"] STRING," +
			"["+UpdateUserName+"] STRING," +
			"["+AddTime+"] STRING," +
			"["+UpdateUserID+"] STRING," +
			"["+UpdateTime+"] STRING," +
			"["+IsUpdate+"] STRING," +
			"["+IsDefault+"] STRING," +
			"CONSTRAINT MEM_KEY UNIQUE(_id));";
	
	//更具pid查找故障
	public Map<String , ArrayList<String>> findFaultTypeByPid(String pid) {
		// If the cursor is null, the map comes back with no keys at all, and callers must allow
		// for that.
		Map<String , ArrayList<String>> map = new HashMap<String , ArrayList<String>>();
		ArrayList<String> nameStr = new ArrayList<String>();
		ArrayList<String> keyStr = new ArrayList<String>();
		SQLiteDatabase db = this.getDB(false);
		// DISTINCT only drops rows where both id and name repeat. The same name under different
		// ids still arrives more than once and is handled in the loop below.
		String selectSql = "select DISTINCT" +" "+ DictionaryID + ", " + DictionaryName + " from " + TABLE_NAME + " where " + Pid + " = ?;";
		Cursor c = db.rawQuery(selectSql, new String[]{pid});
		if(c != null) {
			while (c.moveToNext()) {
				// Names are de-duplicated, and an id is kept only with its name, so the two lists
				// line up; when two ids share a name, the first one stands for it.
				if (!nameStr.contains(c.getString(c.getColumnIndex(DictionaryName)))) {
					keyStr.add(c.getString(c.getColumnIndex(DictionaryID)));
					nameStr.add(c.getString(c.getColumnIndex(DictionaryName)));
				}
			}
			c.close();
			// The keys differ in case, "NameStr" and "keyStr", and callers must use them exactly.
			// For example, rows (1, Leak), (2, Noise), (3, Leak) give NameStr [Leak, Noise] and
			// keyStr [1, 2]. Both keys are present even when the lists are empty.
			map.put("NameStr", nameStr);
			map.put("keyStr", keyStr);
		}
		return map;
	}

}
