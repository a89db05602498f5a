/*
 * Finds the main-part drawing documents in maintenance_table that suit one piece of equipment. Its
 * CREATE_TABLE string runs in DatabaseHelper.initTable. The one query matches model number,
 * equipment type, brand and source exactly, then returns distinct name and path pairs.
 */
package com.aldemex.eba.utils.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 *  主要部件图表操作
 */
public class MaintenanceDao extends DB {

	// logicEquipID,logicName, projectID 设备组件id，设备名称  projectName项目名称
	private static  String TABLE_NAME = "maintenance_table";
	private static final String DocID = "DocID";
	private static final String DocName = "DocName";
	private static final String DocType = "DocType";
	private static final String EquipTypeID = "EquipTypeID";//设备类型,当前说明书所支持的设备类型。
	private static final String FaultTypeID = "FaultTypeID";//故障类型，当前说明书所支持的故障类型。
	private static final String Brand = "Brand";//品牌，当前说明书所支持的品牌范围
	private static final String ModelNumber = "ModelNumber";//型号，当前说明书所支持的型号范围
	private static final String SourceMeunID  = "SourceMeunID";//文档来源，指当前说明书来自哪里，有些说明书来自厂商提供，有些说明书来自公司内部制定
	private static final String ProcessMethod = "ProcessMethod";//处理方式：处理方式，指当前故障的处理方法
	private static final String DocPath = "DocPath";
	private static final String Remark = "Remark";
	private static final String CreateTime = "CreateTime";//创建时间
	private static final String CreateUserID = "CreateUserID";//创建用户，指当前文档的创建人或者上传人
	private static final String LastUpdateTime = "LastUpdateTime";//最后修改时间
	private static final String LastUpdateUserID = "LastUpdateUserID";//最后修改人，指当前文档最后一次修改是由谁操作的
	public static final String CREATE_TABLE = "CREATE TABLE ["+TABLE_NAME+"] (" +
			"[_id] INTEGER NOT NULL PRIMARY KEY autoincrement," +
			"["+DocID+"] Text," +
			"["+DocName+"] Text," +
			"["+DocType+"] Text," +
			"["+EquipTypeID+"] Text," +
			"["+FaultTypeID+"] Text," +
			"["+Brand+"] Text," +
			"["+ModelNumber+"] Text," +
			"["+SourceMeunID+"] Text," +
			"["+ProcessMethod+"] Text," +
			"["+DocPath+"] Text," +
			"["+Remark+"] Text," +
			"["+CreateTime+"] Text," +
			"["+CreateUserID+"] Text," +
			"["+LastUpdateTime+"] Text," +
			"["+LastUpdateUserID+"] Text," +
			"CONSTRAINT MEM_KEY UNIQUE(_id));";
		
	/**
	 * 报修单选择故障类型，状态与服务变化的时候，根据型号，设备类，品牌，故障类型
	 * @param ModelNumber_value 型号
	 * @param equipTypeID_value 设备类型
	 * @param brand_value 品牌
	 * @param cityID_value 城市ID，与文档来源比对
	 * @return 查询到的主要部件图纸名称，与路径
	 */
	public ArrayList<ArrayList<String>> getMainpointInformation(
			String ModelNumber_value, String equipTypeID_value,
			String brand_value, String cityID_value){
		// The outer list stays empty when no row matches all four filters.
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		SQLiteDatabase db = getDB(false);
		// All four conditions must hold at once, and each is an exact text match. The city id is
		// compared with the SourceMeunID column, not with a city column.
		String selectSql = "select "+
				DocPath+","+
				DocName+
				" from "+TABLE_NAME+ " where "+
				ModelNumber+" = ?and "+
				EquipTypeID+"=?and "+
				Brand+"=?and "+
				SourceMeunID+"=?;";
		// The bind array order must follow the placeholders in order: model number, equipment
		// type, brand, then city id.
		Cursor c = db.rawQuery(selectSql, new String[]{ModelNumber_value,equipTypeID_value,brand_value,cityID_value});
		while (c.moveToNext()) {
			String DocPath_value = c.getString(c.getColumnIndex(DocPath));
			String DocName_value = c.getString(c.getColumnIndex(DocName));
			ArrayList<String> list = new ArrayList<String>();
			// Each inner list holds the name first and the path second. That is the reverse of the
			// select order, and callers read it by this position.
			list.add(DocName_value);
			list.add(DocPath_value);
			// ArrayList.equals compares element by element, so a repeated name and path pair is
			// added once. For example, rows (p1, A), (p1, A), (p2, B) give [[A, p1], [B, p2]].
			// Each check scans the whole result, so the work grows with the square of the row
			// count.
			if (!result.contains(list)) {
				result.add(list);
			}
		}
		c.close();
		return result;
	}
	

}
