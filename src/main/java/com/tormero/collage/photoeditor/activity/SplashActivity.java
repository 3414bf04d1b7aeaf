/*
 * Shows the splash layout, then after a fixed delay on the main thread starts the home screen and
 * finishes itself; the pending start is cancelled if the screen is destroyed first.
 */
package com.tormero.collage.photoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.collage.photoeditor.R;

/**
 * The launcher: shows the app's name for a moment, then opens the home screen.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds, i.e. 1.5 seconds.
     */
    private static final long SPLASH_DELAY = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable openHome = () -> {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps back from returning to the splash.
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openHome, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Without this, leaving during the delay would still open the home screen later.
        handler.removeCallbacks(openHome);
        super.onDestroy();
    }
}
