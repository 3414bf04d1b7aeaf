/*
 * Base for typed data-access objects; each instance builds its own DBOpenHelper over the download
 * database.
 */
package com.tormero.collage.photoeditor.multithreaddownload.db;

import android.content.Context;

public abstract class AbstractDao<T> {
    private DBOpenHelper dbHelper;

    public AbstractDao(Context context) {
        this.dbHelper = new DBOpenHelper(context);
    }
}
