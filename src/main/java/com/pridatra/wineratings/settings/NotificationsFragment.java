/*
 * Builds a screen of on/off switches for one notification category and keeps Firebase Cloud
 * Messaging topic subscriptions and a saved list of names in step with them. newInstance puts the
 * category name in the arguments. onCreateView first calls notificationList, which picks a string
 * array and stores the name in cat, and then calls setupView, which needs cat to be set already.
 * Each switch change subscribes or unsubscribes a topic, rewrites the saved comma-separated list
 * through updatePreferences and reports to analytics.
 */
package com.pridatra.wineratings.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationsFragment extends ContentFragment {

    private static final String CATEGORY = "category";
    private static final String WINE_RATINGS = "Wine Ratings";
    private static final String NEWS_FEED = "News Feed";
    private static final String VINTAGE_CHARTS = "Vintage Charts";
    View notificationView;
    LinearLayout layout;
    /**
     * Category name copied from the arguments by notificationList. It builds the preference key
     * and the action bar title, so it must be set before setupView, updatePreferences or
     * getActionBarTitle run.
     */
    String cat;

    /**
     * Switch of item 0, kept apart from switches so that the listeners of the other rows can turn
     * it off.
     */
    Switch first;



    public static NotificationsFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString(CATEGORY, category);
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        notificationView = inflater.inflate(R.layout.fragment_notification_settings, null);
        layout = notificationView.findViewById(R.id.layout);

        String[] notificationList = notificationList();
        setupView(notificationList);

        return notificationView;

    }


    /**
     * Maps the three known category names to their resource arrays and returns null when the
     * argument is missing or matches none of them.
     */
    public String[] notificationList() {
        String result = getArguments().getString(CATEGORY, null);
        cat = result;

        if (result != null) {
            switch (result) {
                case (WINE_RATINGS):
                    return getResources().getStringArray(R.array.wine_ratings_items);
                case (NEWS_FEED):
                    return getResources().getStringArray(R.array.feed_categories);
                case (VINTAGE_CHARTS):
                    return getResources().getStringArray(R.array.vintage_charts);
            }
        }

        return null;
    }

    /**
     * Switches for items 1 and up, in order; editAll turns these off when item 0 is turned on.
     */
    ArrayList<Switch> switches  = new ArrayList<>();

    void setupView(String[] notificationList) {
        getMainActivity().setActionTitle("Notification Settings" + " / " + cat);

        // Same derivation as in updatePreferences, so that saved choices are found again, e.g.
        // News Feed gives news_feed.
        String preferenceKey = cat.toLowerCase().replace(" ", "_");
        final String category = getArguments().getString(CATEGORY, null);
        String allPreviousNotifications =  MainApplication.getSharedPreferences().getString(preferenceKey,"");

        List<String> prevNotes = null;
        // The stored value ends with a comma, e.g. Red,White,; String.split drops the trailing
        // empty piece and gives [Red, White].
        if(!allPreviousNotifications.equals("")){
            prevNotes = Arrays.asList(allPreviousNotifications.split(","));
        }
        for (int i = 0; i < notificationList.length; i++) {
            // Each array entry is a display name and a topic joined by a comma: piece 0 is shown
            // and saved, and piece 1 is the messaging topic.
            final String[] splitString = notificationList[i].split(",");
            View notificationItem = getLayoutInflater().inflate(R.layout.notification_item, layout, false);
            TextView name = notificationItem.findViewById(R.id.name);
            name.setText(splitString[0]);
            final Switch s = notificationItem.findViewById(R.id.notification_switch);

            // The saved state is restored before the listener is attached, so this setChecked does
            // not subscribe again or rewrite the saved list.
            if(prevNotes != null && prevNotes.contains(splitString[0])){
                s.setChecked(true);
            }

            if(i!= 0)
            {
                switches.add(s);
            }
            else
            {
                first = s;
            }

            final int position = i;
            s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if(isChecked){
                        FirebaseMessaging.getInstance().subscribeToTopic(splitString[1]);
                        updatePreferences(splitString[0],true);
                        getMainActivity().getNewAnalytics().notification(splitString[1], true);
                    }
                    else{
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(splitString[1]);
                        updatePreferences(splitString[0],false);
                        getMainActivity().getNewAnalytics().notification(splitString[1],false);
                    }

                // the first item means "all": turning it on clears the others, and turning on any other clears it
                if((!category.equals(WINE_RATINGS)) && isChecked)
                {
                    if(position == 0)
                    {
                        // Each other switch that was on fires its own listener as it goes off,
                        // which unsubscribes its topic and removes its name from the saved list.
                        // Switches that are already off do not fire.
                        editAll(switches);

                    }
                    else
                    {
                        // Turning item 0 off runs its listener too, so its topic is unsubscribed
                        // and its name is removed. The fixed topic below is unsubscribed as well.
                        first.setChecked(false);
                        String topicName;
                        if (category.equals(VINTAGE_CHARTS)) {
                            topicName = "VintageCharts.All";
                        }
                        else
                        {
                            topicName = "NewsFeed.All";
                        }
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);

                    }
                }
                }
            });


            layout.addView(notificationItem);
        }

    }

    void editAll(ArrayList<Switch> notifs)
    {
        for (Switch s :
                notifs) {
            s.setChecked(false);

        }
    }

    @Override
    public String getActionBarTitle() {
        return "Notification Settings" + " / " + cat;
    }

    /**
     * Keeps the saved list as names that each end in a comma. Adding appends, so Red, plus White
     * gives Red,White,. Removing splits, drops the first equal entry and rejoins, so Red,White,
     * minus Red gives White,. An empty stored value is left alone.
     */
    void updatePreferences(String subtopic, Boolean isChecked) {
        String preferenceKey = cat.toLowerCase().replace(" ", "_");

        String allPreviousNotifications =  MainApplication.getSharedPreferences().getString(preferenceKey,"");

        if(isChecked){
            StringBuilder sb = new StringBuilder(allPreviousNotifications)
                    .append(subtopic).append(",");
            MainApplication.getSharedPreferences().edit().putString(preferenceKey, sb.toString()).apply();
            Log.e("preferences", subtopic);
        }
        else
        if(!allPreviousNotifications.equals("")) {
            String[] prevNotes = allPreviousNotifications.split(",");
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // its remove would throw UnsupportedOperationException.
            ArrayList<String> listOfPrev =  new ArrayList<String>(Arrays.asList(prevNotes));
            if(listOfPrev.contains(subtopic))
                listOfPrev.remove(subtopic);

            String newPrevNotes = "";

            for(String note : listOfPrev)
            {
                newPrevNotes += (note + ",");
            }
            MainApplication.getSharedPreferences().edit().putString(preferenceKey, newPrevNotes).apply();

        }
    }
}
