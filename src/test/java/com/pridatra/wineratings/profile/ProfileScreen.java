package com.pridatra.wineratings.profile;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Profile tab of a subscribed user, read and tapped as the user does.
 */
public class ProfileScreen {

    final MainActivity activity;

    ProfileScreen(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Launches and subscribes; the Profile tab opens later, after the user's data is in place.
     */
    static ProfileScreen subscribed() {
        MainActivity activity = AppDriver.launch();
        AppDriver.subscribe(activity);
        return new ProfileScreen(activity);
    }

    ProfileFragment show() {
        return AppDriver.showTab(activity, MainActivity.PROFILE_TAB);
    }

    ProfileFragment profile() {
        return (ProfileFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + MainActivity.PROFILE_TAB);
    }

    ListView lists() {
        return profile().getView().findViewById(R.id.lists_layout);
    }

    /**
     * The header with the notes and photo cards.
     */
    View cards() {
        return lists().getAdapter().getView(0, null, lists());
    }

    View notesCard() {
        return ((ViewGroup) cards()).getChildAt(0);
    }

    /**
     * Added when the photos arrive, after the notes card (which is hidden while there are none).
     */
    View photosCard() {
        return ((ViewGroup) cards()).getChildAt(1);
    }

    ImagesFragment openPhotos() {
        photosCard().performClick();
        AppDriver.settle();
        return (ImagesFragment) activity.getCurrentScreen();
    }

    /**
     * Each list row as "name (n wines)"; row 0 of the ListView is the cards header.
     */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < lists().getCount(); i++) {
            View row = lists().getAdapter().getView(i, null, lists());
            rows.add(text(row, R.id.name) + " (" + text(row, R.id.wines_number) + ")");
        }
        return rows;
    }

    /**
     * "+ Create List", a name typed and Save; returns the dialog.
     */
    Dialog createList(String name) {
        profile().getView().findViewById(R.id.create_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        AppDriver.settle();
        return dialog;
    }

    void tapRow(int index) {
        View row = lists().getAdapter().getView(index + 1, null, lists());
        lists().performItemClick(row, index + 1, index + 1);
        AppDriver.settle();
    }

    PopupMenu rowMenu(int index) {
        lists().getAdapter().getView(index + 1, null, lists()).findViewById(R.id.menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    void choose(PopupMenu menu, int itemId) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        AppDriver.settle();
    }

    /**
     * A pull down the list: the gesture ends, once the spinner has settled, in the layout's refresh
     * listener, which is called here as Robolectric doesn't run that spinner animation to its end.
     */
    void swipeDown() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(profile().getView().findViewById(R.id.swipe_refresh))).onRefresh();
        AppDriver.settle();
    }

    static View row(WineResultsFragment results, int index) {
        return ((RecyclerView) results.getView().findViewById(R.id.wine_results)).getChildAt(index);
    }

    /**
     * The wines shown by a results screen, one text per row.
     */
    static List<String> wines(WineResultsFragment results) {
        RecyclerView list = results.getView().findViewById(R.id.wine_results);
        List<String> wines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) wines.add(text(list.getChildAt(i), R.id.wine_result));
        return wines;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
