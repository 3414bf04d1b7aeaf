/*
 * Holds one process-wide ThreadInfoDao, created on the first getInstance call; later calls return
 * that same instance and ignore their context argument.
 */
package com.tormero.collage.photoeditor.multithreaddownload.db;

import android.content.Context;

public class DataBaseManager {
    private static DataBaseManager instance;

    private final ThreadInfoDao threadInfoDao;

    private DataBaseManager(Context context) {
        this.threadInfoDao = new ThreadInfoDao(context);
    }

    public static DataBaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseManager(context);
        }
        return instance;
    }
}
