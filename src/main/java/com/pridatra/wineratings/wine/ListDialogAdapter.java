/*
 * Shows a paged collection of user wine lists as rows, in one of two modes. Dialog mode shows a
 * checkbox per list that adds or removes one wine. List mode shows a menu button that reports the
 * tapped list to an OnItemClickListener. getView also drives paging: near the end of the loaded
 * rows it requests the next page with this adapter as Receiver, and onRequestSucceeded either
 * appends that page or replaces the whole collection. page, hasNextPage and loadingNextPage are
 * shared between getView and those callbacks, and resetPage restores the first-page values.
 */
package com.pridatra.wineratings.wine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.profile.UserListManager;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;

import java.util.ArrayList;
import java.util.List;

public class ListDialogAdapter extends BaseAdapter implements Receiver<UserWineLists> {
    /**
     * Held by reference, not copied. removeList and appended pages change the caller's list too,
     * until a first-page response swaps in a new list.
     */
    public List<UserWineLists.UserWineList> userWineLists = new ArrayList<>();
    private int page = 1;
    /**
     * Set from totalPages after each appended page. It gates paging together with
     * UserListManager's own flag.
     */
    private Boolean hasNextPage = true;
    /**
     * Guards against duplicate requests while one page is in flight, because getView runs for
     * several rows near the end.
     */
    private boolean loadingNextPage = false;
    private Wine wine;
    private Boolean inDialog = false;
    private OnItemClickListener onItemClickListener;

    Context context;

    /**
     * Leaves onItemClickListener null. List mode calls it from the menu button, so that mode needs
     * the four-argument constructor.
     */
    public ListDialogAdapter(List<UserWineLists.UserWineList> userWineLists, Wine wine, Boolean inDialog) {
        this.userWineLists = userWineLists;
        this.wine = wine;
        this.inDialog = inDialog;
    }

    public ListDialogAdapter(List<UserWineLists.UserWineList> userWineLists, Wine wine, Boolean inDialog, OnItemClickListener onItemClickListener) {
        this.userWineLists = userWineLists;
        this.wine = wine;
        this.inDialog = inDialog;
        this.onItemClickListener = onItemClickListener;
    }

    public void setUserWineLists(List<UserWineLists.UserWineList> userWineLists) {
        this.userWineLists = userWineLists;
    }

    public List<UserWineLists.UserWineList> getUserWineLists() {
        return userWineLists;
    }

    @Override
    public int getCount() {
        // Returns -1 when no list is set.
        return userWineLists != null ? userWineLists.size() : -1;
    }

    @Override
    public Object getItem(int i) {
        return userWineLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    public UserWineLists.UserWineList getList(int i) {
        return userWineLists.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Request the next page when nearing the end of the loaded lists
        if (i > userWineLists.size() - 5) {
            // Paging continues only while both the shared manager and this adapter report more
            // pages. With 20 lists loaded, rendering rows 16 to 19 requests page 2 once; the flag
            // is cleared when the response or failure arrives.
            if (UserListManager.getInstance().hasNextPage) {
                if(this.hasNextPage && !loadingNextPage) {
                    loadingNextPage = true;
                    WineAPI.getInstance().getWineLists(this, page + 1);
                }
            }
        }

        final UserWineLists.UserWineList userWineList = userWineLists.get(i);
        // A new holder on every bind: subviews are looked up again even when the row view is
        // recycled.
        final ViewHolder holder = new ViewHolder();

        if(view == null) {
            if(inDialog) {
                view = MainApplication.getLayoutInflater().inflate(R.layout.dialog_list_card, viewGroup, false);
            } else {
                view = MainApplication.getLayoutInflater().inflate(R.layout.user_list_card, viewGroup, false);
            }
        }
        holder.name = view.findViewById(R.id.name);
        holder.number = view.findViewById(R.id.wines_number);
        holder.added = view.findViewById(R.id.check_box);
        holder.pb = view.findViewById(R.id.pb);

        // The stored favorites list is shown under a friendlier name.
        if (userWineList.getName().equals("User Favorites")) {
            holder.name.setText("My Favorites");
        }else{
            holder.name.setText(userWineList.getName());
        }

        holder.number.setText(userWineList.getCount() + " wines");

        if (!inDialog) {

            // List mode only: the menu button passes the bound list and the button as the popup
            // anchor.
            holder.menu = view.findViewById(R.id.menu);
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(userWineList, holder.menu);
                }
            });
        }


        if (inDialog) {
            // The checkbox state is fetched asynchronously each time the row is bound; an answer
            // that arrives after the row was bound to another list is dropped.
            holder.added.setTag(userWineList);
            WineAPI.getInstance().isWineInWineList(new Receiver<Boolean>() {
                @Override
                public void onRequestSucceeded(Boolean added) {
                    if (holder.added.getTag() == userWineList) {
                        holder.added.setChecked(added);
                    }
                }

                @Override
                public void onRequestFailed(int errorCode) {

                }
            }, wine, userWineList.getName());

            holder.added.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when this runs, so unchecked means the user
                    // is removing the wine. The spinner stays visible until either callback hides
                    // it.
                    holder.pb.setVisibility(View.VISIBLE);
                    if (!holder.added.isChecked()) {
                        WineAPI.getInstance().removeWineFromWineList(new Receiver<Boolean>() {
                            @Override
                            public void onRequestSucceeded(Boolean object) {
                                holder.pb.setVisibility(View.GONE);
                                Toast.makeText(MainApplication.getContext(), "removed from " + userWineList.getName(), Toast.LENGTH_SHORT).show();
                                // The count is adjusted locally rather than re-fetched.
                                // notifyDataSetChanged rebinds the rows, which also re-queries
                                // membership.
                                userWineList.setCount(userWineList.getCount() - 1);
                                notifyDataSetChanged();
                                Analytics.removeFromList(wine  );
                            }

                            @Override
                            public void onRequestFailed(int errorCode) {
                                Toast.makeText(MainApplication.getContext(), "An error occurred, please try again later", Toast.LENGTH_SHORT).show();
                                holder.pb.setVisibility(View.GONE);
                            }
                        }, wine, userWineList.getName());
                    } else {
                        WineAPI.getInstance().addWineToWineList(new Receiver<Boolean>() {
                            @Override
                            public void onRequestSucceeded(Boolean object) {
                                Toast.makeText(MainApplication.getContext(), "added to " + userWineList.getName(), Toast.LENGTH_SHORT).show();
                                holder.pb.setVisibility(View.GONE);
                                userWineList.setCount(userWineList.getCount() + 1);
                                notifyDataSetChanged();
                                Analytics.addToList(wine);
                            }

                            @Override
                            public void onRequestFailed(int errorCode) {
                                Toast.makeText(MainApplication.getContext(), "An error occurred, please try again later", Toast.LENGTH_SHORT).show();
                                holder.pb.setVisibility(View.GONE);
                            }
                        }, wine, userWineList.getName());
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onRequestSucceeded(UserWineLists lists) {
        loadingNextPage = false;
        // A response is applied only if its total count exceeds the lists already loaded. A page
        // above 1 is appended, and hasNextPage is recomputed: with totalPages 3, page 2 leaves it
        // true and page 3 sets it false. Page 1 replaces the collection.
        if (lists.getSummary().count > userWineLists.size()) {
            if (lists.getSummary().getPage() > 1) {
                page = lists.getSummary().page;
                userWineLists.addAll(lists.getWineLists());
                hasNextPage = lists.getSummary().getTotalPages() > page;
                notifyDataSetChanged();
            } else {
                page = 1;
                userWineLists = lists.getWineLists();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestFailed(int errorCode) {
        // Only the in-flight flag is cleared, so the next bind near the end retries the same page.
        loadingNextPage = false;
    }

    public void removeList(UserWineLists.UserWineList item) {
        userWineLists.remove(item);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener{
        void onItemClick(UserWineLists.UserWineList item, ImageView anchor);
    }

    /**
     * Restores paging to the first page without clearing the loaded lists.
     */
    public void resetPage() {
        page = 1;
        hasNextPage = true;
    }

    /**
     * Row subviews for one bind. menu is set only in list mode.
     */
    public static class ViewHolder {
        protected TextView name;
        protected TextView number;
        protected CheckBox added;
        protected ProgressBar pb;
        protected ImageView menu;

    }
}
