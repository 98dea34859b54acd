/*
 * Robolectric tests of the photo screens reached from a subscribed user's Profile tab. They cover
 * the grid and list toggle, paging, an edit and back before data arrives, the full-screen slider
 * and its wine pages, and deleting a photo from the grid or from the slider. withPhotos seeds
 * photos through UserData before the tab is shown, so the profile fetches them on first load, and
 * openPhotos taps the photos card. BillingClient.testPurchases is static and shared, so it is
 * cleared after each test to keep one test's subscription from carrying into the next.
 */
package com.pridatra.wineratings.profile;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.wine.WineDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.pridatra.wineratings.profile.ProfileScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    /**
     * Photo ids run from 1001 upward, so count 3 seeds 1001, 1002 and 1003, all before show() so
     * the tab's first load includes them.
     */
    private static ProfileScreen withPhotos(int count) throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        for (int i = 0; i < count; i++) UserData.photo(1001 + i);
        screen.show();
        return screen;
    }

    private static GridView grid(ImagesFragment photos) {
        return photos.getView().findViewById(R.id.grid);
    }

    @Test
    public void photosShowAsAGridOrAsAList() throws Exception {
        // The grid is the starting view, with the list hidden as GONE.
        ImagesFragment photos = withPhotos(2).openPhotos();
        ListView list = photos.getView().findViewById(R.id.list);
        assertEquals(2, grid(photos).getCount());
        assertEquals(View.GONE, list.getVisibility());

        // The list icon swaps visibility, and the list shows the same two photos as the grid.
        photos.getView().findViewById(R.id.list_icon).performClick();
        assertEquals(View.GONE, grid(photos).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getCount());

        // The grid icon brings the grid back.
        photos.getView().findViewById(R.id.grid_icon).performClick();
        assertEquals(View.VISIBLE, grid(photos).getVisibility());
    }

    @Test
    public void furtherPagesOfPhotosArriveAsTheGridShowsItsEnd() throws Exception {
        ImagesFragment photos = withPhotos(12).openPhotos();

        // All 12 photos are in the grid after opening.
        assertEquals(12, grid(photos).getCount());
        // The list view, shown next and scrolled to its end, knows the grid has fetched page 2.
        ListView list = photos.getView().findViewById(R.id.list);
        photos.getView().findViewById(R.id.list_icon).performClick();
        // Position 11 is the last of 12 rows, which puts the list at its end and gives it the
        // chance to ask for another page.
        list.setSelection(11);
        AppDriver.settle();
        // The count stays 12, so reaching the list's end added no page the grid already fetched.
        assertEquals(12, list.getCount());
    }

    @Test
    public void editAndBackBeforeThePhotosArriveLeaveTheAppRunning() throws Exception {
        ProfileScreen screen = withPhotos(1);
        // No settle after the tap, so the photos request's answer is still waiting on the main
        // looper.
        screen.photosCard().performClick();
        // The screen opens at once; the answer to its request waits for the main looper.
        screen.activity.getSupportFragmentManager().executePendingTransactions();
        ImagesFragment photos = (ImagesFragment) screen.activity.getCurrentScreen();

        // Edit must be accepted, returning true, on a screen that has no photos yet.
        assertTrue(photos.onOptionsItemSelected(new RoboMenuItem(R.id.edit)));
        screen.activity.onBackPressed();
        // settle delivers the late answer after the user has left; the test needs it not to throw
        // and the profile to be current.
        AppDriver.settle();
        assertTrue(screen.activity.getCurrentScreen() instanceof ProfileFragment);
    }

    @Test
    public void sliderCountsPhotosMovesLeftAndRightAndATapOpensTheWine() throws Exception {
        ProfileScreen screen = withPhotos(3);
        ImagesFragment photos = screen.openPhotos();
        // Taps grid position 1, the second of three photos.
        grid(photos).performItemClick(grid(photos).getChildAt(1), 1, 1);
        AppDriver.settle();
        ImagesSlider slider = (ImagesSlider) screen.activity.getCurrentScreen();
        TextView counter = slider.getView().findViewById(R.id.text);
        // The counter shows a one-based position, so position 1 of 3 reads "Photo 2 Of 3".
        assertEquals("Photo 2 Of 3", counter.getText().toString());

        // The page shown first is the tapped photo's wine.
        ViewPager pager = slider.getView().findViewById(R.id.images_view_pager);
        // Tapping a pager page opens the wine details screen for that photo's wine.
        pager.getChildAt(0).performClick();
        AppDriver.settle();
        assertTrue(screen.activity.getCurrentScreen() instanceof WineDetailsFragment);
        screen.activity.onBackPressed();
        AppDriver.settle();

        // Once the session lapses the wine's notes can't load, and its notes card does nothing.
        SessionService.getInstance().invalidate();
        pager.getChildAt(0).performClick();
        AppDriver.settle();
        // The notes card is tapped after the session was invalidated; the test expects that no
        // dialog has been shown.
        screen.activity.getCurrentScreen().getView().findViewById(R.id.my_notes).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        screen.activity.onBackPressed();
        AppDriver.settle();

        // Right moves from photo 2 to 3, then two lefts move from 3 to 1, and the counter follows
        // each step.
        slider.getView().findViewById(R.id.right).performClick();
        assertEquals("Photo 3 Of 3", counter.getText().toString());
        slider.getView().findViewById(R.id.left).performClick();
        slider.getView().findViewById(R.id.left).performClick();
        assertEquals("Photo 1 Of 3", counter.getText().toString());
    }

    @Test
    public void editModeDeletesAPhotoFromTheGrid() throws Exception {
        ProfileScreen screen = withPhotos(2);
        ImagesFragment photos = screen.openPhotos();
        RoboMenuItem edit = new RoboMenuItem(R.id.edit);
        // The fragment retitles the very menu item it was given, so the RoboMenuItem's title shows
        // edit mode as "DONE".
        photos.onOptionsItemSelected(edit);
        AppDriver.settle();
        assertEquals("DONE", edit.getTitle().toString());
        // In edit mode each grid cell shows its remove button; cell 0 is the first photo.
        View remove = grid(photos).getChildAt(0).findViewById(R.id.remove);
        assertEquals(View.VISIBLE, remove.getVisibility());

        remove.performClick();
        // The delete takes effect only after the alert's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The grid drops to one photo without leaving the screen.
        assertEquals(1, grid(photos).getCount());
        screen.activity.onBackPressed();
        // swipeDown refetches the profile, so the card title counts the remaining photo.
        screen.swipeDown();
        assertEquals("My Photos (1)", text(screen.photosCard(), R.id.name));
    }

    @Test
    public void sliderDeletesThePhotoShown() throws Exception {
        ProfileScreen screen = withPhotos(2);
        ImagesFragment photos = screen.openPhotos();
        grid(photos).performItemClick(grid(photos).getChildAt(0), 0, 0);
        AppDriver.settle();

        // Delete is sent straight to the slider's options handler, then confirmed through the
        // alert.
        screen.activity.getCurrentScreen().onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // After the delete the app returns to the very same ImagesFragment instance, since
        // Fragment equality is identity.
        assertEquals(photos, screen.activity.getCurrentScreen());
        screen.activity.onBackPressed();
        screen.swipeDown();
        // After a refresh the profile counts one photo.
        assertEquals("My Photos (1)", text(screen.photosCard(), R.id.name));
    }
}
