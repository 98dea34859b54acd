/*
 * Builds the profile screen as a swipe-to-refresh list. Its header holds cards for the user's
 * notes and photos, and below it is one row per saved wine list, with flows to create, rename,
 * edit and delete those lists. onStart calls refresh, which fetches the lists, stores them in the
 * shared UserListManager, refills the adapter and, for subscribed users, rebuilds the header cards
 * and list wiring through setupCards. Tapping a row or the notes card starts a search that reports
 * back to this fragment as the Receiver, and the fields wineList and gettingNotesList choose which
 * results screen is pushed. Successful create, rename and delete calls end in refresh so the rows
 * match the server.
 */
package com.pridatra.wineratings.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.settings.UserSettingsFragment;
import com.pridatra.wineratings.wine.Criteria;
import com.pridatra.wineratings.wine.ListDialogAdapter;
import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.UserNotes;
import com.pridatra.wineratings.wine.UserWineLists;
import com.pridatra.wineratings.wine.UserWineLists.UserWineList;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.results.WineResults;
import com.pridatra.wineratings.wine.results.WineResultsFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends ContentFragment implements Receiver<WineResults> {
    /**
     * Root view from onCreateView; the later lookups of swipe_refresh and no_internet go through
     * it, and it is passed when hiding the keyboard.
     */
    View ProfileView;
    ListView userWineListView;
    ListDialogAdapter listDialogAdapter;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Name field of the create-list dialog. It stays null until newListDialog runs, and until then
     * the create-list button does nothing.
     */
    EditText editText;
    /**
     * Create-list dialog, made in onCreateView so the button can always reference it. Its content
     * is set only by newListDialog, which setupCards calls.
     */
    Dialog newList;

    LinearLayout createList;
    LinearLayout settings;

    /**
     * Checked first when search results arrive, and cleared after every result or failure.
     */
    String savedSearch = null;
    /**
     * The list whose search is in flight. openWineList sets it so that onRequestSucceeded can
     * build the results screen for that list.
     */
    WineList wineList = null;
    /**
     * Backing rows for the adapter. It starts empty, and setupLists replaces it with whatever list
     * UserListManager holds, which may be null.
     */
    public List<UserWineList> wineLists = new ArrayList<>();

    /**
     * Once the notes card sets this, it stays true for any later result that matches neither
     * savedSearch nor wineList.
     */
    Boolean gettingNotesList = false;

    /**
     * Header of the list view, holding the notes and photo cards; setupCards empties and refills
     * it.
     */
    LinearLayout cards;


    public List<UserWineList> getWineLists() {
        return wineLists;
    }

    public void setWineLists(List<UserWineList> wineLists) {
        this.wineLists = wineLists;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProfileView = inflater.inflate(R.layout.fragment_profile, null);
        userWineListView = ProfileView.findViewById(R.id.lists_layout);
        createList = ProfileView.findViewById(R.id.create_list);
        settings = ProfileView.findViewById(R.id.settings);
        // The dialog exists from the start so the create-list click can safely reference it, but
        // it has no content until newListDialog runs.
        newList = new Dialog(getContext());

        cards = new LinearLayout(getContext());
        cards.setOrientation(LinearLayout.VERTICAL);
        cards.setPadding(0, 10,0, 0);

        // Because this is a header, it takes position 0 and adapter rows start at position 1.
        userWineListView.addHeaderView(cards);


        createList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editText is assigned only in newListDialog, so this guard keeps the button from
                // opening a dialog with no content before setupCards has run with a context.
                if(editText != null) {
                    newList.show();
                    // The cancel handler disables the field, so it is re-enabled each time the
                    // dialog opens.
                    editText.setActivated(true);
                    editText.setEnabled(true);
                    newList.setCanceledOnTouchOutside(false);

                }
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushFragment(new UserSettingsFragment());
            }
        });


        swipeRefresh = ProfileView.findViewById(R.id.swipe_refresh);

        swipeRefresh.setColorSchemeResources(R.color.theme_red);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // refresh also sets the spinner on, so the pull keeps showing it until the lists
                // call ends.
                setRefreshing(true);
                refresh();
            }
        });

        // The adapter starts with the empty wineLists and gets rows later through
        // setUserWineLists. Its click callback passes the row's overflow icon so the popup is
        // anchored there. It is attached to the ListView only in setupLists.
        listDialogAdapter = new ListDialogAdapter(wineLists, null, false, new ListDialogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserWineList wineList, ImageView menu) {
                setupPopupMenu(wineList, menu);
            }
        });

        return ProfileView;

    }

    /**
     * Builds the overflow menu for a saved list. A list named exactly "User Favorites" gets
     * favorites_menu and any other list gets list_menu. When the count is 0 the edit item is
     * removed, so an empty list cannot be opened for editing. Handled items return true, and
     * anything else returns false.
     */
    void setupPopupMenu(UserWineList wineList, ImageView menu) {
        PopupMenu popupMenu = new PopupMenu (getActivity(), menu);

        if(wineList.getName().equals("User Favorites")) {
            popupMenu.inflate(R.menu.favorites_menu);

        }
        else {
            popupMenu.inflate(R.menu.list_menu);
        }

        if(wineList.getCount()==0) {
            popupMenu.getMenu().removeItem(R.id.edit);
        }

        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.rename:
                        renameList(wineList);
                        return true;

                    case R.id.edit:
                        editList(wineList);
                        return true;

                    case R.id.delete:
                        deleteList(wineList);
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Overflow menu for the notes card. It reuses favorites_menu but handles only the edit item,
     * which opens the notes results through editList().
     */
    void setupPopupMenu(UserNotes notes, ImageView menu) {
        PopupMenu popupMenu = new PopupMenu (getActivity(), menu);
        popupMenu.inflate(R.menu.favorites_menu);

        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.id.edit:
                        editList();
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Builds a new dialog on every call, prefilled with the current name. Save is armed only when
     * the text is non-empty and differs from the current name, so renaming "Reds" to "Reds" leaves
     * it dimmed. On save the field is locked and updateList sends the change and closes the
     * dialog.
     */
    void renameList(UserWineList wineList) {
        Dialog dialog = new Dialog(getContext());
        View newList_dialog = LayoutInflater.from(getContext()).inflate(R.layout.new_list_dialog, null);
        newList_dialog.findViewById(R.id.adding).setVisibility(View.GONE);
        ((TextView) newList_dialog.findViewById(R.id.title)).setText("Update List");
        Button save = newList_dialog.findViewById(R.id.save);
        // The activated state is the flag the save click handler reads; alpha only mirrors it
        // visually.
        save.setActivated(false);

        newList_dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        EditText editText = newList_dialog.findViewById(R.id.edit_text);
        // The name is set before the watcher is attached, so the watcher does not run for the
        // prefill and save stays disarmed.
        editText.setText(wineList.getName());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0 && !editable.toString().equals(wineList.getName())) {
                    save.setAlpha(1);
                    save.setActivated(true);
                } else {
                    save.setAlpha(0.4f);
                    save.setActivated(false);
                }

            }
        });

        final ProgressBar progressBar = newList_dialog.findViewById(R.id.new_list_progress);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (save.isActivated()) {
                    // The field is locked while the request runs so the name cannot change
                    // mid-update.
                    editText.setActivated(false);
                    editText.setEnabled(false);
                    updateList(wineList, editText.getText().toString(), progressBar, dialog, editText);
                }

            }
        });


        dialog.setContentView(newList_dialog);
        dialog.show();

    }

    /**
     * Fetches the full list by name, then openEditResults searches it and pushes an editable
     * results screen. Inside the callback, wineList is the fetched WineList, not the row argument.
     * A failed fetch leaves the screen unchanged.
     */
    void editList(UserWineList wineList) {

        WineAPI.getInstance().getWineList(new Receiver<WineList>() {
            @Override
            public void onRequestSucceeded(WineList wineList) {
                openEditResults(wineList);
            }

            @Override
            public void onRequestFailed(int responseCode) {

            }
        }, wineList.getName());
    }

    /**
     * Notes variant of edit: fetches page 1 of the list with notes and pushes its results with all
     * three flags set to true.
     */
    void editList() {

        WineAPI.getInstance().getListWithNotes(new Receiver<WineResults>() {
            @Override
            public void onRequestSucceeded(WineResults wineResults) {
                pushFragment(WineResultsFragment.newInstance(wineResults, true, true, true));
            }

            @Override
            public void onRequestFailed(int responseCode) {

            }
        }, true, true, null, 1);

    }

    /**
     * Sets the activity title to the list name first. It then searches the list with default
     * Criteria and Sort from page 1 and pushes the results through its own callback, so this path
     * never touches the fragment's wineList or savedSearch fields.
     */
    private void openEditResults(WineList wineList) {
        getMainActivity().setTitle(wineList.getName());
        WineAPI.getInstance().wineSearch(new Receiver<WineResults>() {

            @Override
            public void onRequestSucceeded(WineResults results) {
                pushFragment(WineResultsFragment.newInstance(results, wineList, true ,true));
            }

            @Override
            public void onRequestFailed(int responseCode) {

            }
        }, wineList, new Criteria(), new Sort(), 1);
    }


    /**
     * Asks for confirmation first; only the positive button sends the delete request.
     */
    void deleteList(UserWineList wineList) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The rows are refreshed only when the server confirms the delete. Toasts
                        // use the application context because the fragment may be detached by then.
                        WineAPI.getInstance().deleteWineList(wineList, new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    Toast.makeText(MainApplication.getContext(), "List Deleted", Toast.LENGTH_SHORT).show();
                                    refresh();
                                } else {
                                    Toast.makeText(MainApplication.getContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Toast.makeText(MainApplication.getContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }


                    })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                }).create();
        alertDialog.setTitle("Are you sure that you want to delete this list?");
        alertDialog.show();
    }

    /**
     * The header cards, and the adapter wiring done in setupLists, run only for subscribed users.
     */
    private void update() {
        if (MainApplication.isSubscribed()) {
            setupCards();
        }
    }

    /**
     * Adds the notes card at once, then hides it if the notes call fails or reports zero wines.
     * With a positive count it shows the count, so 12 becomes "12 wines", and enables the overflow
     * menu. The getActivity check stops inflation once the fragment is detached.
     */
    private void notesCard() {
        if(getActivity() == null) {
            return;
        }
        View view =  LayoutInflater.from(getContext()).inflate(R.layout.user_list_card, cards, false);
        ((TextView) view.findViewById(R.id.name)).setText("My Notes and Ratings");
        ImageView menu = view.findViewById(R.id.menu);
        cards.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the pending search as the notes list so onRequestSucceeded sends the
                // results to the notes screen.
                gettingNotesList = true;
                WineAPI.getInstance().getListWithNotes(ProfileFragment.this, true, true, null, 1);
            }
        });

        WineAPI.getInstance().getNotes(new Receiver<UserNotes>() {
            @Override
            public void onRequestSucceeded(UserNotes notes) {
                if(notes.getCount() > 0) {
                    ((TextView) view.findViewById(R.id.wines_number)).setText(notes.getCount() + " wines");
                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setupPopupMenu(notes, menu);
                        }
                    });
                }
                else {
                    view.setVisibility(View.GONE);
                }

            }

            @Override
            public void onRequestFailed(int responseCode) {
                view.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Builds the photos card. The title uses the server count, and the first two thumbnails fill
     * fixed slots. Slots 3 to 6 are inflated only when more than five images came back, so five
     * images show two thumbnails and six show six. With no images the card is still added, but
     * hidden. The images list is read before the getActivity check.
     */
    private void imagesCard( UserImages userImages) {
        List<UserImages.Images> images = userImages.getImages();

        if(getActivity() == null) {
            return;
        }

        View userImagesCard = LayoutInflater.from(getContext()).inflate(R.layout.user_images_card, cards, false);
        ((TextView) userImagesCard.findViewById(R.id.name)).setText( "My Photos (" + userImages.getCount() + ")");

        ImageView image1 = userImagesCard.findViewById(R.id.image1);
        ImageView image2 = userImagesCard.findViewById(R.id.image2);

        if(images.size() > 0) {
            Picasso.get().load(images.get(0).getThumbnailUrl()).into(image1);
            if(images.size() > 1) {
                Picasso.get().load(images.get(1).getThumbnailUrl()).into(image2);
            }

            if(images.size() > 5) {
                LinearLayout imagesLayout = userImagesCard.findViewById(R.id.images);
                for(int i = 2; i < 6; i++) {
                    View imageLayout = LayoutInflater.from(getContext()).inflate(R.layout.user_image, imagesLayout, false);
                    ImageView imageView = imageLayout.findViewById(R.id.image);
                    // Each extra thumbnail is forced to full width and 50 dp high to match the
                    // grid row.
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ImagesGridAdapter.dpToPx(50)));
                    Picasso.get().load(images.get(i).getThumbnailUrl()).into(imageView);
                    imagesLayout.addView(imageLayout);
                }
            }
        }
        else {
            userImagesCard.setVisibility(View.GONE);
        }

        // setupCards adds the notes card synchronously, so this card, which arrives later with the
        // images response, lands below it.
        cards.addView(userImagesCard);

        userImagesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushFragment(ImagesFragment.newInstance(userImages));
            }
        });
    }

    /**
     * Rebuilds the header. If the shared manager has never loaded (count still -1), it starts a
     * load without waiting for it. When called through refresh, setupLists then reads the lists
     * that refresh stored in the manager just before.
     */
    public void setupCards() {

        if(UserListManager.getInstance().getCount() == -1) {
            UserListManager.getInstance().loadLists();
        }

        // Clearing first keeps repeated refreshes from stacking duplicate cards.
        cards.removeAllViews();
        notesCard();

        // newListDialog inflates with getContext, so it is skipped while detached, and the
        // create-list button stays inert until it runs.
        if (getContext() != null) {
            newListDialog();
        }

        getImages();

        setupLists();
    }

    private void getImages() {
        WineAPI.getInstance().getUserImages(new Receiver<UserImages>() {
            @Override
            public void onRequestSucceeded(UserImages userImages) {
                imagesCard(userImages);
            }

            @Override
            public void onRequestFailed(int responseCode) {

            }
        });
    }

    /**
     * Takes the lists from the shared manager and attaches the adapter. If the manager holds none,
     * it returns before the adapter is set, and wineLists is left null.
     */
    public void setupLists() {

        wineLists = UserListManager.getInstance().getWineLists();

        if(UserListManager.getInstance().getWineLists() == null)
            return;

        wineLists = UserListManager.getInstance().getWineLists();

        for(UserWineList wineList: wineLists)
            Log.e("list", wineList.getName());

        listDialogAdapter.setUserWineLists(wineLists);

        // Setting the adapter after the header was added in onCreateView keeps the header at
        // position 0.
        userWineListView.setAdapter(listDialogAdapter);

        listDialogAdapter.notifyDataSetChanged();

        // Rows are offset by the header, hence index-1, and a tap on the header does nothing. An
        // empty list shows a message instead of being fetched.
        userWineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // position 0 is the cards header
                if (index == 0) return;
                if( listDialogAdapter.getList(index-1).getCount()== 0) {
                    new AlertDialog.Builder(getContext()) .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                            .setMessage("List is empty")
                            .create().show();
                }
                else {
                    // Fetches the tapped list by name; openWineList then runs the search whose
                    // results come back to this fragment.
                    WineAPI.getInstance().getWineList(new Receiver<WineList>() {
                        @Override
                        public void onRequestSucceeded(WineList wineList) {
                            openWineList(wineList);
                        }

                        @Override
                        public void onRequestFailed(int responseCode) {

                        }
                    }, listDialogAdapter.getList(index-1).getName());
                }
            }
        });
    }

    /**
     * Fills the shared newList dialog and stores its text field in editText, which the create-list
     * button and cancel both use. setupCards calls it on every run, so each refresh replaces the
     * dialog content and the field. Save is armed whenever the text is non-empty.
     */
    private void newListDialog() {
        View newList_dialog = LayoutInflater.from(getContext()).inflate(R.layout.new_list_dialog, null);
        newList_dialog.findViewById(R.id.adding).setVisibility(View.GONE);
        Button save = newList_dialog.findViewById(R.id.save);
        save.setActivated(false);

        editText = newList_dialog.findViewById(R.id.edit_text);

        newList_dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and disables the field; the create-list click
                // re-enables it before showing.
                newList.dismiss();
                editText.setActivated(false);
                editText.setEnabled(false);
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    save.setAlpha(1);
                    save.setActivated(true);
                } else {
                    save.setAlpha(0.4f);
                    save.setActivated(false);
                }

            }
        });

        final ProgressBar progressBar = newList_dialog.findViewById(R.id.new_list_progress);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (save.isActivated()) {
                    createNewList(editText.getText().toString(), progressBar, editText);
                }

            }
        });
        newList.setContentView(newList_dialog);
    }

    /**
     * Shows the progress bar while the create call runs. Success and failure both hide it, close
     * the dialog and hide the keyboard, but only success refreshes the lists.
     */
    private void createNewList(String name, ProgressBar pb, View view) {
        pb.setVisibility(View.VISIBLE);
        WineAPI.getInstance().createWineList(new Receiver<WineList>() {
            @Override
            public void onRequestSucceeded(WineList wineList) {
                pb.setVisibility(View.GONE);
                newList.dismiss();

                MainApplication.hideKeyboard(ProfileView);

                Toast.makeText(MainApplication.getContext(), "List created", Toast.LENGTH_SHORT).show();

                refresh();
            }

            @Override
            public void onRequestFailed(int responseCode) {
                pb.setVisibility(View.GONE);
                newList.dismiss();

                MainApplication.hideKeyboard(ProfileView);

                Toast.makeText(MainApplication.getContext(), "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
            }
        }, name);
    }

    /**
     * Same pattern as createNewList, but sends the new name together with the existing list. On
     * success the keyboard is hidden through the dialog's field, and on failure through the root
     * view.
     */
    private void updateList(UserWineList wineList, String name, ProgressBar pb, Dialog dialog, EditText editText) {
        pb.setVisibility(View.VISIBLE);

        WineAPI.getInstance().updateWineList(new Receiver<WineList>() {
            @Override
            public void onRequestSucceeded(WineList wineList) {
                pb.setVisibility(View.GONE);
                dialog.dismiss();

                MainApplication.hideKeyboard(editText);

                Toast.makeText(MainApplication.getContext(), "List Updated", Toast.LENGTH_SHORT).show();
                refresh();
            }

            @Override
            public void onRequestFailed(int responseCode) {
                pb.setVisibility(View.GONE);
                dialog.dismiss();

                MainApplication.hideKeyboard(ProfileView);

                Toast.makeText(MainApplication.getContext(), "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
            }
        }, name, wineList);
    }

    /**
     * Routing priority is savedSearch, then wineList, then the notes flag. savedSearch and
     * wineList are cleared afterwards, or when the search fails, so a later result is not sent to
     * a stale list.
     * gettingNotesList is not reset here.
     */
    @Override
    public void onRequestSucceeded(WineResults results) {

        if(savedSearch != null) {
            pushFragment(WineResultsFragment.newInstance(results, savedSearch, true));
        }
        else if(wineList != null) {
            pushFragment(WineResultsFragment.newInstance(results, wineList, true));
        }
        else if(gettingNotesList) {
            pushFragment(WineResultsFragment.newInstance(results, true, true));
        }
        savedSearch = null;
        wineList = null;
    }

    @Override
    public void onRequestFailed(int responseCode) {
        savedSearch = null;
        wineList = null;
    }

    /**
     * Records the list before searching, because the results return through this fragment's
     * onRequestSucceeded, which needs it to build the screen. The search uses default Criteria and
     * Sort from page 1.
     */
    void openWineList(WineList wineList) {

         this.wineList = wineList;

        getMainActivity().setTitle(wineList.getName());

        WineAPI.getInstance().wineSearch(this, wineList, new Criteria(), new Sort(), 1);
    }

    /**
     * Reloads the user's lists and hands them out. The manager gets them first so that update and
     * setupLists read the new set, then the adapter is reset to its first page and redrawn. The
     * spinner stops on success or failure. Unlike UserListManager.loadLists, this leaves the
     * manager's count, page and hasNextPage as they were.
     */
    void refresh() {
        swipeRefresh.setRefreshing(true);
        WineAPI.getInstance().getWineLists(new Receiver<UserWineLists>() {
            @Override
            public void onRequestSucceeded(UserWineLists wineLists) {
                // Must run before update, since setupLists reads the lists from the manager rather
                // than from this response.
                UserListManager.getInstance().setWineLists(wineLists.getWineLists());
                listDialogAdapter.setUserWineLists(wineLists.getWineLists());
                listDialogAdapter.resetPage();
                listDialogAdapter.notifyDataSetChanged();
                update();
                swipeRefresh.setRefreshing(false);

            }

            @Override
            public void onRequestFailed(int responseCode) {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, the no-internet panel is shown. Retry refreshes and reruns onResume, which
        // hides the panel once a connection is back or keeps it shown otherwise.
        if (!MainApplication.Device.hasInternet()) {
            Toast.makeText(getContext(), "No Internet Connection. We’re sorry, this feature requires an active Internet connection. Please double-check your network and try again.", Toast.LENGTH_SHORT).show();
            View no_internet = ProfileView.findViewById(R.id.no_internet);
            no_internet.setVisibility(View.VISIBLE);
            no_internet.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swipeRefresh.setRefreshing(true);
                    refresh();
                    onResume();
                }
            });
            // No request is made while offline, so the spinner is stopped here.
            swipeRefresh.setRefreshing(false);
        } else {
            ProfileView.findViewById(R.id.no_internet).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen view is logged only when this page is the visible one.
        if (this.pageIsVisible()) Analytics.screenView("Profile");
        getMainActivity().supportInvalidateOptionsMenu();
        // Every start reloads the lists, so coming back to the screen shows current data.
        refresh();
    }


    /**
     * With entries on the back stack, switches the pager to the tab saved under last_tab, or tab 0
     * if none is saved. It returns false in both cases.
     */
    @Override
    public boolean onBackPressed() {

        if (getMainActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int position = MainApplication.getSharedPreferences().getInt("last_tab", 0);

            getMainActivity().getViewPager().setCurrentItem(position);
        }
        return false;

    }

    public void setRefreshing(boolean refreshing) {
        if(refreshing)
            swipeRefresh.setRefreshing(true);
        else {
            swipeRefresh.setRefreshing(false);
        }
    }
}
