/*
 * Drives the My Notes dialog on a wine's details screen and checks what the wine API stub holds
 * afterwards. Each test opens Classic Wines' first row as a subscribed user and fills the dialog
 * with write. It may attach a photo through pick, taps save, then reads /personal_notes.json or
 * /images.json back through DetailsScreen.server. Purchases are cleared after each test so the
 * next one starts unsubscribed.
 */
package com.pridatra.wineratings.wine.details;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {

    @After
    public void clearPurchases() {
        // BillingClient.testPurchases is static, so the subscription DetailsScreen buys would
        // otherwise carry into the next test.
        BillingClient.testPurchases.clear();
    }

    /**
     * Taps My Notes and fills the latest dialog without saving, so callers can first check the
     * button label or attach a photo. The photo test reopens My Notes and keeps using the returned
     * Dialog, so it relies on reopening showing that same instance.
     */
    private static Dialog write(DetailsScreen screen, String text, float stars) {
        screen.tap(screen.view(R.id.my_notes));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_text)).setText(text);
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(stars);
        return dialog;
    }

    /** Add a photo, then From Gallery; the gallery answers with the picked photo's Uri. */
    private static void pick(DetailsScreen screen, Dialog dialog, File photo) {
        screen.tap(dialog.findViewById(R.id.add_layout));
        // Item 1 of the photo-source list is From Gallery. The started activity wraps the real
        // request in EXTRA_INTENT, and that request must be ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Delivers the gallery's reply, RESULT_OK with the photo's file Uri, to the request the
        // screen is waiting on.
        shadowOf(screen.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void aNewNoteIsCreatedAndThenUpdated() throws Exception {
        DetailsScreen screen = new DetailsScreen();
        screen.open(0);
        // The first save creates the note. The second opening then labels the button UPDATE, and
        // the server still counts one note, holding the later text and score.
        screen.tap(write(screen, "Lovely", 4).findViewById(R.id.save));

        Dialog dialog = write(screen, "Lovelier", 3.5f);
        assertEquals("UPDATE", ((Button) dialog.findViewById(R.id.save)).getText().toString());
        screen.tap(dialog.findViewById(R.id.save));
        JSONObject notes = screen.server("/personal_notes.json");
        assertEquals(1, notes.getInt("count"));
        assertEquals("Lovelier", notes.getJSONArray("personal_notes").getJSONObject(0).getString("note"));
        assertEquals(3.5, notes.getJSONArray("personal_notes").getJSONObject(0).getDouble("score"), 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedShownKeptAndRemoved() throws Exception {
        // Storage write permission is granted before the screen opens so that the photo pick goes
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailsScreen screen = new DetailsScreen();
        screen.open(0);
        Dialog dialog = write(screen, "Lovely", 4);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small, real JPEG gives the upload a readable image. Compare the missing file used
            // in the last test.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(screen, dialog, photo);
        ProgressBar progress = dialog.findViewById(R.id.image_progress);
        screen.tap(dialog.findViewById(R.id.save));
        // Progress at 100 shows the upload finished as part of the save.
        assertEquals(100, progress.getProgress());
        JSONObject images = screen.server("/images.json");
        assertEquals(1, images.getInt("count"));
        // Reopening My Notes must show the uploaded photo in the same dialog.
        screen.tap(screen.view(R.id.my_notes));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.note_image).getVisibility());
        assertNotNull(((ImageView) dialog.findViewById(R.id.note_image)).getDrawable());

        // Saving the note's text alone keeps the photo as it is.
        ((EditText) dialog.findViewById(R.id.note_text)).setText("Lovelier");
        screen.tap(dialog.findViewById(R.id.save));
        // The whole images response is unchanged, so the photo was neither uploaded again nor
        // removed.
        assertEquals(images.toString(), screen.server("/images.json").toString());

        screen.tap(screen.view(R.id.my_notes));
        // Remove, then save, deletes the photo on the server while the note keeps its text.
        screen.tap(dialog.findViewById(R.id.remove));
        screen.tap(dialog.findViewById(R.id.save));
        assertEquals(0, screen.server("/images.json").getInt("count"));
        assertEquals("Lovelier", screen.server("/personal_notes.json").getJSONArray("personal_notes").getJSONObject(0).getString("note"));
    }

    @Test
    public void aPickedPhotoThatCannotBeReadIsReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailsScreen screen = new DetailsScreen();
        screen.open(0);
        Dialog dialog = write(screen, "Lovely", 4);
        // The picked photo is gone from the phone by the time the note is saved.
        pick(screen, dialog, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg"));
        screen.tap(dialog.findViewById(R.id.save));

        // The failed upload still closes the dialog and reports the error as a toast.
        assertFalse(dialog.isShowing());
        assertEquals("Error uploading image", ShadowToast.getTextOfLatestToast());
    }
}
