/*
 * Checks the wine details screen as reached from Classic Wines or the latest Top 100. It covers
 * the fields filled by the full wine fetch, the all-reviews list, the share chooser and the
 * rate-app prompt. It also covers helpers for label choice, taster names and a null score in JSON.
 * Most tests build a DetailsScreen, subscribed or not, open a row, then read view texts or the
 * activity's current screen after the stubs have answered. Purchases live in a static list on
 * BillingClient, so they are cleared after each test.
 */
package com.pridatra.wineratings.wine.details;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.wine.AllReviewsFragment;
import com.pridatra.wineratings.wine.Tasters;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineDetailsFragment;
import com.pridatra.wineratings.wine.WineImage;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WineDetailsTest {

    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    @Test
    public void resultRowOpensTheWholeWine() {
        DetailsScreen screen = new DetailsScreen();
        // Row 0 of Classic Wines is Clos Belvoir Pauillac 2016; every expected value below is the
        // stub's data for that wine.
        WineDetailsFragment details = screen.open(0);

        assertEquals("Clos Belvoir", screen.text(R.id.wineryName));
        assertEquals("Pauillac 2016", screen.text(R.id.wineName));
        // The row held a summary; the trail, grapes, auction price and notes come from the full fetch.
        assertTrue(details.getWine().isDetailed());
        assertEquals("France / Bordeaux / Pauillac", screen.text(R.id.regionTrail));
        assertEquals("France", screen.text(R.id.country));
        // The colour badge and prize icon are compared by the drawable resource they were created
        // from.
        assertEquals(R.drawable.rounded_wine_red, shadowOf(screen.view(R.id.wine_color).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_prize_red, shadowOf(((ImageView) screen.view(R.id.prize_image)).getDrawable()).getCreatedFromResId());
        assertEquals("98", screen.text(R.id.tastingNoteScore));
        // Designations and grapes are inflated rows inside LinearLayouts, so child index 1 of the
        // grapes layout is the second grape.
        assertEquals("Cellar Selection", ((TextView) ((LinearLayout) screen.view(R.id.designations_layouts)).getChildAt(0)
                .findViewById(R.id.designation_text)).getText().toString());
        LinearLayout grapes = (LinearLayout) screen.view(R.id.grapes_layouts);
        assertEquals("Merlot", ((TextView) grapes.getChildAt(1).findViewById(R.id.grape_text)).getText().toString());
        assertEquals("$180", screen.text(R.id.price));
        assertEquals("$260", screen.text(R.id.auctionPrice));
        assertTrue(screen.text(R.id.editorNote).startsWith("Magnificent depth of cassis"));
        assertEquals("Issue Date: Mar 1, 2019", screen.text(R.id.issueDate));
        assertEquals("CD", screen.text(R.id.taster_initials));
        assertEquals("Claire Dubois", screen.text(R.id.tester_name));
        // The winery image is expected to have loaded by now. DetailsScreen.settle's one-second
        // clock pass lets Picasso's batched delivery run.
        assertEquals(View.VISIBLE, screen.view(R.id.image_card).getVisibility());
        assertNotNull(((ImageView) screen.view(R.id.winery_image)).getDrawable());
    }

    @Test
    public void unsubscribedTop100RowIsFetchedInFullThroughItsList() {
        // Without a subscription the Top 100 row is still fetched in full, giving the region trail
        // and a review count, while My Notes stays hidden.
        DetailsScreen screen = new DetailsScreen(false);
        screen.openTop100(0);

        assertEquals("Larkspur Ridge", screen.text(R.id.wineryName));
        assertEquals("California / Napa Valley", screen.text(R.id.regionTrail));
        assertEquals("All reviews (2)", screen.text(R.id.more_reviews_text));
        assertEquals(View.GONE, screen.view(R.id.my_notes).getVisibility());
    }

    @Test
    public void allReviewsShowsOneRowPerTastingNote() {
        DetailsScreen screen = new DetailsScreen(false);
        screen.openTop100(0);
        // A note may come without an issue date.
        Wine.TastingNote undated = new Wine.TastingNote();
        undated.setNote("Undated note.");
        undated.setTaster("AL");
        // The undated note is appended to the loaded wine's notes before All reviews opens, so it
        // becomes the third row after the stub's two.
        screen.details.getWine().getTastingNotes().add(undated);
        screen.tap(screen.view(R.id.more_reviews));

        AllReviewsFragment reviews = (AllReviewsFragment) screen.activity.getCurrentScreen();
        LinearLayout rows = reviews.getView().findViewById(R.id.more_reviews);
        assertEquals(3, rows.getChildCount());
        // The undated row shows an empty issue date rather than a label with no date.
        assertEquals("", ((TextView) rows.getChildAt(2).findViewById(R.id.issueDate)).getText().toString());
        // A numeric score shows as "N POINTS". The second note shows BARREL TASTING in place of a
        // score, with its taster's full name and formatted issue date.
        assertEquals("94 POINTS", ((TextView) rows.getChildAt(0).findViewById(R.id.taster_score)).getText().toString());
        assertEquals("BARREL TASTING", ((TextView) rows.getChildAt(1).findViewById(R.id.taster_score)).getText().toString());
        assertEquals("Anna Larkin", ((TextView) rows.getChildAt(1).findViewById(R.id.taster_name)).getText().toString());
        assertEquals("Issue Date: Nov 12, 2023", ((TextView) rows.getChildAt(1).findViewById(R.id.issueDate)).getText().toString());
    }

    @Test
    public void aWineWithThePlaceholderNameOrANullScoreStillShows() throws Exception {
        DetailsScreen screen = new DetailsScreen();
        // The literal string "null" as a wine name is left out of the row, which then reads
        // winery, vintage and price.
        screen.open(0).getWine().setWineName("null");
        CharSequence row = ((TextView) screen.details.wineItemLayout(new LinearLayout(screen.activity))
                .findViewById(R.id.wine_result)).getText();
        // The first ForegroundColorSpan marks where the coloured part starts; it runs to the end,
        // covering " $180" with its leading space.
        int red = ((Spanned) row).getSpanStart(((Spanned) row).getSpans(0, row.length(), ForegroundColorSpan.class)[0]);
        assertEquals("Clos Belvoir 2016, $180", row.toString());
        assertEquals(" $180", row.subSequence(red, row.length()).toString());

        // The app's Moshi turns a JSON null score into 0 instead of failing.
        assertEquals(0, MainApplication.getMoshi().adapter(Wine.class).fromJson("{\"score\":null}").getScore());
    }

    @Test
    public void shareSendsTheWineToTheChosenApp() {
        // A mail app registered for mailto: SENDTO gives the share chooser one entry to pick.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.nonLocalizedLabel = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        DetailsScreen screen = new DetailsScreen();
        screen.open(0).onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));

        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.shareMenuList);
        // Clicking the chooser's first row sends ACTION_SEND to that app's package, with the wine
        // in the subject and its score in the body.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getPackage());
        assertEquals("WS Wine Review: Clos Belvoir Pauillac 2016", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Score: 98 points"));
    }

    @Test
    public void tenthViewWithNotesAsksForARating() {
        DetailsScreen screen = new DetailsScreen();
        // The counter is at 10 before the wine opens; opening it shows the Rate Our App dialog and
        // raises the count to 11.
        MainApplication.getSharedPreferences().edit().putInt("tasting_notes_viewed", 10).commit();
        screen.open(0);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Our App", shadowOf(prompt).getTitle().toString());
        assertEquals(11, MainApplication.getSharedPreferences().getInt("tasting_notes_viewed", 0));
    }

    @Test
    public void labelIsTheLabelImageElseTheThumbnail() throws Exception {
        // getLabel needs no screen, so a bare fragment and a plain Moshi are enough to build the
        // image lists.
        JsonAdapter<List<WineImage>> json = new Moshi.Builder().build()
                .adapter(Types.newParameterizedType(List.class, WineImage.class));
        WineDetailsFragment details = new WineDetailsFragment();
        // An image named label wins over one named thumbnail even when listed later. Without a
        // label, the one named thumbnail is used. With neither, the result is null, even if
        // another image such as bottle is present.
        assertEquals("l.png", details.getLabel(json.fromJson(
                "[{\"name\":\"thumbnail\",\"thumbnail\":\"t.png\"},{\"name\":\"label\",\"thumbnail\":\"l.png\"}]")));
        assertEquals("t.png", details.getLabel(json.fromJson("[{\"name\":\"bottle\",\"thumbnail\":\"b.png\"},{\"name\":\"thumbnail\",\"thumbnail\":\"t.png\"}]")));
        assertNull(details.getLabel(json.fromJson("[{\"name\":\"bottle\",\"thumbnail\":\"b.png\"}]")));
    }

    @Test
    public void tasterInitialsGiveTheFullNameFromTheTasterList() {
        // Launching and settling lets the app load the taster list from the stub. Known initials
        // give a full name; unknown or null initials give null.
        AppDriver.launch();
        AppDriver.settle();
        assertEquals("Bruno Marchetti", Tasters.getInstance().getTaster("BM"));
        assertNull(Tasters.getInstance().getTaster("TN"));
        assertNull(Tasters.getInstance().getTaster(null));
    }
}
