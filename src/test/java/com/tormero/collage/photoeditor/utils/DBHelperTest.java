/*
 * Writes Application rows into DBHelper's home and share tables and reads them back. It checks
 * that the two tables stay apart, that every field survives, and that clearing a table still lets
 * it accept new rows.
 */
package com.tormero.collage.photoeditor.utils;

import static org.junit.Assert.assertEquals;

import com.dwi.lib.models.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static Application app(String id, String name) {
        Application application = new Application();
        application.setAppId(id);
        application.setAppName(name);
        application.setAppUrl("https://example.org/" + id);
        application.setIcon("https://example.org/" + id + ".png");
        return application;
    }

    @Test
    public void homeAndShareAppsAreKeptInTheirOwnTables() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertHomeAd(app("h1", "Home one"));
        db.insertHomeAd(app("h2", "Home two"));
        db.insertShareAd(app("s1", "Share one"));

        List<Application> home = db.getHomeAds();
        List<Application> share = db.getShareAds();
        assertEquals(2, home.size());
        // Index 1 being "Home two" means the rows come back in insertion order here.
        assertEquals("Home two", home.get(1).getAppName());
        assertEquals("https://example.org/h2", home.get(1).getAppUrl());
        assertEquals(1, share.size());
        assertEquals("s1", share.get(0).getAppId());
        assertEquals("https://example.org/s1.png", share.get(0).getIcon());
    }

    @Test
    public void clearedTablesTakeNewRows() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertHomeAd(app("h1", "Home one"));
        db.insertShareAd(app("s1", "Share one"));
        db.clearHomeAds();
        db.clearShareAds();
        // hasHomeAds and hasShareAds return an int, which is 0 after clearing and 1 after one new
        // insert.
        assertEquals(0, db.hasHomeAds());
        assertEquals(0, db.hasShareAds());

        db.insertHomeAd(app("h2", "Home two"));
        db.insertShareAd(app("s2", "Share two"));
        assertEquals(1, db.hasHomeAds());
        assertEquals(1, db.hasShareAds());
    }
}
