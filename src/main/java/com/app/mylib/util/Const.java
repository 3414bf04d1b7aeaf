package com.app.mylib.util;

/**
 * Intent extra keys. The three image-path keys name the same extra: the share screen reads the
 * saved picture's path under it, whichever editor wrote it.
 */
public class Const {
    public static final String IMAGE_PATH = "image_path";
    public static final String KEY_IMAGE_PATH = IMAGE_PATH;
    public static final String EXTRA_IMAGE_PATH = IMAGE_PATH;
}
