/*
 * Builds a list of vintage chart rows from a JSON array and binds each one to a card showing the
 * vintage, rating, a colour-coded drinkability label and a note. The constructor parses each array
 * element into a VintageChart. At most one card is expanded at a time: expandedPosition holds its
 * position, and a tap on a card re-binds the old and new positions so that their note panel,
 * elevation and arrow icon update. A tap on the matching-wines area hands that row's VintageChart
 * to the listener given at construction.
 */
package com.pridatra.wineratings.vintage_charts;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VintageChartsAdapter extends RecyclerView.Adapter<VintageChartsAdapter.viewHolder> {

    private List<VintageChart> vintageCharts;
    private OnItemClickListener mOnItemClickListener;

    private static String DRINK = "Drink";
    private static String HOLD = "Hold";
    private static String PAST_PEAK = "Past peak";
    private static String DRINK_OR_HOLD = "Drink or hold";
    private static String NYR = "NYR";

    public VintageChartsAdapter(JSONArray vintageChartsJSON, final OnItemClickListener onItemClickListener) {
        vintageCharts = new ArrayList<>();
        mOnItemClickListener = onItemClickListener;
        for (int j = 0; j < vintageChartsJSON.length(); j++) {
            // An element that throws JSONException is logged and skipped, so the list can be
            // shorter than the array, and later elements move down to lower positions.
            try {
                vintageCharts.add(new VintageChart(vintageChartsJSON.getJSONObject(j)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * -1 means no card is expanded; otherwise it is the adapter position of the one expanded card.
     */
    private int expandedPosition = -1;
    int prevChild = 0;

    @Override
    public VintageChartsAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vintage_chart_cell, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VintageChartsAdapter.viewHolder holder, int position) {
        final VintageChart vintageChart = vintageCharts.get(position);

        String drinkability = vintageChart.getDrinkability();
        SpannableString drinkability_string = new SpannableString(drinkability);

        // Labels are matched exactly and case-sensitively against the constants above, and each
        // matched label picks one text colour.
        if (drinkability.equals(DRINK)) {
            holder.drinkability.setTextColor(MainApplication.getContext().getResources().getColor(R.color.vintage_chart_green));
        } else if (drinkability.equals(HOLD)) {
            holder.drinkability.setTextColor(MainApplication.getContext().getResources().getColor(R.color.vintage_chart_yellow));
        } else if (drinkability.equals(PAST_PEAK)) {
            holder.drinkability.setTextColor(MainApplication.getContext().getResources().getColor(R.color.theme_red));
        } else if (drinkability.equals(NYR)) {
            holder.drinkability.setTextColor(MainApplication.getContext().getResources().getColor(R.color.theme_gray));
        } else if (drinkability.equals(DRINK_OR_HOLD)) {
            // Drink or hold is shown as "Drink / Hold" with two spans. Green covers indices 0 to 5
            // ("Drink", since DRINK.length() is 5), and yellow covers 7 to the end (" Hold"), so "
            // /" between them gets no span.
            drinkability_string = new SpannableString("Drink / Hold");
            drinkability_string.setSpan(new ForegroundColorSpan(MainApplication.getContext().getResources().getColor(R.color.vintage_chart_green)), 0, DRINK.length(), 0);
            drinkability_string.setSpan(new ForegroundColorSpan(MainApplication.getContext().getResources().getColor(R.color.vintage_chart_yellow)), DRINK.length() + 2, drinkability_string.length(), 0);
        }

        holder.vintage.setText(vintageChart.getVintage());
        holder.rating.setText(vintageChart.getRating());
        holder.drinkability.setText(drinkability_string);
        holder.note.setText(vintageChart.getNote());

        // Non-subscribers see the control dimmed to 30% opacity, but the click listener below is
        // set in both cases.
        holder.matchingWines.setAlpha(MainApplication.isSubscribed() ? 1f : 0.3f);
        holder.matchingWines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(vintageChart);

            }
        });

        // The tap listener captures this value from bind time, and every tap re-binds the card, so
        // the value stays current.
        final Boolean isExpanded = position == expandedPosition;
        holder.noteLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.layout.setCardElevation(isExpanded ? 2f : 1f);
        holder.expand.setImageResource(isExpanded ? R.drawable.ic_expand_less_grey600_36dp : R.drawable.ic_expand_more_grey600_36dp);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old expanded card is re-bound so it collapses, then the tapped card is
                // toggled. Example: card 2 is expanded and card 5 is tapped, so 2 is notified,
                // expandedPosition becomes 5 and 5 is notified. Tapping 5 again sets it back to
                // -1. getAdapterPosition is used because the bound position can be stale.
                notifyItemChanged(expandedPosition);
                expandedPosition = isExpanded ? -1 : holder.getAdapterPosition();
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return vintageCharts.size();
    }

    /**
     * The index is a position in the parsed list, which is the same as an adapter position.
     */
    public Object getItem(int index) {
        return vintageCharts.get(index);
    }

    /**
     * Looks up each widget of vintage_chart_cell once per inflated view, so binding needs no
     * further lookups.
     */
    public static class viewHolder extends RecyclerView.ViewHolder {
        public TextView vintage;
        public TextView rating;
        public TextView drinkability;
        public TextView note;

        LinearLayout noteLayout;
        public CardView layout;
        public LinearLayout matchingWines;
        ImageView expand;

        viewHolder(View v) {
            super(v);
            expand = v.findViewById(R.id.expand);
            matchingWines = v.findViewById(R.id.matching_wines);
            noteLayout = v.findViewById(R.id.note_layout);
            note = v.findViewById(R.id.note);
            vintage = v.findViewById(R.id.vintage);
            rating = v.findViewById(R.id.rating);
            drinkability = v.findViewById(R.id.drinkability);
            layout = v.findViewById(R.id.card_layout);
        }
    }

    /**
     * Receives the chart of the row whose matching-wines area was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(VintageChart vintageChart);
    }
}
