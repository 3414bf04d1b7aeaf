/*
 * Carries thread-count settings for the download manager, defaulting to a maximum of 10 and a
 * thread count of 1; DownloadManager.init rejects a threadNum above maxThreadNum.
 */
package com.tormero.collage.photoeditor.multithreaddownload;

public class DownloadConfiguration {
    private int maxThreadNum = 10;
    private int threadNum = 1;

    public int getMaxThreadNum() {
        return maxThreadNum;
    }

    public int getThreadNum() {
        return threadNum;
    }

    public void setMaxThreadNum(final int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }

    public void setThreadNum(final int threadNum) {
        this.threadNum = threadNum;
    }
}
