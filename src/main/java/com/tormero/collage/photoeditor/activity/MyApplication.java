package com.tormero.collage.photoeditor.activity;

import android.app.Application;

import com.tormero.collage.photoeditor.model.AppOpenManager;
import com.tormero.collage.photoeditor.multithreaddownload.DownloadConfiguration;
import com.tormero.collage.photoeditor.multithreaddownload.DownloadManager;

/**
 * The application: readies the download manager and starts tracking activities for the app-open ad.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager.getInstance().init(this, new DownloadConfiguration());
        new AppOpenManager(this);
    }
}
