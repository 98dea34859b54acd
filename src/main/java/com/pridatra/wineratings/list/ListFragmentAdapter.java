/*
 * Feeds ListFragmentGroup and ListFragmentChild data to an expandable list, reusing row views
 * through holder objects stored in each view's tag. Group rows show text, an optional description,
 * and an arrow or chevron chosen by action. Child rows show text and a lock, video or chevron
 * icon, and on a landscape tablet they are highlighted when they are the selected child. setList
 * and setSelectedChild change state and redraw the list.
 */
package com.pridatra.wineratings.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;

import java.util.List;

public class ListFragmentAdapter extends BaseExpandableListAdapter {

    private List<ListFragmentGroup> list;
    private ListFragmentChild selectedChild;

    public ListFragmentAdapter(List<ListFragmentGroup> list) {
        this.list = list;
    }

    public void setList(List<ListFragmentGroup> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes every group has a non-null children list.
        return list.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getChildren().get(childPosition);
    }

    /**
     * All ids are 0 and hasStableIds returns false, so the list cannot tell rows apart by id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A new row is inflated only when no recycled view is given; otherwise the holder saved in
        // its tag gives the subviews without another lookup.
        if (convertView == null) {
            convertView = MainApplication.getLayoutInflater().inflate(R.layout.fragment_list_group, null);
            holder = new GroupViewHolder();
            holder.item_text = convertView.findViewById(R.id.item_text);
            holder.description = convertView.findViewById(R.id.description);
            holder.item_action = convertView.findViewById(R.id.item_action);
            holder.item_image = convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        ListFragmentGroup item = (ListFragmentGroup) getGroup(groupPosition);
        holder.item_text.setText(item.getText());

        // A null description hides the line with GONE so it takes no space; a recycled row gets it
        // back as VISIBLE when needed.
        if (item.getDescription() == null) { holder.description.setVisibility(View.GONE); }
        else { holder.description.setVisibility(View.VISIBLE); holder.description.setText(item.getDescription()); }

        switch (item.getAction()) {
            // EXPAND shows the less arrow when the group is open and the more arrow when it is
            // closed; NEXT shows a chevron.
            case EXPAND: holder.item_action.setImageResource(isExpanded ? R.drawable.ic_expand_less_grey600_36dp : R.drawable.ic_expand_more_grey600_36dp); break;
            case NEXT: holder.item_action.setImageResource(R.drawable.ic_chevron_right_grey600_36dp); break;
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = MainApplication.getLayoutInflater().inflate(R.layout.fragment_list_child, null);
            holder = new ChildViewHolder();
            holder.item_text = convertView.findViewById(R.id.item_text);
            holder.item_action = convertView.findViewById(R.id.item_action);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        ListFragmentChild item = (ListFragmentChild) getChild(groupPosition, childPosition);
        holder.item_text.setText(item.getText());

        // The selection highlight applies only on a tablet in landscape. equals here is identity,
        // since ListFragmentChild does not override it.
        if (MainApplication.Device.isTablet() && MainApplication.Device.isLandscape()) {
            if (selectedChild != null && item.equals(selectedChild)) {
                convertView.setBackgroundResource(R.drawable.list_item_selected);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_unselected);
            }
        }

        // A locked child shows a red lock whatever its action.
        if (item.isLocked()) {
            holder.item_action.setImageResource(R.drawable.ic_lock_grey600_24dp);
            holder.item_action.setColorFilter(MainApplication.getContext().getResources().getColor(R.color.theme_red));

        } else {
            switch (item.getAction()) {
                case VIDEO:
                    holder.item_action.setImageResource(R.drawable.ic_videocam_black_24dp);
                    holder.item_action.setColorFilter(MainApplication.getContext().getResources().getColor(R.color.theme_red));
                    break;
                case NEXT:
                default:
                    holder.item_action.setImageResource(R.drawable.ic_chevron_right_grey600_36dp);
                    // The tint is cleared because a recycled view may still carry the red filter
                    // from a locked or video row.
                    holder.item_action.clearColorFilter();
                    break;
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public ListFragmentChild getSelectedChild() { return selectedChild; }
    /**
     * Redraws the list so the old and new selected rows swap backgrounds.
     */
    public void setSelectedChild(ListFragmentChild child) {
        this.selectedChild = child;
        notifyDataSetChanged();
    }

    class GroupViewHolder {
        TextView item_text;
        TextView description;
        ImageView item_action;
        ImageView item_image;
    }

    class ChildViewHolder {
        TextView item_text;
        ImageView item_action;
    }

}
