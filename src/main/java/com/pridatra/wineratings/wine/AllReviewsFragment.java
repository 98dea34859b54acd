/*
 * Shows every tasting note of one wine, along with the winery and wine names, vintage, colour
 * badge, prices and a winery thumbnail. onCreateView reads the wine from the fragment arguments
 * and starts an image request. For a wine that is not yet detailed, it also starts a details
 * request with this fragment as its Receiver, then draws the view at once with what it has. A
 * successful details result is stored with setWine and redrawn through updateView. updateView
 * reads both its parameter and the wine field, so the two must be the same object when it runs.
 */
package com.pridatra.wineratings.wine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.view.ShareMenu;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AllReviewsFragment extends ContentFragment implements Receiver<Wine> {

    private View wineView;
    private Wine wine;
    private ImageView wineryImage;

    /**
     * Stores the wine as a Serializable argument under the "wine" key, which onCreateView reads
     * back.
     */
    public static AllReviewsFragment newInstance(Wine wine){
        AllReviewsFragment f = new AllReviewsFragment();
        Bundle b = new Bundle();
        b.putSerializable("wine", wine);
        f.setArguments(b);
        return f;
    }

    public Wine getWine(){return wine;}

    public void setWine(Wine wine){
        this.wine = wine;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){

        wineView = inflater.inflate(R.layout.fragment_all_reviews, null);

        Bundle b = getArguments();
        // This runs on each view creation, so a recreated view starts from the argument wine and
        // not from any wine set later through setWine or a details result.
        wine = (Wine) b.getSerializable("wine");

        wineryImage = wineView.findViewById(R.id.winery_image);

        if (wine != null) {
            WineAPI.getInstance().wineImage(new Receiver<List<WineImage>>() {
                @Override
                public void onRequestSucceeded(List<WineImage> wineImages) {
                    // Only the first image's thumbnail is loaded. An empty list leaves the image
                    // view's visibility as the layout sets it.
                    if(wineImages.size() > 0) {
                        Picasso.get().load(wineImages.get(0).getThumbnail()).into(wineryImage);
                        wineryImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onRequestFailed(int statusCode) {
                    Log.d("imagefound", "fail " + statusCode);
                    wineryImage.setVisibility(View.GONE);
                }
            }, wine.getId());

            // The details result replaces the stored wine and redraws the view.
            if(!wine.isDetailed()) {
                WineAPI.getInstance().wineDetails(this, wine.getId());
            }
        }

        // Draws at once with the current wine. When details were requested, onRequestSucceeded
        // draws the view again when they arrive.
        updateView(wine);

        return wineView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void updateView(Wine wine){

        StringBuilder reviewsText = new StringBuilder(getString(R.string.all_reviews));
        reviewsText.append(" (").append(wine.getTastingNotes().size()).append(")");

        TextView name = wineView.findViewById(R.id.wineryName);
        name.setText(this.wine.getWineryName());

        // A non-vintage wine shows only its name, and a name equal to the literal string "null"
        // counts as no name. Examples: a name with vintage 2015 gives "name 2015", a "null" name
        // gives "2015", and a non-vintage wine with a "null" name hides the label while keeping
        // its space.
        if(!this.wine.getNonVintage()) {

            if (!this.wine.getWineName().equals("null")) {
                TextView vint = wineView.findViewById(R.id.wineName);
                vint.setText(this.wine.getWineName() + " " + this.wine.getVintage());
            } else {
                TextView vint = wineView.findViewById(R.id.wineName);
                vint.setText(this.wine.getVintage());
            }
        } else {
            if (!this.wine.getWineName().equals("null")) {
                TextView vint = wineView.findViewById(R.id.wineName);
                vint.setText(this.wine.getWineName());
            } else {
                wineView.findViewById(R.id.wineName).setVisibility(View.INVISIBLE);
            }
        }



        LinearLayout wineColor = wineView.findViewById(R.id.wine_color);
        ImageView prizeImage = wineView.findViewById(R.id.prize_image);

        // The sparkling type takes priority over colour, and an unmatched colour leaves the
        // layout's defaults. Any exception here, for example from a null type or colour, is caught
        // and logged so the rest of the view still draws.
        try {
            if (wine.getType().equals("sparkling")) {
                wineColor.setBackgroundResource(R.drawable.rounded_wine_sparkly);
                prizeImage.setImageResource(R.drawable.ic_prize_tan);
            } else if (wine.getColor().equals("red")) {
                wineColor.setBackgroundResource(R.drawable.rounded_wine_red);
                prizeImage.setImageResource(R.drawable.ic_prize_red);
            } else if (wine.getColor().equals("white")) {
                wineColor.setBackgroundResource(R.drawable.rounded_wine_white);
                prizeImage.setImageResource(R.drawable.ic_prize_green);
            } else if (wine.getColor().equals("blush")) {
                wineColor.setBackgroundResource(R.drawable.rounded_wine_pink);
                prizeImage.setImageResource(R.drawable.ic_prize_pink);
            }
        }catch(Exception e){
            e.printStackTrace();
        }



        // A price equal to Wine.Price.NotAvailable leaves its text view as laid out.
        if(!this.wine.getReleasePrice().equals(Wine.Price.NotAvailable)) {
            TextView price = wineView.findViewById(R.id.price);
            price.setText(this.wine.getReleasePrice());
        }

        if(!this.wine.getAuctionPrice().equals(Wine.Price.NotAvailable)) {
            TextView price = wineView.findViewById(R.id.auctionPrice);
            price.setText(this.wine.getAuctionPrice());
        }


        LinearLayout reviewsLayout = wineView.findViewById(R.id.more_reviews);
        // Cleared first, so the redraw after the details arrive doesn't duplicate rows.
        reviewsLayout.removeAllViews();

        // One taster_note_layout row is inflated per tasting note, in list order, and attached at
        // the end of each pass.
        for (int i=0; i<this.wine.getTastingNotes().size(); i++) {

            Wine.TastingNote note = wine.getTastingNotes().get(i);

            View columnView = getLayoutInflater().inflate(R.layout.taster_note_layout, reviewsLayout, false);

            // A note without a score is labelled as a barrel tasting instead of a points value.
            if(note.getScore() != null ) {
                TextView score = columnView.findViewById(R.id.taster_score);
                score.setText(note.getScore() + " POINTS");
            } else {
                TextView score = columnView.findViewById(R.id.taster_score);
                score.setText("BARREL TASTING");
            }

            TextView tasterNote = columnView.findViewById(R.id.editorNote);
            tasterNote.setText(getTastingNoteString(note));


            // getTasterName turns placeholder codes into null. When Tasters returns no full name,
            // the initials and name views are hidden, though their text is still set below.
            if(Tasters.getInstance().getTaster(getTasterName(note)) == null){
                columnView.findViewById(R.id.taster_initials).setVisibility(View.GONE);
                columnView.findViewById(R.id.taster_name).setVisibility(View.GONE);
            }

            TextView tasterShortname = columnView.findViewById(R.id.taster_initials);
            tasterShortname.setText(getTasterName(note));

            TextView tasterFullname = columnView.findViewById(R.id.taster_name);
            tasterFullname.setText(Tasters.getInstance().getTaster(getTasterName(note)));

            String dateString = note.getIssueDate();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // The issue date is expected as yyyy-MM-dd. It is re-shown in the device locale's
            // medium date style; a missing or otherwise formatted date shows none.
            Date date = dateString == null ? null : formatter.parse(dateString, new ParsePosition(0));

            if (date != null) {
                String s = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(date);

                StringBuilder sb = new StringBuilder(getString(R.string.issue_date));
                sb.append(" ").append(s);

                TextView dateText = columnView.findViewById(R.id.issueDate);
                dateText.setText(sb);
            }

            // Only the last row hides its separator, so rows are divided from each other but
            // nothing follows the final one.
            if(i == this.wine.getTastingNotes().size()-1) {
                View seperator = columnView.findViewById(R.id.seperator);
                seperator.setVisibility(View.GONE);
            }

            reviewsLayout.addView(columnView);
        }
    }

    @Override
    public void onRequestSucceeded(Wine result){
        // The wine is stored even after detachment, so the share menu uses the detailed wine.
        setWine(result);
        // Skipped once the fragment is detached.
        if (getContext() != null) {
            updateView(result);
        }
    }

    @Override
    public void onRequestFailed(int statusCode) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.wine_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_item_share:
                // Shares the wine currently held, which is the detailed one once it has arrived.
                ShareMenu.newInstance(getActivity(), wine).show();
                return(true);
        }

        return(false);
    }

    /**
     * Treats the codes "TN", "TH", "." and the empty string as having no taster and returns null
     * for them; any other code is returned unchanged.
     */
    private String getTasterName(Wine.TastingNote note){

        if(note.getTaster().equals("TN") || note.getTaster().equals("TH") || note.getTaster().equals(".") || note.getTaster().equals("")) {
             return null;
        } else {
             return note.getTaster();
        }

    }

    /**
     * Returns null for an empty note or "...", so that row's note text view is given null; any
     * other note is returned unchanged.
     */
    private String getTastingNoteString(Wine.TastingNote note) {
        StringBuilder htmlStringBuilder = new StringBuilder();

        if(note.getNote().equals("...") || note.getNote().equals("")) {
            return null;
        } else {
            htmlStringBuilder.append(note.getNote());
        }

        return htmlStringBuilder.toString();
    }

    /**
     * Sets the title through the hosting main activity.
     */
    public void setActionBarTitle(String text){
        getMainActivity().setActionTitle(text);
    }


}
