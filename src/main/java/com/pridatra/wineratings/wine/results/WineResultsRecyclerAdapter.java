/*
 * Shows a WineResults page as cards in a RecyclerView and loads later pages itself.
 * onBindViewHolder fills each card with a score badge colored by wine type or color, a bold winery
 * name with the price in red, and a rank from the WineList's sort mapping when there is one. In
 * notes mode the card also shows the first personal note, its rating and an image. When binding
 * comes within ten rows of the end, the adapter requests the next page from WineAPI, passing
 * itself as the Receiver. onRequestSucceeded then appends any page after the first and rebinds.
 * The loadingNextPage flag keeps at most one request in flight. setWineList and setSavedSearch
 * should be called before binding, because the remove button and the next-page search read them.
 */
package com.pridatra.wineratings.wine.results;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.UserNotes;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WineResultsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Receiver<WineResults> {
    private static final int PROGRESS_ITEM = 1;

    private Context context;
    /**
     * Set when a page request starts and cleared on success or failure, so repeated binds near the
     * end do not send duplicate requests.
     */
    private boolean loadingNextPage = false;
    private Boolean forNotes = false;
    private Boolean editing = false;

    private WineResults wineResults;
    /**
     * On tablets, the card whose wine id matches this wine is tinted light gray.
     */
    private Wine selectedWine = null;
    private WineList wineList = null;
    private String savedSearch = null;
    private Sort sort = new Sort();

    private OnItemClickListener mOnItemClickListener;

    /**
     * forNotes and editing are Boolean objects that are unboxed in onBindViewHolder, so passing
     * null throws there.
     */
    public WineResultsRecyclerAdapter(Context context, WineResults wineResults,Boolean forNotes,Boolean editing, OnItemClickListener listener) {
        this.wineResults = wineResults;
        this.context = context;
        this.forNotes = forNotes;
        this.mOnItemClickListener = listener;
        this.editing = editing;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wine_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Wine wine = wineResults.getResults().get(position);

        final CustomViewHolder viewHolder = (CustomViewHolder) holder;
        // Each bind installs a new listener that captures this position's wine, because holders
        // are reused.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(wine);
            }
        });

        // Notes mode first hides the note, rating and image views. It then shows each one only
        // when the first personal note has text, a nonzero score, or the wine has at least one
        // image.
        if (forNotes) {
            viewHolder.noteLayout.setVisibility(View.VISIBLE);
            viewHolder.noteLinearLayout.setVisibility(View.GONE);
            viewHolder.ratingsLayout.setVisibility(View.GONE);
            viewHolder.noteImage.setVisibility(View.GONE);
            if (wine.getPersonalNotes().size() > 0) {
                UserNotes.PersonalNote note = wine.getPersonalNotes().get(0);
                if (!note.getNote().equals("")) {
                    viewHolder.noteLinearLayout.setVisibility(View.VISIBLE);
                    viewHolder.noteText.setText(note.getNote());
                }
                if (note.getScore() != 0) {
                    viewHolder.ratingsLayout.setVisibility(View.VISIBLE);
                    viewHolder.ratingBar.setRating(wine.getPersonalNotes().get(0).getScore());

                }
                if (wine.getImages().size() > 0) {
                    viewHolder.noteImage.setVisibility(View.VISIBLE);
                    Picasso.get().load(wine.getImages().get(0).getImageUrl()).into(viewHolder.noteImage);

                }
            }
        }

        // In notes mode, remove deletes the first note by id and drops the card at once, without
        // waiting for a result. Otherwise, the card is dropped only after the API reports success,
        // and a toast is shown on success or failure. That path reads wineList.getName(), so the
        // wine list must be set first.
        if(editing){
            viewHolder.editLayout.setVisibility(View.VISIBLE);
            if(forNotes){
                viewHolder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WineAPI.getInstance().deleteNote(wine.getPersonalNotes().get(0).getId());
                        removeWine(wine);
                    }
                });
            }
            else{
                viewHolder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WineAPI.getInstance().removeWineFromWineList(new Receiver<Boolean>() {
                            @Override
                            public void onRequestSucceeded(Boolean result) {
                                Toast.makeText( MainApplication.getContext(),"removed from "+wineList.getName(), Toast.LENGTH_SHORT ).show();
                                removeWine(wine);
                            }

                            @Override
                            public void onRequestFailed(int errorCode) {
                                Toast.makeText(MainApplication.getContext(),"An error occurred, please try again later", Toast.LENGTH_SHORT ).show();

                            }
                        }, wine, wineList.getName());
                    }
                });
            }
        }

        // Matching compares ids, so a different Wine object with the same id is still highlighted.
        if (MainApplication.Device.isTablet()) {
            if (selectedWine != null && wine.getId() == selectedWine.getId()) {
                viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.theme_lightest_gray));
            } else {
                viewHolder.cardView.setCardBackgroundColor(Color.WHITE);
            }
        }

        // Ranks appear only when a WineList is set and its Sort uses a mapping. Mapping values are
        // zero-based, so a value of 0 displays as "#1".
        boolean usingWineList = this.wineList != null && this.wineList.getSort() != null && this.wineList.getSort().isUsingMapping();
        if ( usingWineList ) {
            Integer rank = this.wineList.getSort().getMapping().get(wine.getId());
            if ( rank != null) {

                viewHolder.rank.setText("#" +String.format("%d", rank + 1));
                viewHolder.rankLayout.setVisibility(View.VISIBLE);

                // Applies a fixed 18sp size for the three-digit "#100", and the layout's 20sp to
                // every other rank.
                if ( rank == 99 ) {
                    viewHolder.rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    viewHolder.rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            } else { // if rank isn't found, don't show it
                viewHolder.rank.setText("");
                viewHolder.rankLayout.setVisibility(View.GONE);
            }
        }

        // A barrel tasting shows the BT text even if the wine has a score; otherwise the score is
        // shown, or NA when there is none.
        if(wine.isBarrelTasting()){
            viewHolder.score.setText(R.string.BT);
        } else if ( wine.hasScore() ) {
            viewHolder.score.setText(Integer.toString(wine.getScore()));
        } else {
            viewHolder.score.setText(R.string.NA);
        }

        // A null type or color throws here and is caught, leaving the layout's gray background.
        viewHolder.scoreLayout.setBackgroundColor(context.getResources().getColor(R.color.theme_gray));
        // Type "sparkling" is checked before color; a color other than red, white or blush keeps
        // the gray set above.
        try{
            if (wine.getType().equals("sparkling")) {
                viewHolder.scoreLayout.setBackgroundColor(context.getResources().getColor(R.color.wine_sparkly));
            } else if (wine.getColor().equals("red")) {
                viewHolder.scoreLayout.setBackgroundColor(context.getResources().getColor(R.color.wine_red));
            } else if (wine.getColor().equals("white")) {
                viewHolder.scoreLayout.setBackgroundColor(context.getResources().getColor(R.color.wine_white));
            } else if (wine.getColor().equals("blush")){
                viewHolder.scoreLayout.setBackgroundColor(context.getResources().getColor(R.color.wine_blush));
            }
        } catch(Exception e){
            e.printStackTrace();
        }




        StringBuilder wineToDisplay = new StringBuilder(wine.getWineryName())
                .append(" ");
        // price_index marks where the red price span starts. The +4 assumes a four-digit vintage.
        int price_index = wine.getWineryName().length() + 1;

        // Trace: winery "Abc" makes price_index 4, wine name "Def" adds 4 to make 8, and the
        // vintage adds 4 to make 12. A price adds 1 to make 13, which skips the comma at 12, so
        // the red span starts at the space before the price. A wine name equal to the text "null"
        // is left out.
        if ( wine.getNonVintage() ) {
            if (!wine.getWineName().equals("null") ) {
                wineToDisplay.append(wine.getWineName());
                price_index += wine.getWineName().length();
            }
        } else {
            if (!wine.getWineName().equals("null") ) {
                wineToDisplay.append(wine.getWineName()).append(" ");
                price_index += wine.getWineName().length() + 1;
            }
            wineToDisplay.append(wine.getVintage());
            price_index += 4;
        }

        // When the price is NotAvailable, price_index equals the text length, so the red span
        // covers nothing.
        if ( !wine.getReleasePrice().equals( Wine.Price.NotAvailable ) ) {
            wineToDisplay.append(", ")
                    .append(wine.getReleasePrice());
            price_index += 1;
        }

        SpannableString wbs = new SpannableString(wineToDisplay.toString());
        wbs.setSpan(new StyleSpan(Typeface.BOLD), 0, wine.getWineryName().length(), 0);
        wbs.setSpan(new ForegroundColorSpan(MainApplication.getContext().getResources().getColor(R.color.price_red)), price_index, wbs.length(), 0);
        viewHolder.wine.setText(wbs);


        // With 30 results, binding any position from 21 to 29 triggers a load. Notes mode pages
        // through getListWithNotes, and search needs criteria. With neither, the flag is cleared
        // so a later bind can try again.
        if ( position > wineResults.getResults().size() - 10 ) {
            if ( !loadingNextPage && wineResults.hasNextPage() ) {
                loadingNextPage = true;
                if(forNotes){
                    WineAPI.getInstance().getListWithNotes(this,true,true,wineResults.getSort(), wineResults.getNextPage());
                } else if ( wineResults.getCriteria() != null) {
                    WineAPI.getInstance().wineSearch( this, this.wineList, this.savedSearch, this.wineResults.getCriteria(), this.wineResults.getSort(), wineResults.getNextPage() );
                } else {
                    loadingNextPage = false;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView reuses a holder
        // only for the same position.
        return (position == wineResults.getResults().size()) ? PROGRESS_ITEM : position;
    }

    @Override
    public int getItemCount() {
        return wineResults != null ? wineResults.getResults().size() : 0;
    }

    /**
     * Returns null past the end instead of throwing.
     */
    public Object getItem(int position) {
        return position < wineResults.getResults().size() ? wineResults.getResults().get(position) : null;
    }

    /**
     * A page above 1 appends its wines to the current list object and rebuilds WineResults with
     * the new page's criteria, sort, filters and summary, so hasNextPage moves forward. For
     * example, 20 shown wines plus a page 2 of 20 gives 40 wines and page 2's summary. Page 1 or 0
     * replaces the results outright.
     */
    @Override
    public void onRequestSucceeded( WineResults results ) {
        if (results.getSummary().getCurrentPage() > 1) {
            List<Wine> wines = wineResults.getResults();
            wines.addAll(results.getResults());
            results = new WineResults(results.getCriteria(), results.getSort(), wines, results.getAvailableFilters(), results.getSummary() );
        }

        loadingNextPage = false;
        setWineResults(results);
    }

    @Override
    public void onRequestFailed(int errorCode) {
        // Only clears the flag, so the next bind near the end retries the request.
        loadingNextPage = false;
    }

    /**
     * Finds each child view once per holder so binding does not repeat the lookups.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView score;
        protected TextView wine;
        protected TextView winery;
        protected CardView cardView;
        protected LinearLayout scoreLayout;
        protected LinearLayout rankLayout;
        protected TextView rank;
        protected LinearLayout noteLayout;
        protected TextView noteText;
        protected ImageView noteImage;
        protected RatingBar ratingBar;
        protected LinearLayout ratingsLayout;
        protected LinearLayout noteLinearLayout;
        protected ImageView remove;
        protected LinearLayout editLayout;

        public CustomViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.raw);
            score = view.findViewById(R.id.score_result);
            wine = view.findViewById(R.id.wine_result);
            scoreLayout = view.findViewById(R.id.score_layout);
            rankLayout = view.findViewById(R.id.rank_layout);
            rank = view.findViewById(R.id.rank);
            noteLayout = view.findViewById(R.id.note_layout);
            noteText = view.findViewById(R.id.note_text);
            noteImage = view.findViewById(R.id.note_image);
            ratingBar = view.findViewById(R.id.rating);
            ratingsLayout = view.findViewById(R.id.rating_layout);
            noteLinearLayout = view.findViewById(R.id.note_linear_layout);
            remove = view.findViewById(R.id.remove);
            editLayout = view.findViewById(R.id.edit_layout);
        }
    }
    /**
     * Receives the wine of the tapped card.
     */
    public interface OnItemClickListener {
        void onItemClick(Wine item);
    }


    class loadingView extends RecyclerView.ViewHolder {
        public loadingView(View itemView) {
            super(itemView);
        }
    }

    public WineResults getWineResults() {
        return wineResults;
    }

    /**
     * Rebinds every row, which also runs the next-page check again.
     */
    public void setWineResults(WineResults wineResults) {
        this.wineResults = wineResults;
        notifyDataSetChanged();
    }

    public WineList getWineList() {
        return wineList;
    }

    public void setWineList(WineList wineList) {
        this.wineList = wineList;
    }

    public String getSavedSearch() {
        return savedSearch;
    }

    public void setSavedSearch(String savedSearch) {
        this.savedSearch = savedSearch;
    }

    public Wine getSelectedWine() {
        return selectedWine;
    }

    public void setSelectedWine( Wine wine ) {
        this.selectedWine = wine;
    }

    /**
     * Removes the first element equal to wine by Wine.equals from the live results list, then
     * rebinds every row.
     */
    public void removeWine(Wine wine){
        wineResults.getResults().remove(wine);
        notifyDataSetChanged();
    }

}
