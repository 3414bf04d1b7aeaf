/*
 * Row type for the download table; its simple class name is used as the table name.
 */
package com.tormero.collage.photoeditor.multithreaddownload.db;

public class ThreadInfo {
}
