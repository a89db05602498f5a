package com.aldemex.eba.utils.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 *  设备信息表操作
 */
public class DeviceInformationDao extends DB {

	// logicEquipID,logicName, projectID 设备组件id，设备名称  projectName项目名称
	private static final String TABLE_NAME = "device_information_table";
	private static final String LEID = "logicEquipID";
	private static final String ECODE = "equipCode";
	private static final String LNAME = "logicName";
	private static final String PNAME = "projectName";
	private static final String PRID = "projectID";
	private static final String REMARK = "remark";
	private static final String SPECIFICATION = "specification";
	private static final String MNUM = "modelNumber";
	private static final String ETYPEID = "equipTypeID";
	private static final String MFACTURER = "manufacturer";
	private static final String INSTALLER = "installer";
	private static final String INSTALLDATE = "installDate";
	private static final String INSTALLSITE = "installSite";
	private static final String USEDDATE = "usedDate";
	private static final String USEDYEAR = "usedYear";
	private static final String SUPPLIER = "supplier";
	private static final String SCONTACT = "supplierContact";
	private static final String STEL = "supplierTel";
	private static final String MDEPT = "maintainDept";
	private static final String MID = "maintainerID";
	private static final String MNAME = "maintainerName";
	private static final String EPHOTOPATH = "equipPhotoPath";
	private static final String USESTATEID = "usestateID";
	private static final String BRAND = "brand";
	private static final String CITYID = "CityID";
	/**
	 * SQLite gives a column declared STRING numeric affinity, not text affinity, so digit-only
	 * values may be stored as numbers.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE ["+TABLE_NAME+"] (" +
			"[_id] INTEGER NOT NULL PRIMARY KEY autoincrement," +
			"["+LEID+"] STRING," +
			"["+ECODE+"] STRING," +//basic-equipCode	STRING	N	Y	N	Y	设备编号,仅设备信息接口使用,在报修单接口中没有返回
			"["+LNAME+"] STRING ," +
			"["+PNAME+"] STRING," +
			"["+PRID+"] STRING," +
			"["+REMARK+"] STRING," +
			"["+SPECIFICATION+"] STRING," +//N			
			"["+MNUM+"] STRING," +//basic-modelNumber	STRING	N	Y	N	Y	型号
			"["+ETYPEID+"] STRING," +//设备类型
			"["+MFACTURER+"] STRING," +//basic-manufacturer	STRING	N	Y	N	N	厂商
			"["+INSTALLER+"] STRING," +//basic-installer	STRING	N	Y	N	N	安装方,在设备信息接口中无数据返回
			"["+INSTALLDATE+"] STRING," +//basic-installDate	STRING	N	Y	N	N	安装时间
			"["+INSTALLSITE+"] STRING," +//basic-installSite	STRING	N	Y	N	N	安装位置
			"["+USEDDATE+"] STRING," +//basic-usedDate	STRING	N	Y	N	N	开始使用时间
			"["+USEDYEAR+"] STRING," +//basic-usedYear	STRING	N	Y	N	Y	使用年限
			"["+SUPPLIER+"] STRING," +//basic-supplier	STRING	N	Y	N	Y	供方
			"["+SCONTACT+"] STRING," +//supplierContact	STRING	N	Y	N	N	供方联系人
			"["+STEL+"] STRING," +//supplierTel	STRING	N	Y	N	N	供方电话
			"["+MDEPT+"] STRING," +//basic-maintainDept	STRING	N	Y	N	N	维保方,即运维班组
			"["+MID+"] STRING," +//basic-maintainerID	STRING	N	Y	N	N	维保人Id
			"["+MNAME+"] STRING," +//basic-maintainerName	STRING	N	Y	N	N	维保人名称
			"["+EPHOTOPATH+"] STRING," +//basic-equipPhotoPath	STRING	N	Y	N	Y	设备外观图片
			"["+USESTATEID+"] STRING," +//basic-usestateID	STRING	N	Y	N	N	设备使用情况,用于判断是否可以提交报修单
			"["+BRAND+"] STRING," +//Brand
			"["+CITYID+"] STRING," +//设备所属城市
			"CONSTRAINT MEM_KEY UNIQUE(_id));";
		
	/**
	 * 更具设备id获取设备信息
	 * @param id
	 * @return
	 */
	public ArrayList<String> getDeviceInformationFromID(String id){
		// Returns an empty list when no row matches the id.
		ArrayList<String> result = new ArrayList<String>();
		SQLiteDatabase db = getDB(false);
		// The order of the select list does not matter, because values are read by column name.
		String selectSql = "select "+
				PNAME+","+
				LNAME+","+
				REMARK+","+
				INSTALLSITE+","+
				MNUM+","+
				ETYPEID+","+
				BRAND+","+
				CITYID+","+
				ECODE+","+
				PRID+
				" from "+TABLE_NAME+ " where "+LEID+" = ?;";
		Cursor c = db.rawQuery(selectSql, new String[]{id});
		while (c.moveToNext()) {
			String projectname = c.getString(c.getColumnIndex(PNAME));
			String logicname = c.getString(c.getColumnIndex(LNAME));
			String remark = c.getString(c.getColumnIndex(REMARK));
			String installsite = c.getString(c.getColumnIndex(INSTALLSITE));
			String modelNumber = c.getString(c.getColumnIndex(MNUM));
			String equipTypeID = c.getString(c.getColumnIndex(ETYPEID));
			String brand = c.getString(c.getColumnIndex(BRAND));
			String cityID = c.getString(c.getColumnIndex(CITYID));
			String projectID = c.getString(c.getColumnIndex(PRID));
			String equipCode = c.getString(c.getColumnIndex(ECODE));
			// The list is cleared for each row, so with several rows for one id only the last one
			// is returned.
			result.clear();
			// Callers read by index: 0 projectName, 1 logicName, 2 remark, 3 installSite, 4
			// modelNumber, 5 equipTypeID, 6 brand, 7 CityID, 8 equipCode, 9 projectID. Keep this
			// order when adding fields.
			result.add(projectname);
			result.add(logicname);
			result.add(remark);
			result.add(installsite);
			result.add(modelNumber);
			result.add(equipTypeID);
			result.add(brand);
			result.add(cityID);
			result.add(equipCode);
			result.add(projectID);
		}
		c.close();
		return result;
	}

}
