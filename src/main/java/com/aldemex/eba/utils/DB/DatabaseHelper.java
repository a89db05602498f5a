package com.aldemex.eba.utils.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /** 数据库名*/
    protected static String DB_NAME = "main.db";
    /**
     * Appended between the external storage root and "databases/", so it needs a slash at both
     * ends. Only used when getDBPath is called with dbOnly false.
     */
    protected static String FILE_SAVE_ROOT = "/pagemarket/";

    /** 数据库版 */
    private static int version = 12;

    /**
    * Construction of the class.
    * @param context The context.
    */
    public DatabaseHelper(Context context) {
        // dbOnly is true here, so the file goes in the app's own database folder, or is the bare
        // name below SDK 8, never on external storage.
        this(context, getDBPath(context, true, DB_NAME), null, version);
    }

    /**
     * 初始化
     * @param context The context.
     * @param name The name of the database file.
     * @param factory The cursor factory.
     * @param version The version of the database that needs to be installed.
     */
    public DatabaseHelper(Context context,
            String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
    }

    /**
     * 创建表结构
     * @param db The database.
     * @param conn 建表需要的连接
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource conn) {
        //创建库数据库表
        onCreate0(db);

        //用到动态数据库的连接时在此添加
        initTable(conn);
    }

    /**
     * 更新表结构
     * @param db The database.
     * @param conn 建表需要的连接
     * @param oldVersion The version of the current database.
     * @param newVersion The input database version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource conn,
            int oldVersion, int newVersion) {
        
        //版本升级
        onUpgrade0(db, oldVersion, newVersion);

        //用到动态数据库的连接时在此添加
        cleanUpDatabase(conn);
        // Runs after the per-version SQLite step, so tables made through the connection source are
        // built on the final schema.
        initTable(conn);
    }

    /**
     * onCreate update
     * @param db The database.
     */
    public void onCreate0(SQLiteDatabase db) {
        // Tables must exist before initData writes any starting rows.
        initTable(db);
        initData(db);
    }

    /**
     * onUpgrade update
     * @param db The database.
     * @param oldVersion The version of the current database.
     * @param newVersion The input database version number.
     */
    public void onUpgrade0(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a step of exactly one version is altered in place. A jump of two or more, or a
        // negative delta, goes to the re-create branch.
        int delta = newVersion - oldVersion;

        if(delta == 0) {
            return;
        } else if(delta >0 && delta <=1) {
            alterTable(db);
        } else { // Re-create database
            cleanUpDatabase(db);
            onCreate0(db);
        }
    }

    /**
     * 创建表.
     * @param db The database.
     */
    private void initTable(SQLiteDatabase db) {
        // 建表SQL语句
    	//报修单表SQL
        db.execSQL(FaultEntryDao.CREATE_TABLE);
        //软件包升级表SQL
        db.execSQL(DownPackageDao.CREATE_TABLE);
        //设备信息表SQL
        db.execSQL(DeviceInformationDao.CREATE_TABLE);
        //故障类型配置表SQL
        db.execSQL(UserDefinedDao.CREATE_TABLE);
        //主要部件表SQL
        db.execSQL(MaintenanceDao.CREATE_TABLE);
    }

    /**
     * 创建表
     * @param conn 连接
     */
    private void initTable(ConnectionSource conn) {
    }

    /**
     * 执行升级
     * @param db The database.
     */
    private void alterTable(SQLiteDatabase db) {
    }

    /**
     * 插入初始化数据
     * @param db The database.
     */
    private void initData(SQLiteDatabase db) {

    }

    private void cleanUpDatabase(SQLiteDatabase db) {

    }

    private void cleanUpDatabase(ConnectionSource conn) {

    }
    /**
     * 获取数据库路径
     * @param context The context.
     * @param dbOnly return database file path only
     * @param name The name of the database file.
     * @return A path within the private storage.
     */
    public static String getDBPath(Context context, boolean dbOnly, String name) {
        String path = name;
        // Below SDK 8 the name is returned unchanged, as a relative name.
        if(Build.VERSION.SDK_INT >= 8){
            // With storage mounted and dbOnly true, the path is the same as with no SD card. Only
            // dbOnly false moves the file to external storage.
            if(Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)){
                //返回apk数据文件夹下的文件绝对路径
                if (dbOnly){ path = context.getDatabasePath(name).getAbsolutePath(); }
                else{
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    path += FILE_SAVE_ROOT + "databases/";
                    File dir = new File(path);
                    if(!dir.exists()){
                        if (!dir.mkdirs()){
                            Log.d("dbhelper", "--->create databases dir fail!");
                            // Callers get null, not a path, when the folder cannot be made.
                            return null;
                        }
                    }
                    // For example, "main.db" becomes <external root>/pagemarket/databases/main.db.
                    path += name;
                }
            } else {//如果没有SD卡
                //返回apk数据文件夹下的文件绝对路径
                path = context.getDatabasePath(name).getAbsolutePath();
            }
        }
        return path;
    }
}
