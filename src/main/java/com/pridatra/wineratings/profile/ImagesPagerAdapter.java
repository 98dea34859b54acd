/*
 * Pages through the user's wines one per screen. Each page is a wine result row with the wine's
 * first image, its score, a colour-coded score box and a styled title. instantiateItem builds and
 * adds each page and, when one of the last two pages is built, requests the next page with this
 * adapter as receiver. onRequestSucceeded appends those wines and swaps in a new WineResults.
 * Tapping a page hands its wine to the OnItemClickListener supplied by the caller.
 */
package com.pridatra.wineratings.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.results.WineResults;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagesPagerAdapter extends PagerAdapter implements Receiver<WineResults> {

    private boolean loadingNextPage = false;
    WineResults wineResults;
    private OnItemClickListener onItemClickListener;

    Context context;

    /**
     * Callback for a tap anywhere on a page; ImagesSlider uses it to open that wine's details.
     */
    public interface OnItemClickListener {
        void onItemClick(Wine wine);
    }

    public ImagesPagerAdapter(WineResults wineResults, Context context, OnItemClickListener onItemClickListener){
        this.wineResults = wineResults;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getCount() {
        return wineResults.getResults().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's root view is itself the key returned from instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final Wine wine = wineResults.getResults().get(position);
        // Inflated without a parent: the view is added to the container explicitly near the end of
        // this method and removed in destroyItem.
        View rowView = MainApplication.getLayoutInflater().inflate(R.layout.wine_result_item, null);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(wine);
            }
        });

        final ImageView noteImage = rowView.findViewById(R.id.note_image);
        View rankLayout = rowView.findViewById(R.id.rank_layout);
        // Switches the shared row layout to its note form: the image and note area are shown and
        // the rank area is hidden.
        noteImage.setVisibility(View.VISIBLE);
        rankLayout.setVisibility(View.GONE);
        View noteLayout = rowView.findViewById(R.id.note_layout);
        noteLayout.setVisibility(View.VISIBLE);

        UserImages.Images image = wine.getImages().get(0);
        Picasso.get().load(image.getImageUrl()).into(noteImage);

        TextView wineScore = rowView.findViewById(R.id.score_result);
        LinearLayout scoreLayout = rowView.findViewById(R.id.score_layout);
        TextView wineResult = rowView.findViewById(R.id.wine_result);

        // Fill in score field
        if( wine.isBarrelTasting() ) {
            // Barrel tastings show the BT string even when a score exists. Otherwise the numeric
            // score is shown, or the NA string when there is none.
            wineScore.setText(R.string.BT);
        }
        else if( wine.hasScore() ) {
            wineScore.setText( Integer.toString( wine.getScore() ) );
        }
        else {
            wineScore.setText(R.string.NA);
        }

        // Change background for wine type/color
        try {
            // Sparkling takes precedence over colour. An unmatched colour leaves the layout's own
            // background, and a null type or colour throws into the catch, which also leaves it.
            if (wine.getType().equals( "sparkling" ))
                scoreLayout.setBackgroundColor(context.getResources().getColor( R.color.wine_sparkly ));
            else if (wine.getColor().equals( "red" ))
                scoreLayout.setBackgroundColor(context.getResources().getColor( R.color.wine_red));
            else if (wine.getColor().equals( "white" ))
                scoreLayout.setBackgroundColor(context.getResources().getColor( R.color.wine_white ));
            else if (wine.getColor().equals( "blush" ))
                scoreLayout.setBackgroundColor(context.getResources().getColor( R.color.wine_blush ));
        } catch (Exception e ) { e.printStackTrace(); }

        // Build title field
        StringBuilder sb = new StringBuilder(wine.getWineryName());
        sb.append(" "); // Blank space!
        // petitePos stays 0, so pricePos starts just past the winery name and its space; for
        // winery "Abc" it is 4.
        int petitePos = 0;
        int pricePos = wine.getWineryName().length() + 1 + petitePos; // Start of the price part

        // This is non-vintage
        if (wine.getNonVintage()){   // nonVintage
            // If there is a wine name to add
            if (!wine.getWineName().equals("null")){
                sb.append(wine.getWineName());
                pricePos += wine.getWineName().length(); // Price moves forward by length of name
            }
        } else {

            // Compile vintage wine name
            if (!wine.getWineName().equals("null")){
                sb.append(wine.getWineName());
                sb.append(" ");  // Blank space!
            }
            sb.append(wine.getVintage()); // Vintage is after sb with a blank space at end
            // Price moves forward by length of name and vintage
            pricePos += wine.getWineName().equals("null") ? 4 : wine.getWineName().length() + 5;

        }

        // If this has a price...
        if (!wine.getReleasePrice().equals(Wine.Price.NotAvailable)) {
            sb.append(", ");
            sb.append(wine.getReleasePrice());
            // The extra 1 steps past the comma, so for "Abc Def 2015, " plus a price the red span
            // starts at 13, the space after the comma. Without a price, pricePos equals the text
            // length and the red span is empty.
            pricePos += 1;
        }

        // String builder
        Spannable wordToSpan = new SpannableString(sb.toString());
        // Bold covers only the winery name.
        wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, wine.getWineryName().length(), 0);
        wordToSpan.setSpan(new ForegroundColorSpan(MainApplication.getContext().getResources().getColor(R.color.price_red)), pricePos, wordToSpan.length(), 0);

        // Set text
        wineResult.setText(wordToSpan);

        container.addView(rowView);

        // Near the end of the list - load next page if possible
        if ( position > wineResults.getResults().size() - 3 ) {

            // Not already loading and there are more results
            if ( !loadingNextPage && wineResults.hasNextPage() ) {
                // With 10 results, building page 8 or 9 triggers the request. With three or fewer
                // results, every page does.
                loadingNextPage = true;
                WineAPI.getInstance().getUserImagesWithWines(this, wineResults.getNextPage() );
            }

        }

        return rowView;
    }


    @Override
    public void onRequestSucceeded(WineResults result) {

        // If this is a next page...
        if ( result.getSummary().getCurrentPage() > 1 ) {

            // Append the new results to the current list...
            List<Wine> wines = wineResults.getResults();
            // Appends in place, so the new WineResults below wraps the same, now larger list. The
            // new object carries the new page's summary, which the next hasNextPage check reads.
            wines.addAll( result.getResults() );

            // Set a new list object...
            result = new WineResults(result.getCriteria(), result.getSort(), wines, result.getAvailableFilters(), result.getSummary());

        }

        loadingNextPage = false;
        // setWineResults calls notifyDataSetChanged, so the pager picks up the larger count.
        setWineResults( result );

    }

    public void setWineResults( WineResults wineResults ) {
        this.wineResults = wineResults;
        notifyDataSetChanged();
    }

    /**
     * Used by the slider's delete action. Like instantiateItem, it relies on every wine having at
     * least one image.
     */
    public UserImages.Images getImage(int position){
        Wine wine = wineResults.getResults().get(position);
        return wine.getImages().get(0);
    }

    @Override
    public void onRequestFailed(int error) {
        loadingNextPage = false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast relies on wine_result_item having a LinearLayout root; any other root type
        // would throw here.
        LinearLayout view = (LinearLayout) object;
        container.removeView(view);
    }
}
