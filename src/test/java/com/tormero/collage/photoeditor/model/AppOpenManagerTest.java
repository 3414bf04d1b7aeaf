package com.tormero.collage.photoeditor.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tormero.collage.photoeditor.activity.MainActivity;
import com.tormero.collage.photoeditor.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app-open ad path: MyApplication registers AppOpenManager with the process lifecycle; when
 * the app comes to the front it only fetches over the splash and tries to show elsewhere. No ad
 * ever loads in these tests, so none is ever shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    /**
     * Sends the process to the background and back. The process lifecycle is a static that
     * Robolectric keeps across tests, so its events are driven here rather than counted from
     * activities.
     */
    private static void appComesToFront(Class<? extends Activity> screen) {
        Robolectric.buildActivity(screen).setup();
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenManager")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void overTheSplashTheAdIsOnlyFetched() {
        appComesToFront(SplashActivity.class);
        assertTrue(logged("onStartSplashScreen"));
        assertFalse(logged("Will show ad."));
    }

    @Test
    public void overAnotherScreenNoAdIsShownWhenNoneLoaded() {
        appComesToFront(MainActivity.class);
        assertTrue(logged("onStartOther"));
        assertTrue(logged("Can not show ad."));
        assertFalse(logged("Will show ad."));
    }
}
