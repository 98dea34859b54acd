/*
 * Covers the Settings screen: the display name, picking an avatar, the subscription status card,
 * choosing the home page, and the customer care emails. Each test launches the app, subscribes,
 * and opens Settings from the Profile tab through open. NotificationsTest shares open and text.
 * Purchases are cleared after each test because the billing fake keeps them in static state.
 */
package com.pridatra.wineratings.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.profile.CustomerCare;
import com.pridatra.wineratings.service.user.SessionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    /**
     * Subscribes, then opens Settings from the Profile tab.
     */
    static UserSettingsFragment open(MainActivity activity) {
        // Subscribes first, because unsubscribed users get the paywall instead of the Profile
        // screen.
        AppDriver.subscribe(activity);
        AppDriver.showTab(activity, MainActivity.PROFILE_TAB).getView().findViewById(R.id.settings).performClick();
        // Waits for the Settings screen to replace Profile before it is read as the current
        // screen.
        AppDriver.settle();
        return (UserSettingsFragment) activity.getCurrentScreen();
    }

    /**
     * Casts to TextView, so the id must name a TextView inside the view.
     */
    static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the child at a position in the container, so each index depends on the layout's card
     * order.
     */
    private static View card(UserSettingsFragment settings, int layout, int index) {
        return ((ViewGroup) settings.getView().findViewById(layout)).getChildAt(index);
    }

    @Test
    public void displayNameIsKeptAndShownAsTheProfileTitle() {
        MainActivity activity = AppDriver.launch();
        UserSettingsFragment settings = open(activity);
        ((EditText) settings.getView().findViewById(R.id.user_name)).setText("Ann Taster");
        // The title follows the text as it is typed, with no save step.
        assertEquals("Ann Taster", activity.getTitle().toString());

        // A fresh launch shows the same name, so the name was stored and not only kept in the old
        // activity.
        MainActivity next = AppDriver.launch();
        AppDriver.showTab(next, MainActivity.PROFILE_TAB);
        assertEquals("Ann Taster", next.getTitle().toString());
    }

    @Test
    public void pickedImageBecomesTheAvatar() throws Exception {
        MainActivity activity = AppDriver.launch();
        UserSettingsFragment settings = open(activity);
        settings.getView().findViewById(R.id.image_layout).performClick();
        // Clicking the image area starts a pick for a result; the intent is captured so the test
        // can answer it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(activity.getCacheDir(), "picked.png");
        // Writes a real 16x16 PNG so the app has a decodable image to turn into the avatar.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked image is saved as profile.jpg in external storage and also shown as a bitmap.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "profile.jpg").exists());
        assertTrue(((ImageView) settings.getView().findViewById(R.id.user_image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void subscriptionStatusTellsTheRenewalDateAndOpensTheStore() {
        MainActivity activity = AppDriver.launch();
        UserSettingsFragment settings = open(activity);
        // The expected date is purchase_time plus one calendar month. Calendar clamps the day, so
        // a purchase on 01/31 renews on the last day of February.
        Calendar renewal = Calendar.getInstance();
        renewal.setTimeInMillis(MainApplication.getSharedPreferences().getLong("purchase_time", 0));
        renewal.add(Calendar.MONTH, 1);
        // Index 1 of linear_layout is the status card; index 0 is customer care, used further
        // down.
        View status = card(settings, R.id.linear_layout, 1);

        // Note the two spaces after "Active." in the expected subtitle.
        assertEquals("Status: Active.  Renews on: " + new SimpleDateFormat("MM/dd/yyyy").format(renewal.getTime()), text(status, R.id.subtitle));
        status.performClick();
        assertEquals(Uri.parse("market://account/subscriptions"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void homePageChoiceOpensThatTabOnTheNextStart() {
        MainActivity activity = AppDriver.launch();
        UserSettingsFragment settings = open(activity);
        View home = card(settings, R.id.settings_cards, 0);
        // Without a stored choice the home page shows as "News".
        assertEquals("Home Page: News", text(home, R.id.subtitle));

        home.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.pages)).getChildAt(3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Home Page: Vintages", text(home, R.id.subtitle));

        // The next launch opens ViewPager page 3, the one chosen.
        assertEquals(3, AppDriver.launch().getViewPager().getCurrentItem());
    }

    @Test
    public void homePageDialogMarksTheCurrentChoiceAndCancelKeepsIt() {
        MainActivity activity = AppDriver.launch();
        // Stores "Explore" before Settings opens, so the dialog reads it when built.
        MainApplication.getSharedPreferences().edit().putString("home_page", "Explore").apply();
        UserSettingsFragment settings = open(activity);
        card(settings, R.id.settings_cards, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup pages = dialog.findViewById(R.id.pages);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Only row 2, "Explore", shows its check mark, so rows map to pages in ViewPager
            // order.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, pages.getChildAt(i).findViewById(R.id.check).getVisibility());
        }

        // Cancel closes the dialog without writing, leaving "Explore" stored.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Explore", MainApplication.getSharedPreferences().getString("home_page", null));
    }

    @Test
    public void customerCareCardsSendTheirEmailAndTheLostListsOneAttachesFavorites() throws Exception {
        MainActivity activity = AppDriver.launch();
        UserSettingsFragment settings = open(activity);
        // The purchase made by subscribe, whose token must appear in the report body.
        String token = BillingClient.testPurchases.get(0).getPurchaseToken();
        // Writes an empty JSON array as FAVORITES, so the lost-lists report has a file to attach.
        FileWriter favorites = new FileWriter(new File(activity.getFilesDir(), "FAVORITES"));
        favorites.write("[]");
        favorites.close();
        card(settings, R.id.linear_layout, 0).performClick();
        AppDriver.settle();
        ViewGroup cards = activity.getCurrentScreen().getView().findViewById(R.id.linear_layout);
        assertTrue(activity.getCurrentScreen() instanceof CustomerCare);

        cards.getChildAt(0).performClick();
        Intent lost = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, lost.getAction());
        assertEquals("WineRatings+ Issue Report: I lost my lists after updating", lost.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(lost.getStringExtra(Intent.EXTRA_TEXT).contains("Purchase Token: " + token + "\n\nUser_id: "
                + SessionService.getInstance().getToken().getUserId()));
        // The favourites file is attached through the app's content provider URI, not as a raw
        // file path.
        assertEquals(Uri.parse("content://com.pridatra.wineratings.provider/files/FAVORITES"), lost.getParcelableExtra(Intent.EXTRA_STREAM));

        cards.getChildAt(1).performClick();
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals("WineRatings+ Issue Report: I'm having a different issue", other.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the lost-lists report attaches a file.
        assertNull(other.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
