/*
 * A full-screen pager over the user's photos, opened at a chosen index with results passed in
 * through its arguments. onCreateView reads those arguments, builds an ImagesPagerAdapter whose
 * taps open the wine's details, and keeps a one-based "Photo n Of m" label in step with the pager.
 * Left and right buttons move the pager one page at a time. The delete menu item asks for
 * confirmation, asks the API to delete the current page's image and then goes back.
 */
package com.pridatra.wineratings.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineDetailsFragment;
import com.pridatra.wineratings.wine.results.WineResults;

public class ImagesSlider extends ContentFragment{
    public static final String WINE_RESULTS = "wine_results";
    public static final String CURRENT = "current";
    ViewPager viewPager;
    ImagesPagerAdapter adapter;
    WineResults wineResults;
    TextView text;
    View imagesSlider;
    /**
     * Zero-based start page read from the arguments; the label shows it plus one.
     */
    int current = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds the options menu so onCreateOptionsMenu can supply the delete item for this
        // screen.
        getMainActivity().supportInvalidateOptionsMenu();
        // getArguments holds these keys only when the fragment was created through newInstance,
        // which this method relies on.
        wineResults = (WineResults) getArguments().getSerializable(WINE_RESULTS);
        current = getArguments().getInt(CURRENT);

        imagesSlider = inflater.inflate(R.layout.images_slider, null);
        viewPager = imagesSlider.findViewById(R.id.images_view_pager);
        adapter = new ImagesPagerAdapter(wineResults, getContext(), new ImagesPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Wine wine) {
                pushFragment( WineDetailsFragment.newInstance( wine ) );
            }
        });
        viewPager.setAdapter(adapter);
        // The adapter is set first so the pager has pages to move to when setCurrentItem runs.
        viewPager.setCurrentItem(current);
        text = imagesSlider.findViewById(R.id.text);
        // For current 0 and a count of 25, the label reads "Photo 1 Of 25".
        StringBuilder sb = new StringBuilder().append("Photo ").append(current + 1).append(" Of ").append(wineResults.getCount());
        text.setText(sb);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The label is rebuilt on every page selection, whether that comes from a swipe or
                // from the arrow buttons.
                StringBuilder sb = new StringBuilder().append("Photo ").append(position + 1).append(" Of ").append(wineResults.getCount());
                text.setText(sb);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        imagesSlider.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // Stays on the first page rather than going below 0.
                position = position > 0 ? position -1 : position;
                viewPager.setCurrentItem(position);
            }
        });

        imagesSlider.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                position = position < wineResults.getCount() ? position + 1 : position;
                viewPager.setCurrentItem(position);
            }
        });

        return imagesSlider;
    }

    /**
     * Stores the results by serialization together with the start index; onCreateView reads both
     * back.
     */
    public static ImagesSlider newInstance(WineResults wineResults, int current) {

        Bundle b = new Bundle();
        b.putSerializable(WINE_RESULTS, wineResults);
        b.putInt(CURRENT, current);
        ImagesSlider imagesSlider = new ImagesSlider();
        imagesSlider.setArguments(b);
        return imagesSlider;

    }
    private void removeImage() {
        new AlertDialog.Builder(getContext()).setMessage("Delete image?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserImages.Images image = adapter.getImage(viewPager.getCurrentItem());
                        WineAPI.getInstance().deleteImage(image.getId());
                        // Leaves the slider through the activity's back handling. The slider's own
                        // results and adapter are not changed by the delete.
                        getMainActivity().onBackPressed();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.delete_manu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the delete item is handled here; any other id returns false.
            case R.id.delete:
                removeImage();
                return true;
        }
        return false;
    }
}
