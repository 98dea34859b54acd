/*
 * Adapts a FilterGroup to a list, with one row per filter showing its value and result count, and
 * reuses row views through a ViewHolder kept in each view's tag. A row is shaded when its filter's
 * count equals the group's result count. An 11-row list turns its last row into a "See all" entry,
 * which FilterFragment's click handler detects with the same test.
 */
package com.pridatra.wineratings.wine.filter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;

public class FilterAdapter extends BaseAdapter {

    FilterGroup filterGroup;

    public FilterAdapter(FilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    @Override
    public int getCount() {
        // A null group or filter list shows as an empty list, as with the Vintage tab before its
        // search returns.
        if (filterGroup == null) {
            return 0;
        }
        return filterGroup.getFilters() != null ? filterGroup.getFilters().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes a non-null group, since getCount is positive only then.
        return filterGroup.getFilters().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 10 with exactly 11 items is the "See all" row; lists of 10 or 12 items render
        // every row as a filter.
        if (position == 10 && getCount() == 11) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = MainApplication.getLayoutInflater().inflate(R.layout.filter_item, null);

            viewHolder.text = convertView.findViewById(R.id.filter_text);
            viewHolder.count = convertView.findViewById(R.id.filter_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        switch (getItemViewType(position)) {
            case 0:
                Filter f = (Filter) getItem(position);
                // Ranges written with ".." read as text, e.g. "2000..2010" becomes "2000 to 2010".
                viewHolder.text.setText(f.getValue().replace("..", " to "));
                viewHolder.count.setText(getCountHeader(f.getCount(), "results"));
                // A filter matching every result cannot narrow the search, so it is shaded;
                // FilterFragment ignores clicks on such filters.
                if (f.getCount() == filterGroup.getResultCount()) {
                    convertView.setBackgroundColor(MainApplication.getContext().getResources().getColor(R.color.theme_lighter_gray));
                } else {
                    convertView.setBackgroundColor(MainApplication.getContext().getResources().getColor(android.R.color.transparent));
                }
                break;
            case 1:
                viewHolder.text.setText("See all " + filterGroup.getDisplayName() + " filters...");
                viewHolder.count.setText("List all available " + filterGroup.getDisplayName() + " filters");
                convertView.setBackgroundColor(MainApplication.getContext().getResources().getColor(android.R.color.transparent));
                break;
            default:
                break;
        }

        return convertView;
    }

    class ViewHolder {
        TextView text;
        TextView count;
    }

    /**
     * Drops the description's last letter for a count of exactly 1: (1, "results") gives "1
     * result", while 0 or 2 keep "results". Expects a non-empty description.
     */
    public static String getCountHeader(int count, String description) {
        return count == 1 ? count + " " + description.substring(0, description.length() - 1) : count + " " + description;
    }
}
