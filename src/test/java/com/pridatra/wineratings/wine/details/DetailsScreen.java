package com.pridatra.wineratings.wine.details;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.profile.UserListManager;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.wine.WineDetailsFragment;

import org.json.JSONObject;

import java.io.IOException;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * A wine's details as a user reaches them: Explore tab, the Classic Wines card, a result row.
 */
class DetailsScreen {

    final MainActivity activity;
    WineDetailsFragment details;

    DetailsScreen() {
        this(true);
    }

    DetailsScreen(boolean subscribed) {
        // A new process has no lists cached from an earlier user.
        UserListManager.getInstance().setWineLists(null);
        UserListManager.getInstance().setCount(-1);
        activity = AppDriver.launch();
        if (subscribed) AppDriver.subscribe(activity);
        // The Profile tab that the purchase is made on caches the user's lists once it has loaded
        // them (count set); they are dropped again, so lists given to the user later are fetched.
        for (int i = 0; subscribed && i < 20 && UserListManager.getInstance().getCount() == -1; i++) AppDriver.settle();
        UserListManager.getInstance().setWineLists(null);
    }

    /** Opens the details of a Classic Wines row (row 0: Clos Belvoir Pauillac 2016). */
    WineDetailsFragment open(int row) {
        AppDriver.showTab(activity, 2).getView().findViewById(R.id.classic_wines).performClick();
        AppDriver.settle();
        return openRow(row);
    }

    /** Opens the details of a row of the latest Top 100 (row 0: Larkspur Ridge Cabernet Sauvignon Napa Valley 2021). */
    WineDetailsFragment openTop100(int row) {
        AppDriver.showTab(activity, 2).getView().findViewById(R.id.top_100).performClick();
        AppDriver.settle();
        ListView years = activity.getCurrentScreen().getView().findViewById(R.id.archive_years);
        years.performItemClick(years.getChildAt(0), 0, 0);
        AppDriver.settle();
        return openRow(row);
    }

    private WineDetailsFragment openRow(int row) {
        RecyclerView results = activity.getCurrentScreen().getView().findViewById(R.id.wine_results);
        results.scrollToPosition(row);
        AppDriver.settle();
        results.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.raw).performClick();
        settle();
        details = (WineDetailsFragment) activity.getCurrentScreen();
        return details;
    }

    View view(int id) {
        return details.getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void tap(View view) {
        view.performClick();
        settle();
    }

    /** Lets the stubs answer, then a second pass, as on a phone, for what waits on the clock (Picasso's batches). */
    static void settle() {
        AppDriver.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle();
    }

    /** The user's own data on the wine API, as the stub holds it for this wine. */
    JSONObject server(String path) throws IOException {
        Request request = new Request.Builder()
                .url(MainApplication.getSharedPreferences().getString("custom_api_url", "") + path
                        + "?wine_vintage_id=" + details.getWine().getId())
                .header("session-token", SessionService.getInstance().getToken().getString()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
