/*
 * Stores two lists of app entries, home and share, in two SQLite tables of the same shape: an
 * autoincrement _id plus text columns for id, name, URL and icon. For each list there is an
 * insert, a has check (COUNT(*) reduced to 1 or 0), a clear (delete every row when the table is
 * not empty) and a get (all rows read back into Application objects). The constructor opens a
 * writable database straight away, which creates both tables on first use. The methods then share
 * that handle through the database field.
 */
package com.tormero.collage.photoeditor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {


    /**
     * Opened writable in the constructor and replaced by getHomeAds and getShareAds with
     * getReadableDatabase; the insert, count and clear methods use whichever handle it holds.
     */
    SQLiteDatabase database;

    /**
     * Raising this triggers onUpgrade, which only logs, so the tables keep the schema they were
     * created with.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "PhotoGridCollage";

    private static final String HOMEADS_INFO_TABLE = "homeadsInfo";

    private static final String SHAREADS_INFO_TABLE = "shareadsInfo";

    private static final String HOMEAPPID = "homeappId";

    private static final String SHAREAPPID = "shareappId";

    private static final String HOMEAPPNAME = "homeappName";

    private static final String SHAREAPPNAME = "shareappName";

    private static final String HOMEAPPURL = "homeappUrl";

    private static final String SHAREAPPURL = "shareappUrl";

    private static final String HOMEAPPICON = "homeappIcon";

    private static final String SHAREAPPICON = "shareappIcon";

    //table create statement
    private final String HOMEADS_INFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + HOMEADS_INFO_TABLE +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "homeappId TEXT ," + "homeappName TEXT ," + "homeappUrl TEXT ," + "homeappIcon TEXT)";


    /**
     * The column names written literally in both statements must stay equal to the HOMEAPP* and
     * SHAREAPP* constants that the insert and get methods use.
     */
    private final String SHAREADS_INFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SHAREADS_INFO_TABLE +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "shareappId TEXT ," + "shareappName TEXT ," + "shareappUrl TEXT ," + "shareappIcon TEXT)";


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here runs onCreate on first use, so both tables exist before any other method
        // runs; this disk work happens on the constructing thread.
        database = this.getWritableDatabase();

    }


    public void insertHomeAd(com.dwi.lib.models.Application application) {
        ContentValues cv = new ContentValues();
        // Each field goes to its own column; rows keep accumulating, and only clearHomeAds removes
        // them.
        cv.put(HOMEAPPID, application.getAppId());
        cv.put(HOMEAPPNAME, application.getAppName());
        cv.put(HOMEAPPURL, application.getAppUrl());
        cv.put(HOMEAPPICON, application.getIcon());
        Log.d("appname", application.getAppName());

        database.insert(HOMEADS_INFO_TABLE, null, cv);


    }

    public void insertShareAd(com.dwi.lib.models.Application application) {
        ContentValues cv = new ContentValues();
        // Same as insertHomeAd, but writes to the share table; only clearShareAds removes these
        // rows.
        cv.put(SHAREAPPID, application.getAppId());
        cv.put(SHAREAPPNAME, application.getAppName());
        cv.put(SHAREAPPURL, application.getAppUrl());
        cv.put(SHAREAPPICON, application.getIcon());
        Log.d("appname", application.getAppName());

        database.insert(SHAREADS_INFO_TABLE, null, cv);


    }

    public int hasHomeAds() {

        // The count is reduced to 1 when the table has any row and to 0 when it is empty, so 4
        // rows give 1.
        int isPresent = 0;// 0 : false, 1 : true
        String query = "SELECT COUNT(*) FROM " + HOMEADS_INFO_TABLE;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getInt(0) != 0) {
                isPresent = 1;
            } else {
                isPresent = 0;
            }
            cursor.close();
        }
        return isPresent;
    }

    public int hasShareAds() {

        int isPresent = 0;// 0 : false, 1 : true
        String query = "SELECT COUNT(*) FROM " + SHAREADS_INFO_TABLE;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getInt(0) != 0) {
                isPresent = 1;
            } else {
                isPresent = 0;
            }
            cursor.close();
        }
        return isPresent;
    }

    public void clearHomeAds() {
        // Deletes every row at once when the count check finds any; because of AUTOINCREMENT, new
        // _id values keep rising after the delete.
        if (this.hasHomeAds() == 1) {
            String delete_query = "delete from " + DBHelper.HOMEADS_INFO_TABLE;
            database.execSQL(delete_query);
        }


    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HOMEADS_INFO_TABLE_CREATE);
        db.execSQL(SHAREADS_INFO_TABLE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the two versions; no table is dropped, altered or recreated.
        Log.e(ContentValues.TAG, "Updating table from " + oldVersion + " to " + newVersion);
    }

    public void clearShareAds() {
        if (this.hasShareAds() == 1) {
            String delete_query = "delete from " + DBHelper.SHAREADS_INFO_TABLE;
            database.execSQL(delete_query);
        }

    }

    public ArrayList<com.dwi.lib.models.Application> getHomeAds() {
        // Reassigns the shared field that the insert, count and clear methods also use.
        database = this.getReadableDatabase();

        ArrayList<com.dwi.lib.models.Application> nativeApps = new ArrayList<>();

        String query = "SELECT * FROM " + DBHelper.HOMEADS_INFO_TABLE;

        Cursor cursor = database.rawQuery(query, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            com.dwi.lib.models.Application application = new com.dwi.lib.models.Application();

            // Columns are looked up by name, so their order in the table does not matter.
            application.setAppId(cursor.getString(cursor.getColumnIndex(DBHelper.HOMEAPPID)));
            application.setAppName(cursor.getString(cursor.getColumnIndex(DBHelper.HOMEAPPNAME)));
            application.setAppUrl(cursor.getString(cursor.getColumnIndex(DBHelper.HOMEAPPURL)));
            application.setIcon(cursor.getString(cursor.getColumnIndex(DBHelper.HOMEAPPICON)));

            nativeApps.add(application);
            cursor.moveToNext();

        }
        cursor.close();

        return nativeApps;

    }

    /**
     * Same read as getHomeAds, against the share table and the SHAREAPP* columns.
     */
    public ArrayList<com.dwi.lib.models.Application> getShareAds() {
        database = this.getReadableDatabase();

        ArrayList<com.dwi.lib.models.Application> nativeApps = new ArrayList<>();

        String query = "SELECT * FROM " + DBHelper.SHAREADS_INFO_TABLE;

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            com.dwi.lib.models.Application application = new com.dwi.lib.models.Application();

            application.setAppId(cursor.getString(cursor.getColumnIndex(DBHelper.SHAREAPPID)));
            application.setAppName(cursor.getString(cursor.getColumnIndex(DBHelper.SHAREAPPNAME)));
            application.setAppUrl(cursor.getString(cursor.getColumnIndex(DBHelper.SHAREAPPURL)));
            application.setIcon(cursor.getString(cursor.getColumnIndex(DBHelper.SHAREAPPICON)));

            nativeApps.add(application);
            cursor.moveToNext();

        }
        cursor.close();

        return nativeApps;

    }


}
