/*
 * Checks the first start after an update from an older stored version code. Each test boots its
 * own Application subclass that seeds preferences and a cache file, then runs the real start-up
 * with the old version passed through a system property. From version 1, preferences and cache are
 * wiped. From version 3, only expiration_time is reset. In both cases version_code ends up as the
 * current one.
 */
package com.pridatra.wineratings.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.TestMainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start after an update from an older stored version_code.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeMigrationTest {

    /**
     * An install of the given version with a subscriber preference, an expiry and a cached file.
     */
    abstract static class Installed extends TestMainApplication {
        /**
         * The value published as the stored version while start-up runs.
         */
        abstract int storedVersion();

        @Override
        public void onCreate() {
            // commit writes synchronously, so the seeded values are already stored when
            // super.onCreate reads them.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("subscriber_access", true).putLong("expiration_time", 1L).commit();
            try {
                // An empty cache file whose survival shows whether the migration cleared the
                // cache.
                new File(getCacheDir(), "old").createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The property is set only while super.onCreate runs and is cleared afterwards, so it
            // cannot leak into later tests in the same JVM.
            System.setProperty("wineratings.stored_version", String.valueOf(storedVersion()));
            super.onCreate();
            System.clearProperty("wineratings.stored_version");
        }
    }

    public static class FromVersionOne extends Installed {
        int storedVersion() { return 1; }
    }

    public static class FromVersionThree extends Installed {
        int storedVersion() { return 3; }
    }

    @Test
    @Config(application = FromVersionOne.class)
    public void fromVersionOneClearsPreferencesAndCache() {
        SharedPreferences prefs = MainApplication.getSharedPreferences();
        // After migration, the stored version_code matches the running build.
        assertEquals(MainApplication.getVersionCode(), prefs.getInt("version_code", 0));
        assertFalse(prefs.contains("subscriber_access"));
        assertFalse(new File(MainApplication.getContext().getCacheDir(), "old").exists());
    }

    @Test
    @Config(application = FromVersionThree.class)
    public void fromVersionThreeOnlyResetsTheExpiry() {
        SharedPreferences prefs = MainApplication.getSharedPreferences();
        assertEquals(MainApplication.getVersionCode(), prefs.getInt("version_code", 0));
        // The seeded expiry of 1 is reset to 0, while subscriber_access and the cache file are
        // left untouched.
        assertEquals(0, prefs.getLong("expiration_time", -1));
        assertTrue(prefs.getBoolean("subscriber_access", false));
        assertTrue(new File(MainApplication.getContext().getCacheDir(), "old").exists());
    }
}
