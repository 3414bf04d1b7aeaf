/*
 * Wraps a Handler in an Executor, so each runnable given to the executor is posted to that
 * handler's thread, the main thread in DownloadManager's case.
 */
package com.tormero.collage.photoeditor.multithreaddownload.core;

import android.os.Handler;

import com.tormero.collage.photoeditor.multithreaddownload.architecture.DownloadStatusDelivery;

import java.util.concurrent.Executor;

public class DownloadStatusDeliveryImpl implements DownloadStatusDelivery {
    private Executor executor;

    public DownloadStatusDeliveryImpl(Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }
}
