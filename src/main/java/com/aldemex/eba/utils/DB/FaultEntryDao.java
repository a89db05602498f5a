/*
 * Stores fault entries in t_fault_entry, one row per logic equipment id. Rows are written and
 * removed through insertOrUpdate and clear from the DB base class, and read back per creating user
 * as FaultOrderModel objects.
 */
package com.aldemex.eba.utils.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.eba.Model.FaultOrderModel;

import java.util.ArrayList;
import java.util.List;

public class FaultEntryDao extends DB {
	

	private static final String TAG = FaultEntryDao.class.getCanonicalName();
	
	public static final String TABLE_NAME = "t_fault_entry";
	public static final String ID = "_id";	
	public static final String LID = "LogicEquipID";
	public static final String FTID = "FaultTypeID";
	public static final String NRP = "NoRepairPhoto";
	public static final String FD = "FaultDesc";
	public static final String CUID = "CreateUserID";
	public static final String CTIME = "CreateTime";
	
	/**
	 * LogicEquipID is UNIQUE, so a second entry for the same equipment conflicts with the first.
	 * CreateTime is filled with local time at insert, which is why the field lists below never
	 * carry it.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE [" + TABLE_NAME + "] (" +
			"[_id] INTEGER NOT NULL PRIMARY KEY autoincrement," + 
			"[" + LID + "] STRING unique NOT NULL," + 
			"[" + FTID + "] STRING NOT NULL," + 
			"[" + NRP + "] STRING NOT NULL," +
			"[" + FD + "] STRING NOT NULL," + 
			"[" + CUID + "] STRING NOT NULL," +
			"[" +CTIME+"] TIMESTAMP default (datetime('now', 'localtime')));";
	
	
	/**
	 * The values array must match the six listed columns in order: row id, equipment id, fault
	 * type, photo, description, user id.
	 */
	public boolean insertOrUpdate(Object[] values){
		String field = "_ID," + LID + "," + FTID + "," + NRP + "," + FD + "," + CUID;
		return insertOrUpdate(TABLE_NAME, field, values);
	}
	
	/**
	 * It passes the same column list and table to the same base method as insertOrUpdate, so the
	 * two calls behave alike.
	 */
	public boolean update(Object[] values){
		String field = "_ID," + LID + "," + FTID + "," + NRP + "," + FD + "," + CUID;
		return insertOrUpdate(TABLE_NAME, field, values);
	}
	
	/**
	 * Columns are read by name from select *, so adding table columns does not shift these reads.
	 * A user with no rows gets an empty list.
	 */
	public List<FaultOrderModel> findAll(String userID){
		SQLiteDatabase db = this.getDB(false);
		List<FaultOrderModel> result = new ArrayList<FaultOrderModel>();
		String selectSql = "select * from " + TABLE_NAME + " where " + CUID + " = ?;";
		Cursor c = db.rawQuery(selectSql, new String[]{userID});
		while (c.moveToNext()) {
			FaultOrderModel model = new FaultOrderModel();
			model.setId(c.getString(c.getColumnIndex(ID)));
			model.setLogicEquipID(c.getString(c.getColumnIndex(LID)));
			model.setFaultTypeID(c.getString(c.getColumnIndex(FTID)));
			model.setNoRepairPhoto(c.getString(c.getColumnIndex(NRP)));
			model.setFaultDesc(c.getString(c.getColumnIndex(FD)));
			model.setCreateUserID(c.getString(c.getColumnIndex(CUID)));
			model.setCreateTime(c.getString(c.getColumnIndex(CTIME)));
			result.add(model);
		}
		c.close();
		return result;
	}
	
	/**
	 * The id is joined into the text "_id = <id>" and passed to clear from the base class as its
	 * condition.
	 */
	public boolean delete(String _id){
		String where = ID + " = " + _id;
		return clear(TABLE_NAME, where);
	}

}
