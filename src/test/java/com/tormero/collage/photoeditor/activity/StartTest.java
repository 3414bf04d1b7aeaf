/*
 * Starts the program from its launcher, follows the splash screen on to the home screen and checks
 * where each home entry leads. Screens are drawn to PNG files along the way. Photo-picking entries
 * are checked by answering the picker's static result listener directly with made-up media. The
 * test then reads which screen the home starts and which extras it passes.
 */
package com.tormero.collage.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.editor.EditorActivity;
import com.tormero.collage.photoeditor.activity.filmstrip.Film_Strip_Activity;
import com.tormero.collage.photoeditor.activity.mirror.MirrorActivity;
import com.tormero.collage.photoeditor.activity.pip.PIPActivity;
import com.tormero.collage.photoeditor.activity.store.activity.Pattern_Sticker_Spiral_Template_DownloadActivity;
import com.tormero.collage.photoeditor.activity.store.activity.StoreActivity;
import com.tormero.collage.photoeditor.col.PhotoCollageActivity;
import com.tormero.collage.photoeditor.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The program's start: the launcher, followed to the home screen, each screen drawn to a PNG under
 * target/screens (README: "Start the program").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Measures the window's decor view at exactly 1080x1920, lays it out and draws it into a
     * bitmap of the same size. The bitmap is written as PNG, where the quality 100 has no effect
     * because PNG is lossless.
     */
    static void draw(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the folder is made under the test's working directory. mkdirs does
        // nothing if it already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherOpensTheHomeScreenWithItsEntries() throws Exception {
        // setup() brings the splash to resume, which is expected to post its move to the home
        // screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        draw(splash, "splash");
        // Runs the main looper's clock 2 s ahead, so any delayed post up to then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The splash finishes itself, so Back from the home screen does not return to it.
        assertTrue(splash.isFinishing());

        // Started with the very intent the splash sent, as the system would do.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        draw(main, "home");
        LinearLayout menu = main.findViewById(R.id.menuLayout);
        // The menu holds four entries, and the Feedback entry is reached by index 3 below.
        assertEquals(4, menu.getChildCount());
        main.findViewById(R.id.btnStore).performClick();
        assertEquals(StoreActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnSpiral).performClick();
        Intent spiral = shadowOf(main).getNextStartedActivity();
        assertEquals(Pattern_Sticker_Spiral_Template_DownloadActivity.class.getName(), spiral.getComponent().getClassName());
        // The spiral entry opens the store's download screen, telling it which resource kind to
        // show through resNameKey.
        assertEquals(Constants.spiralName, spiral.getStringExtra(Constants.resNameKey));
        menu.getChildAt(3).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a home entry, answers its photo picker with the given files, returns what the home starts. */
    private static Intent pick(MainActivity main, int entry, String... paths) throws InterruptedException {
        Thread.sleep(900); // the picker ignores an open within 800 ms of the last one
        main.findViewById(entry).performClick();
        assertEquals(PictureSelectorActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Builds one LocalMedia per path, with path and real path set to the same string.
        List<LocalMedia> picked = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setRealPath(path);
            picked.add(media);
        }
        // Calls the picker's static result listener directly, as if the user had chosen these
        // files, so no picker screen has to run.
        PictureSelectionConfig.listener.onResult(picked);
        // Returns whatever the home started in answer to the result.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachEntryStartsItsScreenWithThePickedPhotos() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected extra list, compared by equality with the ArrayList the intents carry.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));

        Intent filmStrip = pick(main, R.id.btnFilmStrip, "/sdcard/a.jpg", "/sdcard/b.jpg");
        assertEquals(Film_Strip_Activity.class.getName(), filmStrip.getComponent().getClassName());
        // Film strip gets every picked path, in order, under "KEY_DATA_RESULT".
        assertEquals(photos, filmStrip.getStringArrayListExtra("KEY_DATA_RESULT"));

        Intent collage = pick(main, R.id.btnCollage, "/sdcard/a.jpg", "/sdcard/b.jpg");
        assertEquals(PhotoCollageActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(photos, collage.getStringArrayListExtra("KEY_DATA_RESULT"));
        assertEquals(Constants.mainScreenName, collage.getStringExtra(Constants.fromExtraKey));

        Intent edit = pick(main, R.id.btnEdit, "/sdcard/b.jpg");
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets its one path through the static Constants.pendingPath, not an intent
        // extra, and is told it came from the home screen.
        assertEquals("/sdcard/b.jpg", Constants.pendingPath);
        assertEquals(Constants.mainScreenName, edit.getStringExtra(Constants.fromExtraKey));

        Intent mirror = pick(main, R.id.btnMirror, "/sdcard/a.jpg");
        assertEquals(MirrorActivity.class.getName(), mirror.getComponent().getClassName());
        // Mirror and PIP take one photo, so the list holds just "/sdcard/a.jpg".
        assertEquals(photos.subList(0, 1), mirror.getStringArrayListExtra("KEY_DATA_RESULT"));
        assertEquals(Constants.mainScreenName, mirror.getStringExtra(Constants.fromExtraKey));

        Intent pip = pick(main, R.id.btnPip, "/sdcard/a.jpg");
        assertEquals(PIPActivity.class.getName(), pip.getComponent().getClassName());
        assertEquals(photos.subList(0, 1), pip.getStringArrayListExtra("KEY_DATA_RESULT"));
        assertEquals(Constants.mainScreenName, pip.getStringExtra(Constants.fromExtraKey));
    }
}
