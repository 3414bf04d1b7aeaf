package com.tormero.collage.photoeditor;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screens that save pictures. The storage permission is asked for when a save needs it
 * (PermissionsUtils.checkPermissions); the answer comes back here and is handed to the screen as
 * one result per request: granted only when every asked permission was granted.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void onPermissionResult(boolean isGranted, String permission);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0 || grantResults.length == 0) {
            // The request was interrupted; it gets asked again on the next save.
            return;
        }
        boolean granted = true;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(granted, permissions[0]);
    }
}
