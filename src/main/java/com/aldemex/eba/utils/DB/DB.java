package com.aldemex.eba.utils.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 数据库访问基类: one DatabaseHelper for the whole app, opened in EbaApplication.onCreate and
 * shared by every DAO and thread.
 */
public class DB {

	private static final String TAG = DB.class.getCanonicalName();

	private static DatabaseHelper helper;

	public static void initDB(Context context) {
		helper = new DatabaseHelper(context);
	}

	public SQLiteDatabase getDB(boolean readOnly) {
		return readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
	}

	/**
	 * Inserts one row, replacing the row whose unique key it repeats. values go to the
	 * comma-separated fields by position; an empty _id means a new row.
	 */
	public static synchronized boolean insertOrUpdate(String table, String fields, Object[] values) {
		String[] names = fields.split(",");
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
			args[i] = i < values.length ? values[i] : null;
			if (names[i].trim().equalsIgnoreCase("_id") && "".equals(args[i])) {
				args[i] = null;
			}
		}
		try {
			helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + table + " (" + fields
					+ ") VALUES (" + marks + ")", args);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "insertOrUpdate " + table, e);
			return false;
		}
	}

	public static synchronized boolean clear(String table, String where) {
		try {
			helper.getWritableDatabase().delete(table, where, null);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "clear " + table, e);
			return false;
		}
	}
}
