/*
 * Opens the download.db SQLite database at schema version 1, with its table defined by
 * ThreadInfoDao's static helpers.
 */
package com.tormero.collage.photoeditor.multithreaddownload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    public DBOpenHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    void createTables(SQLiteDatabase db) {
        ThreadInfoDao.createTable(db);
    }

    void dropTables(SQLiteDatabase db) {
        ThreadInfoDao.dropTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrades discard existing rows: the table is dropped and recreated rather than migrated,
        // so everything stored is lost on a version bump.
        dropTables(sqLiteDatabase);
        createTables(sqLiteDatabase);
    }
}
