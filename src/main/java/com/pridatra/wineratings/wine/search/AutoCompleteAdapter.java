package com.pridatra.wineratings.wine.search;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.StringHelper;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;

/**
 * Lists autocomplete suggestions, plus a loading row at the end while another page exists.
 * Showing that row asks for the next page, which this adapter receives and appends.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Receiver<AutoCompleteResults> {

    AutoCompleteResults results;
    private boolean loadingNextPage = false;

    public AutoCompleteAdapter(AutoCompleteResults results) {
        this.results = results;
    }

    public void setResults(AutoCompleteResults results) {
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.getResults().size() + (results.hasNextPage() ? 1 : 0);
    }

    /**
     * Null for the loading row.
     */
    @Override
    public Object getItem(int position) {
        return position < results.getResults().size() ? results.getResults().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return SearchResultsType.values().length;
    }

    /**
     * A suggestion of type "text" searches the typed text itself; every other suggestion is a
     * facet value.
     */
    @Override
    public int getItemViewType(int position) {
        AutoCompletion ac = (AutoCompletion) getItem(position);
        if (ac == null) {
            return SearchResultsType.LOADING.getValue();
        }
        return ("text".equals(ac.getType()) ? SearchResultsType.TEXT : SearchResultsType.FACET).getValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = MainApplication.getLayoutInflater().inflate(R.layout.autocomplete_item, null);
            viewHolder = new ViewHolder();
            viewHolder.searchResult = convertView.findViewById(R.id.item);
            viewHolder.searchType = convertView.findViewById(R.id.search_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AutoCompletion ac = (AutoCompletion) getItem(position);
        if (ac == null) {
            viewHolder.searchResult.setText("Loading...");
            viewHolder.searchType.setVisibility(View.GONE);
            // The loading row is on screen, so the next page is asked for once.
            if (!loadingNextPage) {
                loadingNextPage = true;
                WineAPI.getInstance().autoComplete(this, results.getText(), results.getNextPage(), results.getTypes());
            }
        } else {
            // The typed text is shown in bold where it appears in the suggestion.
            SpannableString text = new SpannableString(ac.getText());
            int start = ac.getText().toLowerCase().indexOf(results.getText().toLowerCase());
            if (start >= 0 && results.getText().length() > 0) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start, start + results.getText().length(), 0);
            }
            viewHolder.searchResult.setText(text);
            viewHolder.searchType.setVisibility(View.VISIBLE);
            viewHolder.searchType.setText(StringHelper.capitalizeString(ac.getType()));
        }
        return convertView;
    }

    /**
     * A next page is appended to the rows already shown and carries the page after it.
     */
    @Override
    public void onRequestSucceeded(AutoCompleteResults page) {
        loadingNextPage = false;
        page.getResults().addAll(0, results.getResults());
        setResults(page);
    }

    @Override
    public void onRequestFailed(int errorCode) {
        loadingNextPage = false;
    }

    class ViewHolder {
        TextView searchResult;
        TextView searchType;
    }
}
