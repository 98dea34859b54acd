/*
 * Shows the vintage chart browser as a stack of instances of this fragment, one for each depth of
 * the region trail. The grid of top-level regions fills once the shared VintageChartManager
 * reports its data loaded. A tap on the grid either pushes a new instance holding a one-region
 * trail or, in an instance that already has arguments, shows that region in place. With a
 * non-empty trail, setRegion lists either the children of the deepest region, where each tap
 * pushes a deeper copy of the trail, or that region's charts, where a tap opens wine results
 * filtered by vintage. onStart asks the manager to check the server for newer data, and a stored
 * "updated" flag makes the top-level instance list the updated regions in a dialog.
 */
package com.pridatra.wineratings.vintage_charts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.constants.Tab;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.wine.filter.Filter;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VintageChartFragment extends ContentFragment implements VintageChartListener {

    /**
     * Key under which newInstance stores the region trail and onCreateView reads it back.
     */
    private static final String REGIONS = "Regions";
    private static final String HAS_CHILDREN = "hasChildren";
    private View vintageView;
    private RecyclerView vintageChart;
    private VintageChartManager vintageChartManager;
    private List<Region> primaryRegionsList = new ArrayList<>();
    private List<Region> regionTrailList = new ArrayList<>();
    private String selectedVintage;
    private int previousGroup = -1;
    private ImageView regionPhoto;
    private ChildRegionsAdapter childRegionsAdapter;
    LinearLayout buttonLayout;
    Boolean regionsShowing = false;
    /**
     * Trail of regions from the top level down to the one shown. It is read from the arguments in
     * onCreateView, and the grid and dialog click handlers clear it and put the tapped region in.
     */
    RegionList regionList = new RegionList();
    LinearLayout RegionLayout;
    View listHeader;
    View flagHeader;
    /**
     * Deepest region of the trail, set by setRegion; its id chooses between listing child regions
     * and listing charts.
     */
    Region selectedRegion = null;
    ListView childList;
    ImageView moreInfo;
    LinearLayout vintage_cards;
    Toolbar toolbar;
    String title = Tab.getTitle("Vintages");
    RecyclerView countriesGrid;
    /**
     * Keeps the updated-regions dialog to one showing per instance.
     */
    Boolean seen = false;

    /**
     * Parsed at construction from the "menu" and "headers" objects of the overrides asset;
     * getOverrides yields an empty object when the asset can't be read or parsed.
     */
    private JSONObject listOverrides = getOverrides(VC_TYPE_MENU);
    private JSONObject crumbOverrides = getOverrides(VC_TYPE_HEADER);
    private static final String VC_TYPE_MENU = "menu";
    private static final String VC_TYPE_HEADER = "headers";

    /**
     * Stores the trail in the arguments, so the new instance rebuilds that level in onCreateView;
     * an empty list is handled like no arguments and goes to setupCards.
     */
    public static VintageChartFragment newInstance(RegionList regionList) {

        Bundle args = new Bundle();

        args.putSerializable(REGIONS, regionList);

        VintageChartFragment fragment = new VintageChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vintageView = inflater.inflate(R.layout.fragment_vintage_chart, null);

        countriesGrid = vintageView.findViewById(R.id.countries_grid);
        RegionLayout = vintageView.findViewById(R.id.regions_layout );
        regionPhoto = vintageView.findViewById( R.id.region_photo );

        moreInfo = vintageView.findViewById(R.id.more_info );
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment( AboutVC.newInstance() );
            }
        });

        vintage_cards = vintageView.findViewById(R.id.vintage_cards);
        toolbar = vintageView.findViewById( R.id.toolbar  );

        childList = vintageView.findViewById( R.id.region_child_list );
        listHeader = vintageView.findViewById( R.id.list_header );
        flagHeader = vintageView.findViewById(R.id.flag_header );

        vintageChartManager = VintageChartManager.getInstance();

        vintageChart = vintageView.findViewById(R.id.vintage_chart);


        // If the manager has already loaded, the grid fills at once; otherwise this instance
        // becomes the manager's single listener, and onVintageChartsLoaded runs when the manager's
        // load completes.
        if (vintageChartManager.isInitialized()) {
            onVintageChartsLoaded();
        } else vintageChartManager.setListener(this);

        // A non-empty trail shows that level; missing arguments or an empty trail keep the
        // top-level view.
        if (getArguments() != null) {
            regionList = (RegionList) getArguments().getSerializable(REGIONS);
            if ( regionList != null && regionList.size() > 0 ) {
                setRegion(regionList);
            } else {
                setupCards();
            }
        } else {
            setupCards();
        }



        return vintageView;
    }

    void setupCards() {
        // Replaces the Tab-derived default title; getActionBarTitle returns this field.
        title = "Vintages";
    }


    @Override
    public void onStart() {
        super.onStart();

        // Only the page on screen logs the view and checks the flag; showUpdatedDialog clears the
        // flag before it tests its own conditions.
        if ( pageIsVisible() ) {
            Analytics.screenView("Vintages");

            if ( MainApplication.getSharedPreferences().getBoolean("updated", false) ) {
                showUpdatedDialog();
            }
        }

        // While no top-level regions are held and the device is online, the manager fetches the
        // last-updated list, reloads or skips the feed, and then calls onVintageChartsLoaded on
        // this instance.
        if ( primaryRegionsList.size() == 0 && MainApplication.Device.hasInternet() )  {
            vintageChartManager.getLastUpdated(this);
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onVintageChartsLoaded() {
        // Top-level regions are the children of the manager's root region.
        primaryRegionsList = vintageChartManager.getChildRegions(vintageChartManager.getRoot().getId());

        // Names are stored comma-joined under "regions", each followed by a comma: for regions A
        // and B the string is "All Vintage Charts,A,B,".
        StringBuilder regionNames = new StringBuilder();
        regionNames.append("All Vintage Charts").append(",");

        for ( Region r : primaryRegionsList ) regionNames.append(r.getName()).append (",");

        MainApplication.getSharedPreferences().edit().putString("regions", regionNames.toString()).apply();

        // Sorting happens after the names are saved, so the stored string keeps database order
        // while the grid shows "United States" first and the rest by name.
        Collections.sort(primaryRegionsList, new RegionComparator());

        countriesGrid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        countriesGrid.setAdapter(new RegionsAdapter(primaryRegionsList, getContext(), new RegionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull Region item) {
                regionList.clear();
                regionList.add(item);

                // The top-level instance (no arguments) pushes a new level; an instance that
                // already shows a trail switches its own view to the tapped region.
                if ( getArguments() == null ) {
                    regionsShowing  = false;
                    pushFragment(VintageChartFragment.newInstance(regionList), true);
                } else setRegion( regionList );

            }
        }));

    }



    public void showUpdatedDialog() {
        // The flag is cleared up front, so it is consumed even when the checks below stop the
        // dialog.
        MainApplication.getSharedPreferences().edit().putBoolean("updated", false).apply();

        // The dialog shows once per instance, only on the top level, and only after both the feed
        // and the last-updated list are present.
        if ( !seen && getArguments() == null && vintageChartManager.isInitialized() && vintageChartManager.getLastUpdatedArray() != null ) {
            seen = true;
            JSONArray lastUpdated = vintageChartManager.getLastUpdatedArray();

            List<String> updatedRegions = new ArrayList<>();

            for ( int i = 0; i < lastUpdated.length(); ++i ) {
                try {
                    // Each NAME is split at ':' and only the part before the first colon is kept,
                    // so "X:Y" and "X:Z" both list X, once, in order of first appearance.
                    final String[] item = lastUpdated.getJSONObject(i).getString("NAME").split(":");

                    if ( !updatedRegions.contains(item[0] ) ) updatedRegions.add(item[0]);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if ( updatedRegions.size() > 0 ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Vintage Charts Updated")
                        .setItems(updatedRegions.toArray(new CharSequence[updatedRegions.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The tapped name is looked up in the database, and the result
                                // becomes a one-region trail handled like a grid tap.
                                Region updatedRegion = vintageChartManager.getRegion(updatedRegions.get(which));

                                regionList.clear();
                                regionList.add(updatedRegion);

                                if ( getArguments() == null ) {
                                    regionsShowing  = false;
                                    pushFragment(VintageChartFragment.newInstance(regionList), true);
                                } else setRegion( regionList );
                            }
                        }).setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Maps some region names to the longer label sent to the new analytics call in
     * loadResultsFragment; all other names pass through unchanged.
     */
    private String overrideDisplay( String region) {

        switch ( region ) {
            case "Argentina":
                return "Argentina / Mendoza";
            case "Barossa and McLaren Vale":
                return "Barossa and McLaren Vale: Shiraz";
            case "Coonawarra":
                return "Coonawarra: Cabernet Sauvignon";
            case "Victoria":
                return "Victoria: Shiraz";
            case "Austria":
                return "Austria: Whites";
            case "Chile":
                return "Chile: Reds";
            case "Sauternes":
                return "Sauternes and Barsac";
            case "Vintage Reds Pre-1995":
                return "Older Vintage Reds";
            case "Germany":
                return "Germany: Riesling";
            case "New Zealand":
                return "New Zealand: Pinot Noir";
            case "Oregon":
                return "Oregon: Pinot Noir";
            case "Washington":
                return "Washington: Cabernet, Merlot, Syrah";
            default:
                return region;
        }
    }

    /**
     * Non-subscribers get the paywall. Otherwise three strings are built from the trail.
     * regionPath joins every name with "_", giving "A_B_C" for the trail A, B, C. regionLabel holds
     * the last two names as "B / C". countryDisplay is the same pair after overrideDisplay.
     */
    public void loadResultsFragment(VintageChart chart) {
        if (!MainApplication.isSubscribed()) {
            getMainActivity().showOverlay(MainApplication.showPaywall());
        } else {

            String regionPath = "";
            String regionLabel = "";
            String countryDisplay = "";

            for ( int i = 0; i < regionList.size(); i++ ) {
                String displayName = overrideDisplay(regionList.getRegion(i).getName());
                String name = regionList.getRegion(i).getName();
                regionPath += name;

                if ( i < regionList.size()-1 ) regionPath += "_";

                if ( i == regionList.size()-2 ) {
                    regionLabel += name;
                    countryDisplay += displayName;
                } else if ( i == regionList.size()-1 ) {
                    // The separator goes in only when a parent name came first. The one-region
                    // trail [Argentina] gives regionLabel "Argentina" and countryDisplay
                    // "Argentina / Mendoza".
                    if ( !regionLabel.equals("") ) {
                        regionLabel += " / ";
                        countryDisplay += " / ";
                    }
                    regionLabel += name;
                    countryDisplay += displayName;
                }

            }

            // regionPath is empty only for an empty trail, and then nothing is pushed.
            if ( !regionPath.equals("") ) {
                // For the trail A, B, C and chart vintage 2010, the filter label is "B / C 2010"
                // and its value is "vintage:2010".
                Filter filter = new Filter("VINTAGE",  regionLabel + " " + chart.getVintage(), "vintage:" + chart.getVintage() );
                filter.setCategoryDisplay("WINE LIST");

                // The new analytics call receives the override display form, while
                // Analytics.vintageSearch below receives the underscore-joined path.
                getMainActivity().getNewAnalytics().vintageSearch(countryDisplay + " " + chart.getVintage());

                pushFragment( WineResultsFragment.newInstance(filter, regionPath, false ));
                Analytics.vintageSearch(regionPath);
            }
        }
    }

    void setImageForRegion( String name ) {
        // The asset name is the region name with spaces removed plus ".png", so "New Zealand"
        // opens "NewZealand.png"; any failure is logged and the photo keeps its previous image.
        String s = name.replace(" ", "") + ".png";

        try {
            InputStream ims = getContext().getAssets().open(s);
            Drawable d = Drawable.createFromStream(ims, null);
            regionPhoto.setImageDrawable(d);
            ims.close();
        } catch (Exception e) {
            Log.e("photo problem", e.toString());
        }
    }

    /**
     * Reads the whole overrides asset into one buffer sized by available(), parses it and returns
     * the object under type; an IOException or JSONException returns an empty object.
     */
    private JSONObject getOverrides(String type) {
        JSONObject json = new JSONObject();
        try {
            InputStream is = MainApplication.getContext().getAssets().open("vc_overrides.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new JSONObject(new String(buffer)).getJSONObject(type);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String getActionBarTitle() {
        return title;
    }

    public int getFlag(String name ) {
        // "New Zealand" becomes the drawable "flag_new_zealand"; getIdentifier returns 0 when no
        // drawable has that name.
        name = name.replace(" ", "_").toLowerCase();

        return getResources().getIdentifier("flag_" + name,
                "drawable", getContext().getPackageName());
    }


    /**
     * The photo comes from the first (top-level) region of the trail and the listing from the
     * last, so the trail must hold at least one region.
     */
    public void setRegion( final RegionList regionsList ) {
        setImageForRegion(regionsList.getRegion(0).getName());
        selectedRegion =  regionsList.getRegion(regionsList.size()-1);
        regionsShowing = false;
        setChildRegions(regionsList);
    }


//    2nd level - regions dynamically populated listview - if not has_children then load vintages directly
    void setChildRegions( final RegionList regionList ) {
        // Any views in the cards area are cleared before this level is built.
        vintage_cards.removeAllViews();

        // A region with no children is a leaf and its charts are listed; otherwise its children
        // are listed.
        final List<Region> childRegions = VintageChartManager.getInstance().getChildRegions(selectedRegion.getId());
        flagHeader.setVisibility(View.VISIBLE);
        ImageView flag = flagHeader.findViewById(R.id.list_flag);
        // The flag always follows the top-level region, while the header text names the last one
        // or two regions of the trail.
        flag.setImageResource(getFlag(regionList.getRegion(0).getName()));
        TextView flag_header = flagHeader.findViewById(R.id.flag_text);
        flag_header.setText(getFlagHeader(regionList));

        if ( childRegions.size() == 0 ) {
            // The leaf is passed to ViewedRegionsManager, whose viewed(name) decides whether a
            // row's dot shows in ChildRegionsAdapter.
            ViewedRegionsManager.getInstance().add(selectedRegion );
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            vintageChart.setLayoutManager(layoutManager);
            // A tap on a chart row goes to loadResultsFragment, which applies the subscription
            // check.
            VintageChartsAdapter vintageChartsAdapter = new VintageChartsAdapter(VintageChartManager.getInstance().getCharts(selectedRegion.getId()), new VintageChartsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VintageChart item) {
                    loadResultsFragment(item );
                }
            });
            vintage_cards.setVisibility(View.GONE);
            vintageChart.setAdapter(vintageChartsAdapter);
            vintageChart.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.VISIBLE);
            childList.setVisibility(View.GONE);
        } else {

            vintage_cards.setVisibility(View.GONE);

            listHeader.setVisibility(View.GONE);
            vintageChart.setVisibility(View.GONE);

            childRegionsAdapter = new ChildRegionsAdapter(childRegions);

            childList.setAdapter(childRegionsAdapter);
            // The parent is passed to ViewedRegionsManager together with its children.
            ViewedRegionsManager.getInstance().add(selectedRegion, childRegions);
            childList.setVisibility(View.VISIBLE);



            childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The new instance gets a copy of the trail with the tapped child as its deepest
                    // region, so this level's trail stays as it is when Back returns here.
                    RegionList trail = new RegionList();
                    for ( int i = 0; i < regionList.size(); i++ ) trail.add(regionList.getRegion(i));
                    trail.add( childRegions.get(position));

                    pushFragment( VintageChartFragment.newInstance(trail ));
                }
            });
        }
    }


    /**
     * A one-region trail gives its own name, and longer trails give the last two names: [France,
     * Bordeaux, Pauillac] gives "Bordeaux, Pauillac".
     */
    private String getFlagHeader(RegionList regionList) {
        if ( regionList.size() == 1 )
            return regionList.getRegion(0).getName();
        else {
            int size = regionList.size();

            return regionList.getRegion(size-2).getName() + ", " + regionList.getRegion(size-1).getName();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onBackPressed() {
        // With entries on the fragment back stack, one is popped and Back is consumed; otherwise
        // the deepest region is dropped from this trail and Back goes on, and the activity title
        // resets once the trail is empty.
        if ( getMainActivity().getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
            getMainActivity().getSupportFragmentManager().popBackStack();
            return true;
        } else {
            regionList.removeLast();
            if ( regionList.size() == 0 ) getMainActivity().setTitle( "Vintages" );

            Log.e("region size", "" + regionList.size() );
            return false;
        }

    }

    /**
     * Puts "United States" first and orders other names with String.compareTo, which is
     * case-sensitive.
     */
    class RegionComparator implements Comparator<Region> {

        @Override
        public int compare(Region o1, Region o2) {
            if ( o1.getName().equals( "United States" ) )
                return -1;
            else if ( o2.getName().equals( "United States" ) )
                return 1;
            else return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Rows of the child region list: the name, with the blue dot until that region is viewed.
     */
    class ChildRegionsAdapter extends BaseAdapter {

        private List<Region> regions;

        ChildRegionsAdapter(List<Region> regions) {
            this.regions = regions;
        }

        @Override
        public int getCount() {
            return regions.size();
        }

        @Override
        public Object getItem(int position) {
            return regions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and new ones inflated from the child_region layout.
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.child_region, parent, false);
            String name = regions.get(position).getName();
            ((TextView) row.findViewById(R.id.name)).setText(name);
            // INVISIBLE rather than GONE keeps the dot's space, so names stay aligned whether or
            // not the dot shows.
            row.findViewById(R.id.icon).setVisibility(ViewedRegionsManager.getInstance().viewed(name) ? View.INVISIBLE : View.VISIBLE);
            return row;
        }
    }
}
