/*
 * Static facade that forwards each call unchanged to Glide, so callers use one class for setup,
 * cache folders and request managers. The with overloads let Glide pick the lifecycle scope from
 * the argument and cast the returned manager to GlideRequests.
 */
package com.tormero.collage.photoeditor.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideApp {
    /**
     * Private constructor keeps the class static-only.
     */
    private GlideApp() {
    }

    @SuppressLint({"VisibleForTests"})
    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    public static GlideRequests with(Activity activity) {
        // The cast throws ClassCastException unless Glide is set up to return GlideRequests
        // managers.
        return (GlideRequests) Glide.with(activity);
    }

    @Deprecated
    public static GlideRequests with(android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }

    public static GlideRequests with(FragmentActivity fragmentActivity) {
        return (GlideRequests) Glide.with(fragmentActivity);
    }

    /**
     * With a non-activity Context, Glide uses its application-wide manager, so requests are not
     * tied to a screen's lifecycle.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @SuppressLint({"VisibleForTests"})
    public static void tearDown() {
        // Releases the Glide singleton; a later get builds a new one.
        Glide.tearDown();
    }

    @Deprecated
    @SuppressLint({"VisibleForTests"})
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint({"VisibleForTests"})
    public static void init(Context context, GlideBuilder glideBuilder) {
        Glide.init(context, glideBuilder);
    }
}
