/*
 * Base fragment for expandable lists. Subclasses supply the groups, the click handling, and
 * optionally a header view and layout, and this class wires them into the list view with a footer.
 * The adapter is made only once per fragment instance, so a rebuilt view shows the same groups and
 * their lock state.
 */
package com.pridatra.wineratings.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;

import java.util.List;

public abstract class ListFragment extends ContentFragment {

    ExpandableListView listView;
    ListFragmentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), null);
        // Kept across view recreation, so onCreateList runs only for the first view.
        if (adapter == null) { adapter = new ListFragmentAdapter(onCreateList()); }

        listView = v.findViewById(R.id.list);

        View header = getHeaderView();
        // Header and footer are added before setAdapter, which older platform versions require.
        if (header != null) {
            listView.setHeaderDividersEnabled(true);
            listView.addHeaderView(header);
        }

        listView.addFooterView(inflater.inflate(R.layout.fragment_list_footer, null));

        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true from the subclass consumes the click, so the list does not expand
                // or collapse the group itself.
                return ListFragment.this.onGroupClick(parent, v, groupPosition, id);
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return ListFragment.this.onChildClick(parent, v, groupPosition, childPosition, id);
            }
        });

        return v;
    }

    protected int getLayoutId() { return R.layout.fragment_list; }
    protected abstract List<ListFragmentGroup> onCreateList();

    protected abstract boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id);
    protected abstract boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id);

    protected View getHeaderView() { return null; }

    protected ListFragmentAdapter getAdapter() { return adapter; }
    public ExpandableListView getListView() {
        return listView;
    }
    /**
     * Needs onCreateView to have run, since the adapter is created there. Only lockable children
     * change, because ListFragmentChild.setLocked ignores the others; the final notify redraws the
     * lock icons.
     */
    public void setLockedAll(boolean isLocked) {
        for (int g=0; g<adapter.getGroupCount(); g++) {
            for (int c=0; c<adapter.getChildrenCount(g); c++) {
                ListFragmentChild child = (ListFragmentChild) adapter.getChild(g, c);
                if (child != null) { child.setLocked(isLocked); }
            }
        }
        adapter.notifyDataSetChanged();

    }
    /**
     * Needs onCreateView to have set listView.
     */
    protected void expandGroup(int groupPosition) {
        listView.expandGroup(groupPosition);
    }
}
