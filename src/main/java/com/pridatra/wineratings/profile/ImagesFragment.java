/*
 * Shows the user's photos as either a grid or a list, both backed by one loaded result.
 * onCreateView wires the two toggle icons and requests page 1 of user images, with this fragment
 * as receiver. onRequestSucceeded then builds a grid adapter and a list adapter over that single
 * WineResults, and each adapter fetches further pages itself as rows are bound. Tapping an item
 * opens ImagesSlider at that position, and the edit menu item toggles remove badges on both
 * adapters.
 */
package com.pridatra.wineratings.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.results.WineResults;

import java.util.ArrayList;
import java.util.List;

public class ImagesFragment extends ContentFragment implements Receiver<WineResults> {

    private static final String IMAGES = "images";
    ImagesGridAdapter adapter;
    ImagesGridAdapter listAdapter;
    View ImagesView;
    private List<UserImages.Images> images = new ArrayList<>();
    private GridView gridView;
    private ListView listView;
    private ImageView listIcon;
    private ImageView gridIcon;

    ImagesGridAdapter gridEditAdapter;
    ImagesGridAdapter listEditAdapter;

    /**
     * Tracks edit mode for showEditMode. The adapters keep their own copy of the flag, and
     * showEditMode sets both together.
     */
    private Boolean editing = false;

    public static ImagesFragment newInstance(UserImages images){

        Bundle b = new Bundle();
        b.putSerializable(IMAGES, images);
        ImagesFragment imagesFragment = new ImagesFragment();
        imagesFragment.setArguments(b);
        return imagesFragment;

    }

    /**
     * Android recreates fragments through this public no-argument constructor, which is why
     * arguments are passed in a Bundle by newInstance.
     */
    public ImagesFragment() {
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ImagesView = inflater.inflate(R.layout.fragment_user_images, null);
        gridView = ImagesView.findViewById(R.id.grid);
        listView = ImagesView.findViewById(R.id.list);
        listIcon = ImagesView.findViewById(R.id.list_icon);
        gridIcon = ImagesView.findViewById(R.id.grid_icon);

        gridView.setDrawingCacheEnabled(true);
        listView.setDrawingCacheEnabled(true);

        // The two icons act as a pair: each shows its own view, hides the other and swaps both
        // drawables so the blue icon marks the active mode.
        listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                gridIcon.setImageResource(R.drawable.ic_view_grid_black_18dp);
                listIcon.setImageResource(R.drawable.ic_list_blue);
            }
        });

        gridIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                gridIcon.setImageResource(R.drawable.ic_grid_blue);
                listIcon.setImageResource(R.drawable.ic_list);
            }
        });

        // Asks for page 1; the reply arrives in onRequestSucceeded. Until then the adapters are
        // null, which showEditMode and onBackPressed check for.
        WineAPI.getInstance().getUserImagesWithWines(this, 1);
        // Rebuilds the options menu so onCreateOptionsMenu can add the edit item for this screen.
        getMainActivity().supportInvalidateOptionsMenu();

        getMainActivity().setTitle("My Photos");


        return ImagesView;
    }

    /**
     * Handles turning on and off Edit Mode.
     */
    public void showEditMode(MenuItem item) {
        // Does nothing until onRequestSucceeded has run, since adapter and listAdapter stay null
        // until then. Both adapters switch together so remove badges match whichever view is
        // visible. The menu title names the next action.
        if (adapter == null) return;
        if(editing) {

            adapter.setEditing(false);
            listAdapter.setEditing(false);
            item.setTitle("EDIT");
            editing=false;
        }
        else {

            adapter.setEditing(true);
            listAdapter.setEditing(true);
            item.setTitle("DONE");
            editing=true;
        }
    }


    @Override
    public void onRequestSucceeded(WineResults result)
    {

        // Both adapters receive the same result object, so a next page loaded by either one is
        // appended to the list the other also reads. The boolean selects list layout, which gives
        // each image a fixed 200dp height.
        adapter = new ImagesGridAdapter(result,false, getContext());
        listAdapter = new ImagesGridAdapter(result,true, getContext());

        gridView.setAdapter(adapter);
        listView.setAdapter(listAdapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The slider receives the adapter's current results, including any pages appended
                // since, and opens at the tapped index.
                pushFragment(ImagesSlider.newInstance(adapter.getWineResults(), position));
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                pushFragment(ImagesSlider.newInstance(listAdapter.getWineResults(), position));
            }
        });
    }

    @Override
    public void onRequestFailed(int error) {

    }

    @Override
    public boolean onBackPressed() {
        // Redraws both views, once the first request has succeeded, and restores the profile
        // action bar.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
        }
        getMainActivity().setProfileActionBar();
        return false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit item is handled here; any other id returns false.
        switch (item.getItemId()){
            case R.id.edit:
                showEditMode(item);
                return true;
        }
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return "My Photos";
    }


}
