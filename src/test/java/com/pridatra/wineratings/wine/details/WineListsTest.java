/*
 * Tests the Add to lists dialog on a wine's details screen. Checking and unchecking rows adds the
 * wine to and removes it from user lists on the server stub. A reused row never shows another
 * list's check, and New list creates a list that holds the wine. Lists are seeded through UserData
 * before the screen opens. listsOfTheWine reads back from /wine_lists.json the names of the lists
 * holding this wine.
 */
package com.pridatra.wineratings.wine.details;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.profile.UserData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WineListsTest {

    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    private static View row(ListView lists, int position) {
        // Measuring and laying out the ListView at a fixed 800x800 makes it create its row views;
        // settling then lets each row's check request answer.
        lists.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lists.layout(0, 0, 800, 800);
        AppDriver.settle();
        return lists.getChildAt(position);
    }

    private static String listsOfTheWine(DetailsScreen screen) throws Exception {
        JSONArray lists = screen.server("/wine_lists.json").getJSONArray("wine_lists");
        StringBuilder names = new StringBuilder();
        // Names are joined with a trailing semicolon, e.g. "Gifts;", and no lists give "".
        for (int i = 0; i < lists.length(); i++) names.append(lists.getJSONObject(i).getString("name")).append(";");
        return names.toString();
    }

    @Test
    public void checkingAListAddsTheWineAndUncheckingRemovesIt() throws Exception {
        DetailsScreen screen = new DetailsScreen();
        UserData.list("Cellar", 1016); // the wine of Classic Wines' first row
        UserData.list("Gifts");
        screen.open(0);
        // The count in the label is the number of lists holding the wine; here that is only
        // Cellar.
        assertEquals("Add to lists (1)", screen.text(R.id.add_to_list_text));
        screen.tap(screen.view(R.id.add_to_list));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lists = dialog.findViewById(R.id.lists_layout);

        // Each row's check comes from the server.
        assertEquals("Cellar", ((TextView) row(lists, 0).findViewById(R.id.name)).getText().toString());
        assertTrue(((CheckBox) row(lists, 0).findViewById(R.id.check_box)).isChecked());
        assertFalse(((CheckBox) row(lists, 1).findViewById(R.id.check_box)).isChecked());

        // A row scrolled away and reused for Gifts before Cellar's check answers keeps Cellar's answer off it.
        View reused = lists.getAdapter().getView(0, null, lists);
        // Polls for up to 10 seconds (500 × 20 ms) until row 0's check answer is queued on the
        // main looper, without running it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        // Rebinding that same view to Gifts before the queued Cellar answer runs means that the
        // late answer must not tick it.
        lists.getAdapter().getView(1, reused, lists);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(((CheckBox) reused.findViewById(R.id.check_box)).isChecked());

        // Checking Gifts and unchecking Cellar moves the wine: the counts become 0 and 1, and the
        // server lists only Gifts.
        screen.tap(row(lists, 1).findViewById(R.id.check_box));
        screen.tap(row(lists, 0).findViewById(R.id.check_box));
        assertEquals("0 wines", ((TextView) row(lists, 0).findViewById(R.id.wines_number)).getText().toString());
        assertEquals("1 wines", ((TextView) row(lists, 1).findViewById(R.id.wines_number)).getText().toString());
        assertEquals("Gifts;", listsOfTheWine(screen));

        screen.tap(dialog.findViewById(R.id.close));
        // After closing, the label still counts one list, now Gifts instead of Cellar.
        assertEquals("Add to lists (1)", screen.text(R.id.add_to_list_text));
    }

    @Test
    public void newListIsCreatedWithTheWine() throws Exception {
        DetailsScreen screen = new DetailsScreen();
        screen.open(0);
        // With no list holding the wine, the label carries no count.
        assertEquals("Add to lists", screen.text(R.id.add_to_list_text));
        screen.tap(screen.view(R.id.add_to_list));
        screen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.new_list));

        Dialog newList = ShadowDialog.getLatestDialog();
        ((EditText) newList.findViewById(R.id.edit_text)).setText("Weekend");
        screen.tap(newList.findViewById(R.id.save));
        // Saving the new list creates it with the wine already in it, updates the label's count
        // and closes the name dialog.
        assertEquals("Weekend;", listsOfTheWine(screen));
        assertEquals("Add to lists (1)", screen.text(R.id.add_to_list_text));
        assertFalse(newList.isShowing());
    }
}
