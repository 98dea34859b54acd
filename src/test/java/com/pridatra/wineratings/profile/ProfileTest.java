/*
 * Robolectric tests of a subscribed user's Profile tab, driven through ProfileScreen. Most tests
 * seed server data with UserData before show(), because the tab reads it when it opens, and data
 * added later appears only after swipeDown. They cover the list rows and their paging, opening a
 * list, the create, rename, edit and delete flows from the row pop-up menus, the notes and photos
 * cards, and the settings button. Row reads go through ProfileScreen.rows, which skips the header
 * at position 0, so tapRow and rowMenu take list indexes. Test purchases live in a static list and
 * are cleared after each test.
 */
package com.pridatra.wineratings.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.settings.UserSettingsFragment;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.pridatra.wineratings.profile.ProfileScreen.text;
import static com.pridatra.wineratings.profile.ProfileScreen.wines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void clearPurchases() {
        // Clearing the static purchase list here keeps one test's subscription from leaking into
        // the next test.
        BillingClient.testPurchases.clear();
    }

    @Test
    public void myListsComeFromTheServerWithFavoritesShownAsMyFavorites() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        // The server name "User Favorites" is displayed as "My Favorites", and each row reads
        // "name (n wines)".
        UserData.list("User Favorites", 1001, 1002);
        UserData.list("Weekend");
        screen.show();

        assertEquals(Arrays.asList("My Favorites (2 wines)", "Weekend (0 wines)"), screen.rows());
    }

    @Test
    public void listsBeyondTheFirstPageArriveOnceEachAsTheyComeIntoView() throws Exception {
        // The returned screen is thrown away; this call is made only for the launch and
        // subscription it performs.
        ProfileScreen.subscribed();
        // At 20 lists a page, 41 lists need three pages: 20, 20 and 1.
        for (int i = 1; i <= 41; i++) UserData.list("List " + i);
        // The next start of the app loads them afresh, 20 a page.
        UserListManager.getInstance().setCount(-1);
        ProfileScreen screen = new ProfileScreen(AppDriver.launch());
        screen.show();
        for (int page = 2; page <= 3; page++) {
            // rows() builds every row view through the adapter, which is what brings the last rows
            // into view; settle then delivers the next page.
            screen.rows();
            AppDriver.settle();
        }

        List<String> rows = screen.rows();
        assertEquals(41, rows.size());
        // 41 distinct rows means no page was appended twice.
        assertEquals(41, new HashSet<>(rows).size());
    }

    @Test
    public void openingAListShowsItsWinesAndAnEmptyListSaysSo() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        // "Weekend" holds wine 1003 and "Empty" holds none.
        UserData.list("Weekend", 1003);
        UserData.list("Empty");
        screen.show();

        screen.tapRow(0);
        WineResultsFragment results = (WineResultsFragment) screen.activity.getCurrentScreen();
        assertEquals(1, wines(results).size());
        // The row text starts with the stub name for wine 1003 and may carry more after it.
        assertTrue(wines(results).get(0).startsWith("Hollow Oak Reserve Cabernet Sauvignon 2018"));

        screen.activity.onBackPressed();
        AppDriver.settle();
        screen.tapRow(1);
        // An empty list shows the "List is empty" alert instead of opening a results screen.
        assertEquals("List is empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void createListAddsItsRow() {
        ProfileScreen screen = ProfileScreen.subscribed();
        screen.show();
        Dialog dialog = screen.createList("Dinner");

        // Save closes the dialog once the new list has been created.
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("Dinner (0 wines)"), screen.rows());
    }

    @Test
    public void purchaseOnTheProfileTabsOwnPaywallBringsTheTabToLife() {
        // Launch without a subscription, with the user name stored in preferences before the tab
        // opens.
        ProfileScreen screen = new ProfileScreen(AppDriver.launch());
        MainApplication.getSharedPreferences().edit().putString("user_name", "Ana").apply();
        screen.show();
        // Subscribing after the tab is shown must bring up the profile in place, with no relaunch.
        AppDriver.subscribe(screen.activity);

        // The stored name becomes the activity title once the profile is live.
        assertEquals("Ana", screen.activity.getTitle().toString());
        screen.createList("Supper");
        assertEquals(Collections.singletonList("Supper (0 wines)"), screen.rows());
    }

    @Test
    public void renameListShowsTheNewName() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        UserData.list("Weekend");
        screen.show();

        screen.choose(screen.rowMenu(0), R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title is read from its content root, and the rename dialog reads "Update
        // List".
        assertEquals("Update List", text(dialog.findViewById(android.R.id.content), R.id.title));
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Holidays");
        dialog.findViewById(R.id.save).performClick();
        AppDriver.settle();

        assertEquals(Collections.singletonList("Holidays (0 wines)"), screen.rows());
    }

    @Test
    public void editListRemovesAWine() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        UserData.list("Weekend", 1003, 1004);
        screen.show();

        screen.choose(screen.rowMenu(0), R.id.edit);
        WineResultsFragment results = (WineResultsFragment) screen.activity.getCurrentScreen();
        assertEquals(2, wines(results).size());
        // Edit mode gives each wine row a remove button; row 0 is the first wine.
        View remove = ProfileScreen.row(results, 0).findViewById(R.id.remove);
        remove.performClick();
        AppDriver.settle();

        assertEquals(1, wines(results).size());
        screen.activity.onBackPressed();
        AppDriver.settle();
        // The row's count changes only after a refresh, from 2 wines to 1.
        screen.swipeDown();
        assertEquals(Collections.singletonList("Weekend (1 wines)"), screen.rows());
    }

    @Test
    public void deleteListRemovesItsRowOnceConfirmed() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        UserData.list("Weekend");
        UserData.list("Dinner");
        screen.show();

        screen.choose(screen.rowMenu(0), R.id.delete);
        // The list is deleted only after the positive button, leaving "Dinner" as the single row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        assertEquals(Collections.singletonList("Dinner (0 wines)"), screen.rows());
    }

    @Test
    public void aListDeletedAsTheScreenIsRebuiltSaysSo() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        UserData.list("Weekend");
        screen.show();

        screen.choose(screen.rowMenu(0), R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen turns before the answer arrives; the answer reaches the old one.
        screen.activity.recreate();
        AppDriver.settle();

        // Even then the "List Deleted" toast appears.
        assertEquals("List Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listMenusFollowTheListState() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        UserData.list("User Favorites", 1001);
        UserData.list("Weekend", 1001);
        UserData.list("Empty");
        screen.show();

        // The favorites row offers only edit, a list with wines offers rename, edit and delete in
        // that order, and an empty list offers no edit.
        assertEquals(Arrays.asList(R.id.edit), items(screen.rowMenu(0)));
        assertEquals(Arrays.asList(R.id.rename, R.id.edit, R.id.delete), items(screen.rowMenu(1)));
        assertEquals(Arrays.asList(R.id.rename, R.id.delete), items(screen.rowMenu(2)));
    }

    private static List<Integer> items(PopupMenu popup) {
        List<Integer> ids = new ArrayList<>();
        // Ids are collected in menu order, so the asserts also check item order.
        for (int i = 0; i < popup.getMenu().size(); i++) ids.add(popup.getMenu().getItem(i).getItemId());
        return ids;
    }

    @Test
    public void renameWaitsForANewNameAndDeleteForConfirmation() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        UserData.list("Weekend");
        screen.show();

        screen.choose(screen.rowMenu(0), R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text);
        // Saving with an empty name or with the unchanged name "Weekend" keeps the dialog open.
        for (String same : new String[]{"", "Weekend"}) {
            name.setText(same);
            dialog.findViewById(R.id.save).performClick();
            AppDriver.settle();
            assertTrue(dialog.isShowing());
        }
        dialog.findViewById(R.id.cancel).performClick();

        screen.choose(screen.rowMenu(0), R.id.delete);
        // The negative button cancels the delete, and the refresh shows the list still on the
        // server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        screen.swipeDown();
        assertEquals(Collections.singletonList("Weekend (0 wines)"), screen.rows());
    }

    @Test
    public void notesCardCountsMyNotesOpensThemAndEditRemovesANote() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        // Two notes, with a photo on wine 1004 only.
        UserData.note(1003);
        UserData.note(1004);
        UserData.photo(1004);
        screen.show();
        View notes = screen.notesCard();
        assertEquals("My Notes and Ratings", text(notes, R.id.name));
        // The notes card counts distinct wines with notes, here "2 wines".
        assertEquals("2 wines", text(notes, R.id.wines_number));

        notes.performClick();
        AppDriver.settle();
        WineResultsFragment results = (WineResultsFragment) screen.activity.getCurrentScreen();
        assertEquals(2, wines(results).size());
        screen.activity.onBackPressed();
        AppDriver.settle();

        notes.findViewById(R.id.menu).performClick();
        // The notes card has its own pop-up menu, and its edit item opens the results in edit
        // mode.
        screen.choose(ShadowPopupMenu.getLatestPopupMenu(), R.id.edit);
        results = (WineResultsFragment) screen.activity.getCurrentScreen();
        ProfileScreen.row(results, 0).findViewById(R.id.remove).performClick();
        AppDriver.settle();
        assertEquals(1, wines(results).size());
        // The row that showed the removed wine's photo now shows a wine without one.
        assertEquals(View.GONE, ProfileScreen.row(results, 0).findViewById(R.id.note_image).getVisibility());
        screen.activity.onBackPressed();
        screen.swipeDown();
        // After a refresh the notes card counts one wine.
        assertEquals("1 wines", text(screen.notesCard(), R.id.wines_number));
    }

    @Test
    public void headerTapDoesNothingAndNotesOpenAsNotesAfterAListFailsToOpen() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        UserData.list("Weekend", 1003);
        UserData.note(1004);
        screen.show();
        // A tap on header position 0 leaves the profile as the current screen.
        screen.lists().performItemClick(screen.cards(), 0, 0);
        AppDriver.settle();
        assertTrue(screen.activity.getCurrentScreen() instanceof ProfileFragment);

        // The list is deleted elsewhere once the app has fetched it, so its search fails.
        View row = screen.lists().getAdapter().getView(1, null, screen.lists());
        screen.lists().performItemClick(row, 1, 1);
        // Waits, at most 500 passes of 10 ms, until the main looper has something queued, which is
        // taken as the sign that the list has been fetched.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // The list id is read from the fragment's own list data, so the deletion targets exactly
        // the list being opened.
        UserData.deleteList(screen.profile().wineLists.get(0).getId());
        AppDriver.settle();
        // The failed search leaves the user on the profile.
        assertTrue(screen.activity.getCurrentScreen() instanceof ProfileFragment);

        screen.notesCard().performClick();
        AppDriver.settle();
        // The notes screen still gets its own title, so the failed list leaves nothing behind in
        // the next screen.
        assertEquals("My Notes and Ratings", screen.activity.getCurrentScreen().getActionBarTitle());
    }

    @Test
    public void photosCardCountsMyPhotosAndShowsThumbnails() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        UserData.photo(1004);
        UserData.photo(1005);
        screen.show();
        // Picasso hands its loaded images on in batches, after a short delay on the clock.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppDriver.settle();
        View photos = screen.photosCard();

        assertEquals("My Photos (2)", text(photos, R.id.name));
        // Both thumbnail slots show images, one for each photo seeded.
        assertNotNull(((ImageView) photos.findViewById(R.id.image1)).getDrawable());
        assertNotNull(((ImageView) photos.findViewById(R.id.image2)).getDrawable());
    }

    @Test
    public void swipeDownRefreshesMyLists() throws Exception {
        ProfileScreen screen = ProfileScreen.subscribed();
        screen.show();
        // The tab starts with no rows; the list added afterwards appears only after the refresh.
        assertEquals(Collections.emptyList(), screen.rows());
        UserData.list("Weekend");

        screen.swipeDown();

        assertEquals(Collections.singletonList("Weekend (0 wines)"), screen.rows());
    }

    @Test
    public void settingsButtonOpensUserSettings() {
        ProfileScreen screen = ProfileScreen.subscribed();
        // show() returns the profile fragment, whose settings button leads to the user settings
        // screen.
        screen.show().getView().findViewById(R.id.settings).performClick();
        AppDriver.settle();

        assertTrue(screen.activity.getCurrentScreen() instanceof UserSettingsFragment);
    }
}
