// Stands in for the Google Play services downloadable-fonts provider (authority "com.google.android.gms.fonts"
// in package "com.google.android.gms"), which can't be had here. It answers the FontsContract query protocol:
// the family named in the query ("name=Lobster&besteffort=true") is served from assets/fonts/<family>.ttf
// (copies of fonts this machine has, under the given names); any other family gets RESULT_CODE_FONT_NOT_FOUND.
package com.google.android.gms.fonts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FontsProvider extends ContentProvider {
    private static final String DIR = "fonts";
    private static final String EXT = ".ttf";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The families served, by file name; a family's index is its file id. */
    private List<String> families() {
        List<String> families = new ArrayList<>();
        try {
            for (String file : getContext().getAssets().list(DIR)) {
                if (file.endsWith(EXT)) {
                    families.add(file.substring(0, file.length() - EXT.length()));
                }
            }
        } catch (IOException e) {
            // no font folder: every family is not found
        }
        return families;
    }

    /** selectionArgs[0] is the request's query: "name=<family>" with optional "&key=value" parts. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String family = null;
        for (String part : selectionArgs[0].split("&")) {
            if (part.startsWith("name=")) {
                family = part.substring("name=".length());
            }
        }
        int id = families().indexOf(family);
        MatrixCursor cursor = new MatrixCursor(new String[]{Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX,
                Columns.VARIATION_SETTINGS, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        if (id < 0) {
            cursor.addRow(new Object[]{0, 0, 0, null, 400, 0, Columns.RESULT_CODE_FONT_NOT_FOUND});
        } else {
            cursor.addRow(new Object[]{id, id, 0, null, 400, 0, Columns.RESULT_CODE_OK});
        }
        return cursor;
    }

    /** content://com.google.android.gms.fonts/file/<id>: the family's font file, copied once out of the assets. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> families = families();
        int id = (int) ContentUris.parseId(uri);
        if (id < 0 || id >= families.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        String name = families.get(id) + EXT;
        File file = new File(new File(getContext().getCacheDir(), DIR), name);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = getContext().getAssets().open(DIR + "/" + name);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                throw new FileNotFoundException(e.toString());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
