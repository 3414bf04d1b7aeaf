/*
 * Type for objects that deliver download status; it declares no methods.
 */
package com.tormero.collage.photoeditor.multithreaddownload.architecture;

public interface DownloadStatusDelivery {
}
