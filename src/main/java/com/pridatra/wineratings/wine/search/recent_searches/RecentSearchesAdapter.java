/*
 * Shows the recent-search list with an optional header row above the saved searches, all read from
 * the RecentSearchesManager singleton. getCount always reserves slot 0, so list index i appears at
 * position i+1. When searches exist, position 0 is a header with a clear button that asks for
 * confirmation, wipes the stored list and refreshes the view. When the list is empty, the single
 * slot is drawn as a hidden, clickable placeholder row instead.
 */
package com.pridatra.wineratings.wine.search.recent_searches;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.StringHelper;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.wine.search.AutoCompletion;

public class RecentSearchesAdapter extends BaseAdapter {
    private Context context;

    public RecentSearchesAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // The +1 keeps a row at position 0 even when nothing is saved: with 3 searches the count
        // is 4, with none it is 1.
        return RecentSearchesManager.getInstance().getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no item, so getItem(0) returns null; position 3 maps to list index 2.
        if (position>0)
            return RecentSearchesManager.getInstance().get(position-1);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position){
        // Type 0 is the header, used only at position 0 while searches exist; with an empty list,
        // position 0 is type 1 and is drawn as an empty placeholder.
        if (position==0 && RecentSearchesManager.getInstance().getCount()>0){
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (getItemViewType(position)==0){
            // Clearing the tag makes the row branch treat this view as unusable and inflate its
            // own layout, instead of casting a missing ViewHolder.
            if (convertView!=null)
                convertView.setTag(null);
            // The header is inflated fresh on every call rather than reusing convertView, so its
            // click listener is always attached to a new view.
            convertView = MainApplication.getLayoutInflater().inflate(R.layout.recent_searches_item, null);
            convertView.findViewById(R.id.clear_recent_searches).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                    builder.setTitle("Clear Recent Searches?");
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RecentSearchesManager.getInstance().resetList();
                            // Invalidating after resetList makes the list call getCount again,
                            // which drops to 1 and shows only the placeholder.
                            RecentSearchesAdapter.this.notifyDataSetInvalidated();
                            Analytics.clearRecentSearch(true);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics.clearRecentSearch(false);
                        }
                    });
                    builder.show();
                }
            });
            return convertView;
        }else {
            ViewHolder viewHolder;
            // A null tag marks either a new view or a recycled header, and neither holds a
            // ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = MainApplication.getLayoutInflater().inflate(R.layout.autocomplete_item, null);

                viewHolder = new ViewHolder();
                viewHolder.searchResult = convertView
                        .findViewById(R.id.item);
                viewHolder.searchType = convertView
                        .findViewById(R.id.search_type);
                viewHolder.rightImage = convertView
                        .findViewById(R.id.imageRight);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (RecentSearchesManager.getInstance().getCount()>0){
                // A clickable view takes touches itself, so false lets the list's own item click
                // see taps on real search rows.
                convertView.setClickable(false);
                // getItem subtracts one, so this row shows list entry position-1.
                final AutoCompletion result = (AutoCompletion) getItem(position);
                viewHolder.searchResult.setVisibility(View.VISIBLE);
                viewHolder.searchResult.setText(result.getText());
                viewHolder.searchType.setVisibility(View.VISIBLE);
                viewHolder.searchType.setText(StringHelper.capitalizeString(result.getType()));
                viewHolder.rightImage.setVisibility(View.GONE);
            }else{
                viewHolder.searchResult.setVisibility(View.GONE);
                viewHolder.searchType.setVisibility(View.GONE);
                viewHolder.rightImage.setVisibility(View.GONE);
                // The placeholder is made clickable so taps on the empty row stop there and do not
                // reach the list's item click handling.
                convertView.setClickable(true);
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView searchResult;
        TextView searchType;
        ImageView rightImage;
    }
}
