/*
 * Adapts a paged WineResults to image tiles for either a grid or a list, showing the first image
 * of each wine. getView reuses rows through a ViewHolder, shows or hides a remove badge by the
 * editing flag, and requests the next page when a row within the last ten is bound. The adapter is
 * its own receiver for that request: it merges the new page into the shared result and redraws.
 * Removal asks for confirmation in a dialog, asks the API to delete, and drops the wine from the
 * list locally.
 */
package com.pridatra.wineratings.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.results.WineResults;

import java.util.List;

public class ImagesGridAdapter extends BaseAdapter implements Receiver<WineResults> {

    /**
     * Stops the next-page request from firing again while one is in flight. It is reset on both
     * success and failure.
     */
    private boolean loadingNextPage = false;
    private WineResults wineResults;
    Boolean editing = false;
    /**
     * True gives each image a 200dp height at full row width; false keeps the layout's own size.
     */
    Boolean forList;

    private Context context;

    public ImagesGridAdapter(WineResults wineResults, Boolean forList, Context context){
        this.wineResults = wineResults;
        this.forList = forList;
        this.context = context;
    }

    class ViewHolder{
        ImageView imageView;
        ImageView remove;
    }

    @Override
    public int getCount() {
        return wineResults.getResults().size();
    }

    @Override
    public Object getItem(int position) {
        return wineResults.getResults().get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {


        final Wine wine = wineResults.getResults().get(position);
        // Every wine must carry at least one image, since only the first is shown and an empty
        // image list would throw here.
        final UserImages.Images image = wine.getImages().get(0);

        View rowView;
        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            rowView = MainApplication.getLayoutInflater().inflate(R.layout.user_image, null);
            holder.imageView = rowView.findViewById(R.id.image);
            holder.remove = rowView.findViewById(R.id.remove);
            // The height is set only when a row is first inflated. Recycled rows come from this
            // same adapter, so they already have it.
            if(forList){
                holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(200)));
            }
            rowView.setTag(holder);

        } else {

            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();

        }

        // The listener is replaced on each bind, so a recycled row removes the image it shows now,
        // not the one it first showed.
        if(editing){
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeImage(image, position);
                }
            });
        }else{
            holder.remove.setVisibility(View.GONE);
        }

        Glide.with(context)
                .load(image.getImageUrl())
                .into(holder.imageView);

        // Near the end of the list - load next page if possible
        if (position > wineResults.getResults().size() - 10) {
            // Not already loading and there are more results
            if (!loadingNextPage && wineResults.hasNextPage()) {
                // With 30 results, binding any position from 21 to 29 triggers the load. With ten
                // or fewer results, every row qualifies.
                loadingNextPage = true;
                WineAPI.getInstance().getUserImagesWithWines(this, wineResults.getNextPage());
            }
        }

        return rowView;
    }


    @Override
    public void onRequestSucceeded(WineResults result) {

        // If this is a next page...
        if (result.getSummary().getCurrentPage() > 1) {

            // Append the new results to the current list...
            List<Wine> wines = wineResults.getResults();
            // Appends in place, so every holder of this list sees the new wines. The shared
            // result takes the new page's summary, which both adapters' next-page checks read.
            wines.addAll( result.getResults() );

            // Keep the shared object...
            wineResults.setSummary( result.getSummary() );
            result = wineResults;

        }
        loadingNextPage = false;
        setWineResults( result );
        notifyDataSetChanged();

    }

    public void setWineResults( WineResults wineResults ) {
        this.wineResults = wineResults;
        notifyDataSetChanged();
    }

    private void removeImage(final UserImages.Images image, final int position) {
        new AlertDialog.Builder(context).setMessage("Delete image?")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WineAPI.getInstance().deleteImage(image.getId());
                        // The position is the one captured when the row was last bound. Removing
                        // it shifts later wines down one index in the shared list, which the grid
                        // and list both read.
                        wineResults.getResults().remove(position);
                        notifyDataSetChanged();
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

    public WineResults getWineResults(){
        return wineResults;
    }

    @Override
    public void onRequestFailed(int error) {
        loadingNextPage = false;
    }

    public static int dpToPx(int dp){
        float density = MainApplication.getContext().getResources().getDisplayMetrics().density;
        // For example, 200dp at density 2.0 gives 400 px, and at 1.5 gives 300.
        return Math.round(dp * density);
    }

    public void setEditing(Boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

}
