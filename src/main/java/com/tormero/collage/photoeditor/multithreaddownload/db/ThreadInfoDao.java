/*
 * Defines the ThreadInfo table schema through static create and drop helpers that DBOpenHelper
 * calls during creation and upgrade.
 */
package com.tormero.collage.photoeditor.multithreaddownload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ThreadInfoDao extends AbstractDao<ThreadInfo> {
    private static final String tableName = ThreadInfo.class.getSimpleName();

    public ThreadInfoDao(Context context) {
        super(context);
    }

    public static void createTable(SQLiteDatabase db) {
        // SQLite gives the declared type long numeric affinity, so the start, end and finished
        // columns store whole numbers as integers.
        db.execSQL("create table " + tableName + "(_id integer primary key autoincrement, id integer, tag text, uri text, start long, end long, finished long)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + tableName);
    }
}
