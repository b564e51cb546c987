/*
 * Opens car300.db at version 36820 and holds one writable SQLiteDatabase, opened in the
 * constructor, which insert, update, delete, query and close use directly. onCreate makes five
 * tables through createTable, and every statement there uses IF NOT EXISTS. onUpgrade first
 * handles a version-1 database, then reruns onCreate and adds any missing columns to the assess
 * and search history tables. Finally it steps oldVersion up one at a time to apply the changes for
 * each version. hasColumn and addColumn let the upgrade run again without failing on columns that
 * already exist.
 */
package com.privetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.privetor.util.CommonUtils;
import com.privetor.util.PrefsUtils;
import com.privetor.util.ThreadPoolUtils;
import com.ralrevel.toc.module.car.search.SearchInfoResetTask;
import com.ralrevel.toc.util.NumberUtils;

/**
 * 数据库访问类
 */
public class Car300DatabaseHelper extends SQLiteOpenHelper {


    /**
     * These names are compile-time constants because createTable uses them as switch case labels.
     */
    public static final String searchHistoryTable = "search_history";

    @Deprecated
    public static final String browseHistoryTable = "browse_history";
    public static final String assessHistoryTable = "assess_history";
    //eg.表名

    private static final String databaseName = "car300.db";//数据库名称
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open; the loop there needs a
     * case for the new number to apply anything version-specific.
     */
    private static final int databaseVersion = 36820;//数据库版本

    /**
     * The CRUD wrappers use this handle, while the schema methods work on the db passed in by
     * SQLiteOpenHelper.
     */
    private SQLiteDatabase mDatabase;
    private Context mContext;

    public Car300DatabaseHelper(Context context, String filename, SQLiteDatabase.CursorFactory factory,
                                int version, DatabaseErrorHandler errorHandler) {
        super(context, filename, factory, version, errorHandler);
        mContext = context;
        // getWritableDatabase is where onCreate or onUpgrade runs, so any schema change happens
        // during construction, on the caller's thread.
        mDatabase = getWritableDatabase();
    }

    public Car300DatabaseHelper(Context context) {
        this(context, databaseName, null, databaseVersion, new DefaultDatabaseErrorHandler());
    }

    /**
     * @return 上个版本号
     */
    private int getLastVersionCode() {
        // A missing or blank stored value becomes "0", so a fresh install returns 0 and skips the
        // table drops in onUpgrade.
        String versionCodeStr = PrefsUtils.getString3(mContext, "lastVersionCode");

        versionCodeStr = CommonUtils.isBlank(versionCodeStr) ? "0" : versionCodeStr;

        return NumberUtils.parseInt(versionCodeStr);
    }

    /**
     * 数据库升级时将会被调用
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //1.特殊版本处理：版本为1的恢复成现在数据库的
        if (oldVersion == 1 && newVersion >= 36818) {

            // 上个版本号小于23500时删除评估和搜索历史记录
            int lastVersionCodeInt = getLastVersionCode();
            // For example, a last code of 23000 drops both history tables, and onCreate below
            // recreates them empty; 0 (unknown) keeps them.
            if (lastVersionCodeInt > 0 && lastVersionCodeInt < 23500) {
                dropTable(db, assessHistoryTable);
                dropTable(db, searchHistoryTable);
            }
            // Jumping to 36818 means the loop below applies only the 36819 and 36820 steps when
            // newVersion is 36820.
            oldVersion = 36818;
        }
        //2.创建表
        onCreate(db);

        if (!hasColumn(db, assessHistoryTable, "dealerPrice")) {
            addColumn(db, assessHistoryTable, "dealerPrice");
        }
        if (!hasColumn(db, assessHistoryTable, "assessType")) {
            addColumn(db, assessHistoryTable, "assessType");
        }

        // 品牌车系搜索历史记录
        if (!hasColumn(db, searchHistoryTable, "brandName")) {
            addColumn(db, searchHistoryTable, "brandName");
        }

        if (!hasColumn(db, searchHistoryTable, "seriesName")) {
            addColumn(db, searchHistoryTable, "seriesName");
        }

        if (!hasColumn(db, searchHistoryTable, "searchType")) {
            // searchType is added directly as an int column with default 0, because addColumn only
            // makes varchar columns. SearchInfoResetTask is queued on the thread pool only when
            // this column was just added.
            String sql = "ALTER TABLE search_history ADD COLUMN searchType int default 0";
            db.execSQL(sql);
            ThreadPoolUtils.execute(new SearchInfoResetTask(mContext));
        }

        // 3.版本

        while (oldVersion < newVersion) {
            // The pre-increment applies each version after the old one in turn; for example, from
            // 36818 to 36820 it runs 36819 and then 36820.
            int versionNow = ++oldVersion;
            switch (versionNow) {
                case 36819:
                    createTable(db, "im_send_his");
                    //删除浏览记录
                    try {
                        dropTable(db, browseHistoryTable);
                    } catch (SQLiteException e) {
                    }
                    // 删除浏览记录缓存的内容
                    PrefsUtils.remove(mContext, "browseCarIds");
                    break;
                case 36820:
                    createTable(db, "page_action_table");
                    break;
            }
        }
    }


    /**
     * 删除表格
     */
    public void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS means a missing table raises no error. The name goes straight into the SQL
        // text, and the callers here pass only the constants.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        Log.d("Drop Table ", tableName);
    }

    /**
     * 当数据库首次被创建的时候会被调用，我们应该使用这个方法来在这个应用中创建所需要的表？
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db, assessHistoryTable);
        createTable(db, searchHistoryTable);
        createTable(db, "im_send_his");
        //page_action_table
        createTable(db, "page_action_table");
        createTable(db, browseHistoryTable);
    }

    /**
     * 创建表
     */
    public void createTable(SQLiteDatabase db, String tableName) {
        // Only the five table names below are handled. Every statement uses IF NOT EXISTS, so
        // calling this again for an existing table changes nothing.
        String sql;
        switch (tableName) {
            case assessHistoryTable:
                sql = "create table if not exists " + tableName
                        + "(id long primary key,title varchar,city varchar,"
                        + "regDate varchar,mileStr varchar,assDate varchar,brandId int,modelId int,"
                        + "seriesId int,seriesName varchar,price varchar,dealerPrice varchar,assessType varchar)";
                break;

            case browseHistoryTable:
                // One row per car: the CarInfo as JSON, and when it was last viewed.
                sql = "create table if not exists " + tableName
                        + "(carId varchar primary key,json varchar,viewTime long)";
                break;

            case searchHistoryTable:
                sql = "create table if not exists " + tableName
                        + "(brandId varchar,seriesId varchar,category varchar,title varchar,"
                        + "brandName varchar,seriesName varchar,searchType int default 0)";
                break;

            case "im_send_his":
                sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER DEFAULT 0," +
                        "common_id TEXT NOT NULL,info_id TEXT NOT NULL,sub_info_id TEXT,last_send_time "
                        + "TimeStamp" + " DEFAULT (strftime('%s','now')));";
                break;
            case "page_action_table":
                sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type_id INTEGER DEFAULT 0," +
                        "action_id INTEGER DEFAULT 0,info_id TEXT NOT NULL,identify TEXT,time "
                        + "TimeStamp" + " DEFAULT (strftime('%s','now')));";
                break;
            default:
                sql = null;
        }
        db.execSQL(sql);
        Log.d("Create Table ", tableName);
    }

    /* 关闭数据库 */
    public void close() {
        // Closes only the handle opened in the constructor.
        mDatabase.close();
    }

    /**
     * 插入
     * 参数1：表名
     * 参数2：SQl不允许一个空列，若在设置的时候为null，那么SQL自动插入此列空值
     * 参数3：ContentValues
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
        return mDatabase.insert(table, nullColumnHack, values);
    }

    /**
     * 更新
     * 参数1：表名
     * 参数2：ContentValues
     * 参数3：条件语句
     * 参数4：替换的值
     */
    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed; a null whereClause updates every row.
        return mDatabase.update(table, values, whereClause, whereArgs);
    }

    /**
     * 删除
     * 参数1：表名
     * 参数2：条件语句
     * 参数3：替换的值
     */
    public long delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows deleted; a null whereClause deletes every row.
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    /**
     * 查询
     * 参数1：表名
     * 参数2：要查询的列，如果为null代表查询所有的列
     * 参数3：sql的where子句，内部为？代表占位符
     * 参数4：包含where子句中占位符的参数
     * 参数5：sql的group by子句
     * 参数6：sql的having子句
     * 参数7：sql的order by子句
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // The caller owns the returned cursor and must close it.
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public boolean hasColumn(SQLiteDatabase db, String table, String columnName) {
        Cursor cursor = null;
        boolean hasColumn = false;
        try {
            // LIMIT 0 reads no rows but still gives the column names, so getColumnIndex can check
            // the schema. Any exception, such as a missing table, leaves the result false.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                hasColumn = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return hasColumn;
    }

    /**
     * 添加新列
     */
    public void addColumn(SQLiteDatabase db, String table, String column) {
        // New columns are always varchar. A failed ALTER, for example on a column that already
        // exists, is printed and swallowed, so the upgrade goes on.
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " varchar";
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
