package com.app.mylib.util;

/**
 * Intent extra keys: the share screen reads the saved picture's path under IMAGE_PATH, whichever
 * editor wrote it.
 */
public class Const {
    public static final String IMAGE_PATH = "image_path";
}
