/*
 * Owns the app's SQLite database through one shared helper, made by getInstance from the
 * application context so a passed-in activity is not held. On first open, onCreate makes the
 * mission table. deleteAllData empties a table given by name.
 */
package com.evmevex.ustudy.global;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***********************************************
 * 功能描述：本地数据库
 ***********************************************/
public class DBLite extends SQLiteOpenHelper {

    private static final String DB_NAME = "ustudy.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases that already exist.
     */
    private static final int DB_VERSION = 1;

    private static DBLite instance;

    private DBLite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBLite getInstance(Context context) {
        if (instance == null) {
            instance = new DBLite(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //任务表
        db.execSQL("CREATE TABLE IF NOT EXISTS mission (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 清空表，返回删除的行数
     */
    public int deleteAllData(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row, and the count of deleted rows is returned. table
        // must name an existing table.
        return db.delete(table, null, null);
    }
}
