package com.pridatra.wineratings.feed;

import android.view.View;
import android.widget.TextView;

import com.pridatra.wineratings.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    @Test
    public void newsTabShowsTheFeedsStories() throws Exception {
        FeedScreen screen = new FeedScreen();
        JSONArray stories = FeedScreen.stubFeed(999, 1);

        System.out.println("PILLS " + screen.pills() + " count " + screen.list().getAdapter().getItemCount());
        View row = screen.row(0);
        assertEquals(stories.getJSONObject(0).getString("TITLE"), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(stories.getJSONObject(0).getString("PUBLISHED_DATE_RELATIVE"), ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.story_image).getVisibility());
        for (int i = 0; i < 23; i++) {
            View r = screen.row(i);
            TextView t = r.findViewById(R.id.title);
            System.out.println("ROW " + i + " " + (t == null ? r : t.getText()));
        }
    }
}
