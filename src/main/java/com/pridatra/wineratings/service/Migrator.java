/*
 * Upgrades stored app data from an older version code and then records the current one. The steps
 * are cumulative by threshold. Versions up to 1 wipe all preferences and the cache directory,
 * versions up to 3 reset expiration_time to 0, and every run ends by saving CURRENT_VERSION as
 * version_code.
 */
package com.pridatra.wineratings.service;

import android.content.SharedPreferences;

import com.pridatra.wineratings.MainApplication;

import java.io.File;

public class Migrator {
    public static final int CURRENT_VERSION = MainApplication.getVersionCode();

    public static void performMigration(int from) {
        SharedPreferences sharedPreferences = MainApplication.getSharedPreferences();

        if (from <= 1) {
            // Clear all stored preferences
            MainApplication.getSharedPreferences().edit().clear().apply();

            // Clear out any cached temp data
            try {
                File dir = MainApplication.getContext().getCacheDir();
                if (dir != null && dir.isDirectory()) {
                    deleteDir(dir);
                }
            } catch (Exception ex) {
                // Do nothing
            }
        }

        // Runs after the wipe, so from = 1 gets both steps, while from = 2 skips the wipe but
        // still resets expiration_time.
        if (from <= 3) {
            sharedPreferences.edit().putLong("expiration_time", 0).apply();
        }

        // Written last so it survives the clear above; the stored version is only advanced once
        // the earlier steps have been applied.
        sharedPreferences.edit().putInt("version_code", CURRENT_VERSION).apply();
    }

    /**
     * Deletes depth first. A child that fails to delete makes the whole call return false at once,
     * leaving the deletions already done in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir != null && dir.delete();
    }
}
