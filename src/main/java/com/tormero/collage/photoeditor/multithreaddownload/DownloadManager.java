/*
 * Single shared entry point for the download subsystem. getInstance creates the object lazily with
 * double-checked locking, and init must be called next: it validates the configuration, obtains
 * the shared database manager, and builds a fixed thread pool sized by the maximum thread count
 * plus a status deliverer that posts to the main thread.
 */
package com.tormero.collage.photoeditor.multithreaddownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormero.collage.photoeditor.multithreaddownload.architecture.DownloadStatusDelivery;
import com.tormero.collage.photoeditor.multithreaddownload.core.DownloadStatusDeliveryImpl;
import com.tormero.collage.photoeditor.multithreaddownload.db.DataBaseManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static DownloadManager instance;

    private DownloadConfiguration configuration;
    private ExecutorService executorService;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whichever
     * thread created the manager.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Map<String, Object> objectMap = new LinkedHashMap<>();
    private DownloadStatusDelivery statusDelivery;
    private DataBaseManager dataBaseManager;

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, DownloadConfiguration config) {
        // Equal values pass; e.g. threadNum 10 with max 10 is accepted, while 11 throws before any
        // field is assigned.
        if (config.getThreadNum() > config.getMaxThreadNum())
            throw new IllegalArgumentException("thread num must < max thread num");

        this.configuration = config;
        this.dataBaseManager = DataBaseManager.getInstance(context);
        this.executorService = Executors.newFixedThreadPool(configuration.getMaxThreadNum());
        this.statusDelivery = new DownloadStatusDeliveryImpl(mainHandler);


    }
}
