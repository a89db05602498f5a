/*
 * Looks up the download record for one package file in package_down_table, whose CREATE_TABLE
 * string DatabaseHelper.initTable runs when the database is created. Every column except cityname
 * is NOT NULL, so any insert must supply the file id, version and both sizes.
 */
package com.aldemex.eba.utils.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.eba.Model.DownfileDBModel;

public class DownPackageDao extends DB{

	// 表名
	private static final String TABLE_NAME = "package_down_table";
	private static final String CITY_NAME = "cityname";
	private static final String FILE_ID = "fileid";
	private static final String VERSION = "version";
	private static final String DOWN_FILE_SIZE = "downfilesize";
	private static final String TARGET_FILE_SIZE = "targetfilesize";
	public  static final String CREATE_TABLE = "CREATE TABLE ["+TABLE_NAME+"] (" +
			"[_id] INTEGER NOT NULL PRIMARY KEY autoincrement," +
			"["+CITY_NAME+"] STRING," + 
			"["+FILE_ID+"] STRING NOT NULL," + 
			"["+VERSION+"] STRING NOT NULL," +
			"["+DOWN_FILE_SIZE+"] STRING NOT NULL," +
			"["+TARGET_FILE_SIZE+"] STRING NOT NULL," +
			"CONSTRAINT MEM_KEY UNIQUE(_id));";
	/**
	 * 根据文件ID获取下载文件信息
	 * @param fileid 文件ID
	 * @return DownfileDBModel 对象
	 */
	public DownfileDBModel getDownfileDBModel(String fileid) {
		// Returns null when no row has this file id, or when the query throws.
		DownfileDBModel entry = new DownfileDBModel();
		SQLiteDatabase db = this.getDB(false);
		//不考虑 增量问题
		String strSql = "select "+
				CITY_NAME + "," +
				VERSION + "," +
				DOWN_FILE_SIZE + "," +
				TARGET_FILE_SIZE +
				" from "+
				TABLE_NAME+
				" where "+
				FILE_ID + " = ?";
		Cursor cursor = null;
		try {
			// The select names its columns, so indexes 0 to 3 below follow that order: city,
			// version, downloaded size, target size. A null fileid becomes the text "null" through
			// String.valueOf and is matched as that text.
			cursor = db.rawQuery(strSql, new String[]{String.valueOf(fileid)});
			long rowCount = cursor.getCount();
			if(0 != rowCount) {
				// When several rows share the file id, only the last row of the cursor is read.
				// With no ORDER BY, that is the last row in the order SQLite returns them.
				if (cursor.moveToLast()) {
					entry.mcity = cursor.getString(0);
					entry.mversion = cursor.getString(1);
					entry.mdownfilesize = cursor.getString(2);
					entry.mtargetfilesize = cursor.getString(3);
				}
			} else {
				// 没有找到 字段，可能是首次升级，也可能是升级完成
				entry = null;
			}
		} catch (Exception e) {
			e.toString();
			entry = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entry;
	}

}
