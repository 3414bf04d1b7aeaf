/*
 * Exercises the store screens end to end under Robolectric against a local HTTPS server that is
 * started once and shared by the whole class. The static helpers carry each test. waitUntil
 * alternates simulated main-looper time with real sleeps so off-thread downloads can finish, tab
 * and row reach list rows only after their adapters have bound, and pickPhotos answers the photo
 * picker through its static result listener. A typical test builds an activity, clicks through to
 * a download and waits for files under the app's files directory, then checks the next started
 * intent. nextStarted consumes started intents in order, so the picker's intent must be taken
 * before the editor's.
 */
package com.tormero.collage.photoeditor.activity.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.sun.net.httpserver.HttpsServer;
import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.editor.EditorActivity;
import com.tormero.collage.photoeditor.activity.pip.PIPActivity;
import com.tormero.collage.photoeditor.activity.spiral.StillCutPhotoActivity;
import com.tormero.collage.photoeditor.col.PhotoCollageActivity;
import com.tormero.collage.photoeditor.utils.Constants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import storeserver.StoreServer;

/**
 * The store's jobs against the stand-in store server: browse, download (zip packs through
 * DownloadActivity, image items through DownloadDialog), use a pack in its editor, "download more"
 * for an editor, offline.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Static because JUnit makes a new instance of the class for each test, and the server must
     * outlive them; it stays null until the first startServer call.
     */
    static HttpsServer server;

    /** Started inside the first test, where the TLS provider is the one the app's connections use. */
    @Before
    public void startServer() throws Exception {
        // The null check starts the server only once per class run, and later tests reuse the same
        // one.
        if (server == null) {
            server = StoreServer.start();
        }
        // The picker ignores an open within 800 ms of the last one, by a clock each test restarts.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /**
     * Runs once after every test in the class has finished; stop(0) shuts the server down without
     * waiting for open exchanges.
     */
    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Polls the condition and returns at once if it is already true; each round runs 20 ms of
     * simulated main-looper time so posted callbacks fire, then sleeps 10 ms of real time so work
     * on other threads can move on.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // The 20 s wall-clock limit turns a condition that never comes true into a failed
            // assertion rather than an endless loop.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Resolves a path under the app's internal files directory, where downloaded packs are
     * unpacked; for example files("Pattern/Dots/dots1.png") is one image of the Dots pack.
     */
    static File files(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk through
     * started activities in order, and a call returns null once none are left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The store tab of the given type, selected and with its lists loaded. */
    static View tab(StoreActivity store, String type, boolean withSubCategories) throws InterruptedException {
        // A one-slot array, because the lambda below may only capture effectively final locals yet
        // must hand the found page back.
        View[] page = new View[1];
        // tabAdapter stays null until the store has loaded its tab list from the server.
        waitUntil(() -> store.tabAdapter != null);
        // Selects the page whose title equals the type, without smooth scrolling; if no title
        // matches, the current page stays selected.
        for (int i = 0; i < store.tabAdapter.getCount(); i++) {
            if (store.tabAdapter.getPageTitle(i).equals(type)) {
                ((ViewPager) store.findViewById(R.id.viewPager)).setCurrentItem(i, false);
            }
        }
        // The ViewPager also holds neighbouring pages, so the page is found by the fragment
        // argument stored under Constants.resNameKey rather than by position, and only once that
        // fragment has a view.
        waitUntil(() -> {
            for (Fragment f : store.getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && type.equals(f.getArguments().getString(Constants.resNameKey)) && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            // row returns null until position 0 has been bound, so this also waits for the
            // category list, and when asked the sub-category list, to receive data.
            return page[0] != null && row(page[0], R.id.rvCategory, 0) != null
                    && (!withSubCategories || row(page[0], R.id.rvSubCategory, 0) != null);
        });
        return page[0];
    }

    /**
     * findViewHolderForAdapterPosition only returns holders that are laid out, so a row not yet
     * bound or scrolled off gives null.
     */
    static View row(View parent, int list, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) parent.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The picker the store opened, answered with the given photos. */
    static void pickPhotos(String... paths) {
        // The intent must be the picker's, from the picture library's package; any other intent
        // still queued ahead of it fails this assertion.
        Intent picker = nextStarted();
        assertTrue(picker.getComponent().getClassName().startsWith("com.luck.picture.lib."));
        List<LocalMedia> media = new ArrayList<>();
        for (String path : paths) {
            // Each photo becomes a LocalMedia with the same path and real path, a JPEG MIME type
            // and a 100 by 100 size.
            LocalMedia m = new LocalMedia();
            m.setPath(path);
            m.setRealPath(path);
            m.setMimeType("image/jpeg");
            m.setWidth(100);
            m.setHeight(100);
            media.add(m);
        }
        // Calls the listener the store registered when it opened the picker, as the picker would
        // on confirm, so this must follow the click that opened the picker.
        PictureSelectionConfig.listener.onResult(media);
    }

    /** DownloadActivity as the store started it: watch-ad dialog, "show" (no ad loads), download. */
    static DownloadActivity startDownloadThroughAdDialog() {
        // Builds DownloadActivity from the intent the store just started; setup takes it through
        // create, start and resume.
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, nextStarted()).setup().get();
        download.findViewById(R.id.btn_download).performClick();
        // The latest dialog is the one the download button opened; its show button starts the
        // download.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShow).performClick();
        return download;
    }

    static DownloadActivity downloadThroughAdDialog() throws InterruptedException {
        DownloadActivity download = startDownloadThroughAdDialog();
        // btn_Use becomes visible only after a successful download and unzip, so it marks the end
        // of both.
        waitUntil(() -> download.findViewById(R.id.btn_Use).getVisibility() == View.VISIBLE);
        return download;
    }

    /** The store for one type, as the editors ("Edit") and the spiral entry ("Main") start it. */
    static Activity openStoreFor(String type, String from) {
        // ResName picks the single type shown and From says which screen opened it, which decides
        // where "Use" leads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pattern_Sticker_Spiral_Template_DownloadActivity.class)
                .putExtra("ResName", type).putExtra("From", from);
        return Robolectric.buildActivity(Pattern_Sticker_Spiral_Template_DownloadActivity.class, intent).setup().get();
    }

    @Test
    public void browseEveryTab() throws InterruptedException {
        // Tab titles: Pattern, whose category rows have no sub-category list, and Sticker,
        // Template and Spiral, which do.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitUntil(() -> store.tabAdapter != null);
        // One tab per store type.
        assertEquals(4, store.tabAdapter.getCount());
        assertEquals("Dots", ((android.widget.TextView) row(tab(store, "Pattern", false), R.id.rvCategory, 0).findViewById(R.id.txtName)).getText().toString());
        for (String type : Arrays.asList("Sticker", "Template", "Spiral")) {
            View page = tab(store, type, true);
            // On the three types with sub-categories, the first category starts selected and its
            // first item shows a download button, since nothing is downloaded yet.
            assertTrue(row(page, R.id.rvCategory, 0).findViewById(R.id.rlCategory).isSelected());
            assertEquals(View.VISIBLE, row(page, R.id.rvSubCategory, 0).findViewById(R.id.btnDownload).getVisibility());
        }
    }

    @Test
    public void patternPackDownloadsAfterAdDialogAndOpensCollage() throws InterruptedException {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // On the Pattern tab the download button sits on the category row itself.
        row(tab(store, "Pattern", false), R.id.rvCategory, 0).findViewById(R.id.btnDownload).performClick();
        DownloadActivity download = downloadThroughAdDialog();
        // Waits for the third image, then checks the other two.
        waitUntil(() -> files("Pattern/Dots/dots3.png").exists());
        assertTrue(files("Pattern/Dots/dots1.png").exists() && files("Pattern/Dots/dots2.png").exists());

        download.findViewById(R.id.btn_Use).performClick();
        pickPhotos("/sdcard/a.jpg", "/sdcard/b.jpg");
        Intent collage = nextStarted();
        assertEquals(PhotoCollageActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals("Store", collage.getStringExtra("From"));
        assertEquals("Dots", collage.getStringExtra("EffectPath"));
        // The picked photos reach the collage in the order they were picked.
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), collage.getStringArrayListExtra("KEY_DATA_RESULT"));
        // The store finishes once it has started the collage.
        assertTrue(store.isFinishing());
    }

    @Test
    public void failedDownloadOffersDownloadAgainNotUse() throws InterruptedException {
        files("Pattern/DownloadZip/in-the-way").mkdirs(); // the zip cannot be written, as on a full disk
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        row(tab(store, "Pattern", false), R.id.rvCategory, 0).findViewById(R.id.btnDownload).performClick();
        DownloadActivity download = startDownloadThroughAdDialog();
        // The hidden progress area marks the end of the failed attempt; the download button
        // returns while Use stays hidden.
        waitUntil(() -> download.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        assertEquals(View.GONE, download.findViewById(R.id.btn_Use).getVisibility());
        assertEquals(View.VISIBLE, download.findViewById(R.id.btn_download).getVisibility());
        // No pack folder is made when the zip could not be written.
        assertFalse(files("Pattern/Dots").exists());
    }

    @Test
    public void cancelStopsDownloadAndNothingIsUnzipped() throws InterruptedException {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        row(tab(store, "Pattern", false), R.id.rvCategory, 0).findViewById(R.id.btnDownload).performClick();
        DownloadActivity download = startDownloadThroughAdDialog();
        // A loop of its own rather than waitUntil: it never advances the main looper, so no
        // completion callback from the download can run before the cancel click.
        long end = System.currentTimeMillis() + 20000;
        while (!files("Pattern/DownloadZip").exists()) { // the zip is being received
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        download.findViewById(R.id.btn_Cancel).performClick();
        // The download task must reach FINISHED before the unzip check.
        waitUntil(() -> download.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        // A latch counted down by a task queued behind any unzip, to wait for that unzip to end.
        CountDownLatch unzipsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(unzipsDone::countDown); // runs after any unzip started before it
        // Fails if the queued task has not run within 20 s.
        assertTrue(unzipsDone.await(20, TimeUnit.SECONDS));
        // Runs callbacks posted by the finished tasks, such as finishing the screen, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling closes DownloadActivity.
        assertTrue(download.isFinishing());
        assertFalse("cancelled pack was unzipped", files("Pattern/Dots").exists());
    }

    @Test
    public void failedUnzipOffersDownloadAgainNotUse() throws Exception {
        assertTrue(files("Sticker").mkdirs() && files("Sticker/Animals").createNewFile()); // the pack's folder cannot be made, as on a full disk
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        row(tab(store, "Sticker", true), R.id.rvSubCategory, 0).findViewById(R.id.btnDownload).performClick();
        DownloadActivity download = startDownloadThroughAdDialog();
        // Both conditions are needed: the progress area hides, and the download button comes back
        // to offer a retry.
        waitUntil(() -> download.findViewById(R.id.llProgress).getVisibility() == View.GONE
                && download.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, download.findViewById(R.id.btn_Use).getVisibility());
        assertTrue(files("Sticker/DownloadZip").exists()); // the zip arrived; only the unzip failed
    }

    @Test
    public void stickerPackDownloadsAndItsRowOpensEditor() throws InterruptedException {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View page = tab(store, "Sticker", true);
        row(page, R.id.rvSubCategory, 0).findViewById(R.id.btnDownload).performClick();
        // DownloadActivity is closed to return to the store, whose row then changes from download
        // to use.
        downloadThroughAdDialog().finish();
        waitUntil(() -> row(page, R.id.rvSubCategory, 0).findViewById(R.id.btnUse).getVisibility() == View.VISIBLE);
        // A sticker pack unpacks into a subfolder per item, here Animals/Cat.
        assertTrue(files("Sticker/Animals/Cat/cat1.png").exists() && files("Sticker/Animals/Cat/cat2.png").exists());

        row(page, R.id.rvSubCategory, 0).findViewById(R.id.btnUse).performClick();
        pickPhotos("/sdcard/a.jpg");
        Intent editor = nextStarted();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Cat", editor.getStringExtra("EffectPath"));
        // The editor gets the picked photo through the static Constants.pendingPath rather than an
        // intent extra.
        assertEquals("/sdcard/a.jpg", Constants.pendingPath);
    }

    @Test
    public void templateItemDownloadsInPlaceAndOpensPip() throws InterruptedException {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View page = tab(store, "Template", true);
        row(page, R.id.rvSubCategory, 0).findViewById(R.id.btnDownload).performClick();
        // Template items download in place in the store, with no DownloadActivity, and the row
        // switches to use.
        waitUntil(() -> row(page, R.id.rvSubCategory, 0).findViewById(R.id.btnUse).getVisibility() == View.VISIBLE);
        // blur_layout is hidden again once the download ends.
        assertEquals(View.GONE, store.findViewById(R.id.blur_layout).getVisibility());
        for (String name : Arrays.asList("square.png", "square_frame.png", "square_shape.png")) {
            assertTrue(name, files("Template/Classic/" + name).exists());
        }

        row(page, R.id.rvSubCategory, 0).findViewById(R.id.btnUse).performClick();
        pickPhotos("/sdcard/a.jpg");
        Intent pip = nextStarted();
        assertEquals(PIPActivity.class.getName(), pip.getComponent().getClassName());
        // For a template, EffectPath is the full path of the main image rather than a pack name.
        assertEquals(files("Template/Classic/square.png").getPath(), pip.getStringExtra("EffectPath"));
        assertEquals(Arrays.asList("/sdcard/a.jpg"), pip.getStringArrayListExtra("KEY_DATA_RESULT"));
    }

    @Test
    public void oneFileTemplateItemListsAndDownloads() throws InterruptedException {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View page = tab(store, "Template", true);
        RecyclerView items = page.findViewById(R.id.rvSubCategory);
        // Keeps the first category's adapter so the wait below can tell when picking another
        // category has replaced it.
        RecyclerView.Adapter<?> classic = items.getAdapter();
        row(page, R.id.rvCategory, 1).performClick(); // Modern: Round, then Solo, whose list holds one file
        // Waits for the new adapter and its second row.
        waitUntil(() -> items.getAdapter() != classic && row(page, R.id.rvSubCategory, 1) != null);
        row(page, R.id.rvSubCategory, 1).findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> row(page, R.id.rvSubCategory, 1).findViewById(R.id.btnUse).getVisibility() == View.VISIBLE);
        assertTrue(files("Template/Modern/solo_frame.png").exists());
    }

    @Test
    public void spiralEntryDownloadsItemAndOpensCutOut() throws InterruptedException {
        // Opened from "Main", the single-type store lists its items on its own view, so rows are
        // found from the decor view.
        View root = openStoreFor("Spiral", "Main").getWindow().getDecorView();
        waitUntil(() -> row(root, R.id.rvSubCategory, 0) != null);
        row(root, R.id.rvSubCategory, 0).findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> row(root, R.id.rvSubCategory, 0).findViewById(R.id.btnUse).getVisibility() == View.VISIBLE);
        assertTrue(files("Spiral/Galaxy/orbit_back.png").exists() && files("Spiral/Galaxy/orbit_front.png").exists());

        row(root, R.id.rvSubCategory, 0).findViewById(R.id.btnUse).performClick();
        pickPhotos("/sdcard/me.jpg");
        Intent cut = nextStarted();
        assertEquals(StillCutPhotoActivity.class.getName(), cut.getComponent().getClassName());
        // The cut-out screen gets "New" under the key "New", the item's main image as EffectPath,
        // and the photo under Path.
        assertEquals("New", cut.getStringExtra("New"));
        assertEquals(files("Spiral/Galaxy/orbit.png").getPath(), cut.getStringExtra("EffectPath"));
        assertEquals("/sdcard/me.jpg", cut.getStringExtra("Path"));
    }

    @Test
    public void downloadMoreReturnsStickerPackToEditor() throws InterruptedException {
        // From "Edit" makes "Use" return a result to the editor instead of starting a new screen.
        Activity more = openStoreFor("Sticker", "Edit");
        View root = more.getWindow().getDecorView();
        waitUntil(() -> row(root, R.id.rvSubCategory, 0) != null);
        // Here the row itself, not a button on it, opens DownloadActivity.
        row(root, R.id.rvSubCategory, 0).performClick();
        DownloadActivity download = downloadThroughAdDialog();
        // DownloadActivity is told it was reached from the single-type store.
        assertEquals("SINGLE_RES", download.getIntent().getStringExtra("WHERE"));

        download.findViewById(R.id.btn_Use).performClick();
        // Use finishes the store with RESULT_OK and a result holding the pack name Cat and From
        // "StoreDownload".
        assertTrue(more.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertEquals("StoreDownload", shadowOf(more).getResultIntent().getStringExtra("From"));
        assertEquals("Cat", shadowOf(more).getResultIntent().getStringExtra("EffectPath"));
    }

    @Test
    public void offlineShowsNoDataView() {
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity more = openStoreFor("Pattern", "Edit");
        // Checked right after setup with no waiting, so the no-data view is chosen while the
        // screen is being created.
        assertEquals(View.VISIBLE, more.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.llData).getVisibility());
    }
}
