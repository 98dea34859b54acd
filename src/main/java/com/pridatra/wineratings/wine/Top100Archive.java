package com.pridatra.wineratings.wine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.picks.top100.Top100Fragment;
import com.pridatra.wineratings.wine.results.WineResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Top 100 years. Tapping one searches that year's list and pushes a Top100Fragment with the
 * results.
 */
public class Top100Archive extends ContentFragment implements Receiver<WineResults>{

    private static final String YEARS = "years";
    public View top100ArchiveView;
    ArrayList<String> years = new ArrayList<>();
    private ListView yearsListView;
    WineList wineList = null;

    /**
     * The years travel in the arguments Bundle so they survive fragment recreation.
     */
    public static Top100Archive newInstance(ArrayList<String> years) {
        Top100Archive fragment = new Top100Archive();
        Bundle b = new Bundle();
        b.putStringArrayList(YEARS, years);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws NullPointerException if the fragment was built without newInstance and has no
        // arguments.
        years = getArguments().getStringArrayList(YEARS);

        // Inflated with a null parent, so the root's layout params are not applied.
        top100ArchiveView = inflater.inflate(R.layout.fragment_top100_archive, null);

        yearsListView = top100ArchiveView.findViewById(R.id.archive_years);

        yearsListView.setAdapter(new Top100ArchiveAdapter(years));

        yearsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Id 0, MainApplication.id as user and the year string as name, sorted by "Rank"
                // with mapping on. The name is what analytics records.
                openWineList(new WineList(0, MainApplication.id, years.get(position), new WineList.Sort("Rank", true)));
            }
        });


        return top100ArchiveView;
    }

    @Override
    public String getActionBarTitle() {
        return "Top 100 Wines";
    }

    public class Top100ArchiveAdapter extends BaseAdapter {

        /**
         * Same list reference as the fragment's years, so changes to one show in the other.
         */
        private List<String> years;

        /**
         * The ViewHolder inner class is used to speed up the process of
         * rendering the {@link ListView} that holds the years. Every time the
         * {@link ListView} is refreshed, the {@link ViewHolder} containing all
         * of the component references of the {@link View} can be reused.
         */
        public class ViewHolder {
            protected TextView name;
        }

        public Top100ArchiveAdapter(List<String> years) {
            this.years = years;
        }

        @Override
        public int getCount() {
            return years.size();
        }

        @Override
        public Object getItem(int position) {
            return years.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, not stable per year.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Check if a recycled View exists
            if (convertView == null) {
                // Get a new instance of the row layout view
                LayoutInflater inflater = MainApplication.getLayoutInflater();
                // attachToRoot is false because the ListView adds the row itself; the parent only
                // supplies layout params.
                convertView = inflater.inflate(R.layout.blue_chip_card, parent, false);

                // Hold the view objects in an object, ViewHolder, so they don't need to be re-queried
                viewHolder = new ViewHolder();
                viewHolder.name = convertView.findViewById(R.id.name);

                // Cache the viewHolder object inside the fresh view
                convertView.setTag(viewHolder);

            } else {
                // Get the viewHolder Object from the convertView
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(years.get(position));

            return convertView;
        }

    }

    /**
     * Only one pending list is held. A second tap before results arrive replaces it, and those
     * results are shown under the later list.
     */
    void openWineList(WineList list){
        wineList = list;
        getMainActivity().getNewAnalytics().exploreList(wineList.getName());
        // Page 1 with empty criteria and sort.
        WineAPI.getInstance().wineSearch(this, list, new Criteria(), new Sort(), 1);
    }

    @Override
    public void onRequestSucceeded(WineResults results) {
        // Results that arrive with no pending list are dropped.
        if (wineList != null){
            wineList.setResults(results.getResults());
            pushFragment(Top100Fragment.newInstance(wineList));
        }
        // Cleared on both paths so a repeated callback does nothing.
        wineList = null;
    }

    /**
     * A failure leaves wineList pending, so the next success still shows it.
     */
    @Override
    public void onRequestFailed(int statusCode) {

    }
}
