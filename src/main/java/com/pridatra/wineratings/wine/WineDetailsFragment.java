/*
 * Shows the details of one wine and, for subscribers, lets the user add it to their own lists and
 * keep a personal tasting note with an optional photo. onActivityCreated reads the wine from the
 * arguments and starts the requests: label image, full details when needed, and the user's notes.
 * Each result arrives in a Receiver callback, and this fragment's own onRequestSucceeded
 * re-renders through updateView. The list dialog and note dialog are created empty in
 * onCreateView; setupListDialog and setupNoteDialog fill them each time lists or notes load.
 * Fields such as imageUri, imageBitmap, photoId and noteId carry the note state from picker
 * results and permission callbacks to the save button and the image upload.
 */
package com.pridatra.wineratings.wine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.profile.UserListManager;
import com.pridatra.wineratings.service.ProgressRequestBody;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.view.ShareMenu;
import com.pridatra.wineratings.wine.picks.recently_viewed.RecentlyViewedManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements Receiver<Wine> so the fragment itself can be passed as the callback for wineDetails
 * requests.
 */
public class WineDetailsFragment extends ContentFragment implements Receiver<Wine> {
    /**
     * Argument key for the WineList passed by the two-argument newInstance. onActivityCreated
     * reads it to decide which form of the details request to send.
     */
    private final static String TOP_100 = "top_100";
    private static final String TAG = "WineDetailsFragment";

    private View wineView;
    private CardView addToList;
    private CardView myNotes;
    private TextView tastingNoteHolder;
    /**
     * Starts as the wine from the arguments and is replaced by the full details response in
     * onRequestSucceeded.
     */
    private Wine  wine;
    /**
     * Lists that already hold this wine, set by getListsForWine callbacks.
     */
    private List<UserWineLists.UserWineList> addedToLists;
    /**
     * Every list the user owns. It comes from UserListManager's cache or a getWineLists request
     * and feeds the ListDialogAdapter of the lists dialog.
     */
    private List<UserWineLists.UserWineList> allWineLists;
    private ListDialogAdapter listDialogAdapter;
    /**
     * The three dialogs are created once per view in onCreateView; their content views are set
     * later, when the network data they show has arrived.
     */
    private Dialog listsDialog;
    private Dialog newListDialog;
    private Dialog noteDialog;
    private TextView addToListText;
    private ListView listsLayout;
    private LinearLayout noteLinearLayout;
    private LinearLayout addLayout;
    private LinearLayout editLayout;
    private ProgressBar pb;
    /**
     * Shown while a details request is outstanding and hidden by both details callbacks.
     */
    ProgressBar wineDetailsPb;
    /**
     * Stays null until setupNoteDialog has run, and the My Notes tap checks for that.
     */
    EditText noteInput;
    private CardView imageCard;
    private ImageView wineryImage;
    /**
     * Id of the existing personal note; updateNote uses it when the note is saved.
     */
    private int noteId = 0;
    private TextView edit;
    private TextView remove;
    private ImageView noteImage;
    ProgressBar imageProgress;
    /**
     * Id of the first stored user image for this wine, 0 when none has been found. createNote
     * removes that image when the dialog no longer shows it.
     */
    private int photoId = 0;
    /**
     * Request codes that tell a gallery result from a camera result in onActivityResult.
     */
    private static final int SELECT_PICTURE_FOR_NOTE = 100;
    private static final int PICK_IMAGE_CAMERA_FOR_NOTE = 101;
    /**
     * Latest notes response; setupNoteDialog rebuilds the note dialog from it.
     */
    UserNotes userNotesList = null;

    /**
     * Image picked or captured but not yet uploaded; a non-null value makes createNote start
     * uploadImage.
     */
    Uri imageUri = null;
    /**
     * Alternative image source; uploadImage uses it ahead of imageUri when both are set.
     */
    Bitmap imageBitmap = null;
    /**
     * Set by createImageFile before the camera opens and read when the camera result returns.
     */
    String mCurrentPhotoPath = "";


    /**
     * Stores the wine as a Serializable under "wine", the key onActivityCreated reads back.
     */
    public static WineDetailsFragment newInstance(Wine wine){
        WineDetailsFragment f = new WineDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("wine", wine);
        f.setArguments(args);
        return f;
    }
    /**
     * Also stores the list under TOP_100, which lets a non-subscriber's details request carry the
     * list name.
     */
    public static WineDetailsFragment newInstance(Wine wine, WineList wineList){
        WineDetailsFragment f = new WineDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("wine", wine);
        args.putSerializable(TOP_100,wineList);
        f.setArguments(args);
        return f;
    }

    public Wine getWine() {
        return wine;
    }

    public void setWine(Wine wine) {
        this.wine = wine;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the returned view is attached by the fragment framework,
        // not here.
        wineView = inflater.inflate(R.layout.fragment_wine_details, null);
        wineDetailsPb = wineView.findViewById(R.id.pb);
        // Forces the options menu to be rebuilt so onCreateOptionsMenu adds the share item for
        // this screen.
        getMainActivity().supportInvalidateOptionsMenu();

        addToListText = wineView.findViewById(R.id.add_to_list_text);
        addToList = wineView.findViewById(R.id.add_to_list);
        myNotes = wineView.findViewById(R.id.my_notes);
        // The list and note cards are subscriber features; non-subscribers never see them, so
        // their dialogs can't be opened.
        if(!MainApplication.isSubscribed()){
            addToList.setVisibility(View.GONE);
            myNotes.setVisibility(View.GONE);
        }
        // Dialogs need a context, so they are built here; their content is added once the list and
        // note requests return.
        listsDialog = new Dialog(getContext());
        newListDialog = new Dialog(getContext());
        noteDialog = new Dialog(getContext());
        // Tapping outside doesn't close the note or new-list dialog, so typed text is not lost by
        // accident. The lists dialog gets the same setting in setupListDialog.
        noteDialog.setCanceledOnTouchOutside(false);
        newListDialog.setCanceledOnTouchOutside(false);
        listsDialog.setTitle("Add to Lists");
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listsDialog.show();
            }
        });
        myNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // noteInput belongs to the layout built in setupNoteDialog once notes have loaded;
                // until then the tap does nothing.
                if (noteInput != null) {
                    noteDialog.show();
                    noteInput.setActivated(true);
                    noteInput.setEnabled(true);
                }
            }
        });
        tastingNoteHolder = wineView.findViewById(R.id.editorNote);
        // Kept invisible until updateView has filled it, then faded in.
        tastingNoteHolder.setVisibility(View.INVISIBLE);
        return wineView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on the fragment being made through newInstance. Without arguments, getArguments
        // returns null and this line throws.
        wine = (Wine) getArguments().getSerializable("wine");

        RecentlyViewedManager.getInstance().add(wine);
        wineryImage = wineView.findViewById(R.id.winery_image);
        imageCard = wineView.findViewById(R.id.image_card);

        if(wine != null) {
            // Label image request. On success, getLabel chooses a "label" image before a
            // "thumbnail" one; the card is shown only if one of them exists.
            WineAPI.getInstance().wineImage(new Receiver<List<WineImage>>() {
                @Override
                public void onRequestSucceeded(List<WineImage> response) {
                    if (response.size() > 0 && getLabel(response) != null) {
                        Picasso.get().load(getLabel(response)).into(wineryImage);
                        imageCard.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onRequestFailed(int httpStatusCode) {

                    imageCard.setVisibility(View.GONE);
                }
            }, wine.getId());

            // Only a summary wine needs the details request. Its answer comes back to this
            // fragment's onRequestSucceeded, which hides wineDetailsPb again.
            if (!wine.isDetailed()) {
                WineList wineList = (WineList) getArguments().getSerializable(TOP_100);
                // A non-subscriber who came from a list sends the app id and the list name along
                // with the wine id; everyone else sends the wine id alone.
                if (!MainApplication.isSubscribed() && wineList != null) {
                    WineAPI.getInstance().wineDetails(this, wine.getId(), MainApplication.id, wineList.getName());
                } else {
                    WineAPI.getInstance().wineDetails(this, wine.getId());
                }
                wineDetailsPb.setVisibility(View.VISIBLE);
            }
        }
        // Renders the summary data at once; the details response later calls updateView again with
        // the full wine.
        updateView(wine);
        // Loading notes is what builds the note dialog, so the My Notes card does nothing until
        // this request succeeds.
        loadNotes();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (wine != null) {
            String wineName = wine.getWineryName() + ", ";

            // A name already ending in " NV" has those three characters cut off before ", NV" is
            // added, so "Reserve NV" becomes "Estate, Reserve, NV" and not "Reserve NV, NV".
            if (wine.getWineName().endsWith(" NV")) {
                wineName = wineName + wine.getWineName().substring(0,wine.getWineName().length()-3) +", NV";
            } else if(wine.getNonVintage()) {
                wineName = wineName + wine.getWineName() +", NV";
            } else {
                wineName = wineName + wine.getWineName()  +", "+wine.getVintage();
            }
            getMainActivity().getNewAnalytics().screenView(wineName,"wine_details");
        }
    }

    /**
     * Text fields are read from this.wine while the list lookups and the colour and score checks
     * use the parameter. Both callers pass the same object: onActivityCreated passes the field,
     * and onRequestSucceeded sets the field first.
     */
    public void updateView(Wine wine) {
        // Starts the list queries on every render. setupListDialog runs in their callback, so the
        // lists dialog is rebuilt each time.
        setUserWineListsForWine(wine);
        setUserWineLists();

        ((TextView) wineView.findViewById(R.id.wineryName)).setText(this.wine.getWineryName());
        if(!this.wine.getNonVintage()) {
            // The literal string "null" marks a missing wine name. A vintage wine named "Reserve"
            // from 2015 shows "Reserve 2015", and with no name it shows only "2015".
            if (!this.wine.getWineName().equals("null")) {
                ((TextView) wineView.findViewById(R.id.wineName)).setText(this.wine.getWineName() + " " + this.wine.getVintage());
            } else {
                ((TextView) wineView.findViewById(R.id.wineName)).setText(this.wine.getVintage());
            }
        } else {
            // A non-vintage wine shows its name alone, or hides the name field when it is "null".
            if (!this.wine.getWineName().equals("null")) {
                ((TextView) wineView.findViewById(R.id.wineName)).setText(this.wine.getWineName());
            } else {
                wineView.findViewById(R.id.wineName).setVisibility(View.INVISIBLE);
            }
        }


        // The full region trail is shown as it is, and the country label is derived from its first
        // segment by wineCountry.
        LinearLayout regionLayout = wineView.findViewById(R.id.region_layout);
        ((TextView)regionLayout.findViewById(R.id.regionTrail)).setText(this.wine.getRegionTrail());

        ((TextView)wineView.findViewById(R.id.country)).setText(wineCountry(this.wine.getRegionTrail()));

        LinearLayout wineColorLayout = wineView.findViewById(R.id.wine_color);
        ImageView prizeImage = wineView.findViewById(R.id.prize_image);

        // The try block absorbs a null type or colour. Sparkling is checked before colour, so a
        // sparkling red gets the sparkling style. Any other colour keeps the layout's default
        // background and prize image.
        try {
            if(wine.getType().equals("sparkling")) {
                wineColorLayout.setBackgroundResource(R.drawable.rounded_wine_sparkly);
                prizeImage.setImageResource(R.drawable.ic_prize_tan);
            } else if(wine.getColor().equals("red")) {
                wineColorLayout.setBackgroundResource(R.drawable.rounded_wine_red);
                prizeImage.setImageResource(R.drawable.ic_prize_red);
            } else if(wine.getColor().equals("white")) {
                wineColorLayout.setBackgroundResource(R.drawable.rounded_wine_white);
                prizeImage.setImageResource(R.drawable.ic_prize_green);
            } else if(wine.getColor().equals("blush")) {
                wineColorLayout.setBackgroundResource(R.drawable.rounded_wine_pink);
                prizeImage.setImageResource(R.drawable.ic_prize_pink);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The score, or the NA string when the wine has none.
        if(wine.hasScore()) {
            ((TextView) wineView.findViewById(R.id.tastingNoteScore)).setText(Integer.toString(this.wine.getScore()));
        } else {
            ((TextView) wineView.findViewById(R.id.tastingNoteScore)).setText(R.string.NA);
        }

        // Clears earlier rows before adding new ones, so a second render after the details
        // response doesn't duplicate accolades. Each row is inflated against designationsLayout
        // only for its layout params and is added to the inner container.
        if(this.wine.getAccolades().size() > 0) {
            LinearLayout designationsLayout = wineView.findViewById(R.id.designations);
            designationsLayout.setVisibility(View.VISIBLE);
            LinearLayout designationsLayouts = designationsLayout.findViewById(R.id.designations_layouts);
            designationsLayouts.removeAllViews();
            for(int i=0;i<wine.getAccolades().size();i++) {
                View designationsLayoutItem = LayoutInflater.from(getContext()).inflate(R.layout.designation_layout,designationsLayout, false);
                designationsLayouts.addView(designationsLayoutItem);
                ((TextView)designationsLayoutItem.findViewById(R.id.designation_text)).setText(this.wine.getAccoladeSpannable(i));
            }
        }

        if(this.wine.getGrapes().size() > 0) {
            // Skips the grapes when the fragment has no context, because LayoutInflater.from needs
            // one.
            if (getContext() != null) {
                LinearLayout grapesLayout = wineView.findViewById(R.id.grapes);
                grapesLayout.setVisibility(View.VISIBLE);
                LinearLayout grapesLayouts = grapesLayout.findViewById(R.id.grapes_layouts);
                grapesLayouts.removeAllViews();
                for (int i = 0; i < this.wine.getGrapes().size(); i++) {
                    View grapesLayoutItem = LayoutInflater.from(getContext()).inflate(R.layout.grape_layout, grapesLayout, false);
                    grapesLayouts.addView(grapesLayoutItem);
                    ((TextView) grapesLayoutItem.findViewById(R.id.grape_text)).setText(this.wine.getGrapes().get(i).getName());
                }
            }
        }

        // Each price is written only when it isn't NotAvailable; otherwise the field keeps
        // whatever the layout or an earlier render left in it.
        if(!this.wine.getReleasePrice().equals(Wine.Price.NotAvailable)) {
            ((TextView) wineView.findViewById(R.id.price)).setText(this.wine.getReleasePrice());
        }
        if(!this.wine.getAuctionPrice().equals(Wine.Price.NotAvailable)) {
            ((TextView) wineView.findViewById(R.id.auctionPrice)).setText(this.wine.getAuctionPrice());
        }



        // Only the first tasting note is shown here; the others are reached through the
        // all-reviews link below.
        if(this.wine.getTastingNotes().size() > 0) {
            String tastingNoteString = getTastingNoteString(this.wine.getTastingNotes().get(0));
            // getTastingNoteString returns null for the "..." placeholder or an empty note, and
            // the field is then hidden.
            if (tastingNoteString != null) {
                ((TextView) wineView.findViewById(R.id.editorNote)).setText(tastingNoteString);
            } else {
                wineView.findViewById(R.id.editorNote).setVisibility(View.GONE);
            }

            String date = this.wine.getTastingNotes().get(0).getIssueDate();
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
            // Issue date arrives as yyyy-MM-dd and is shown in the device locale's medium date
            // style; a missing or otherwise formatted date shows none.
            Date myDate = date == null ? null : dt.parse(date, new ParsePosition(0));
            if (myDate != null) {
                String issueDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(myDate);
                StringBuilder issueDateText = new StringBuilder(getString(R.string.issue_date)).append(" ").append(issueDate);
                ((TextView) wineView.findViewById(R.id.issueDate)).setText(issueDateText);
            }

            // getTasterName filters out placeholder taster codes; the initials are shown only for
            // a real taster.
            String taster = getTasterName(this.wine.getTastingNotes().get(0));
            if (taster != null) {
                ((TextView) wineView.findViewById(R.id.taster_initials)).setText(taster);
            } else {
                wineView.findViewById(R.id.taster_initials).setVisibility(View.GONE);
            }

            // Full name looked up from the initials. When none is found, the initials are hidden
            // as well, so a taster shows either both fields or neither.
            String tasterName = Tasters.getInstance().getTaster(taster);
            if (tasterName != null) {
                ((TextView) wineView.findViewById(R.id.tester_name)).setText(tasterName);
            } else {
                wineView.findViewById(R.id.tester_name).setVisibility(View.GONE);
                wineView.findViewById(R.id.taster_initials).setVisibility(View.GONE);
            }

            // With several notes a link appears whose label is the all_reviews string plus the
            // count, for example " (3)" for three notes.
            if(this.wine.getTastingNotes().size() > 1) {
                // Final local copy, so the click opens the wine rendered here even if the field is
                // replaced later.
                final Wine w = this.wine;
                LinearLayout moreReviewsLayout = wineView.findViewById(R.id.more_reviews);
                moreReviewsLayout.setVisibility(View.VISIBLE);
                StringBuilder moreReviews = new StringBuilder(getString(R.string.all_reviews)).append(" (").append(this.wine.getTastingNotes().size()).append(")");
                ((TextView) wineView.findViewById(R.id.more_reviews_text)).setText(moreReviews);
                moreReviewsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view ) {
                        // On tablets the reviews screen goes to the parent container; on phones it
                        // is pushed on this one.
                        if(MainApplication.Device.isTablet()){
                            pushToParent(AllReviewsFragment.newInstance(w));
                        } else {
                            pushFragment(AllReviewsFragment.newInstance(w));
                        }
                    }
                });
            }
        }
        tastingNoteHolder.setVisibility(View.VISIBLE);
        if (this.wine.getTastingNotes().size() > 0) {
            // getActivity can be null once the fragment is detached, and the resulting
            // NullPointerException is only logged.
            try {
                Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                tastingNoteHolder.startAnimation(fadeIn);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            // Counts renders that show tasting notes, starting from 1. Renders raise it up to 10;
            // the render that finds 10 stores 11 and shows the rating prompt. "Not now" resets it
            // to 1, so nine more renders bring it back to 10 and the render after that shows the
            // prompt again. "No, thanks" leaves it at 11, after which neither branch runs. Because
            // updateView can run twice for one screen, renders are counted, not visits.
            int timesViewed = MainApplication.getSharedPreferences().getInt("tasting_notes_viewed", 1);
            if (timesViewed < 10) {
                MainApplication.getSharedPreferences().edit().putInt("tasting_notes_viewed", timesViewed + 1).apply();
            } else if (timesViewed == 10) {
                MainApplication.getSharedPreferences().edit().putInt("tasting_notes_viewed", timesViewed + 1).apply();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Rate Our App");
                alertDialog.setMessage("Tell us about your experience.\n\nWe hope you've enjoyed using WineRatings+ so far and we'd love to hear your feedback.");
                alertDialog.setPositiveButton("Rate it!!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackageName = MainApplication.getContext().getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Opens the store app's listing for this package and falls back to the
                            // web listing when no activity handles the market scheme.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
                alertDialog.setNeutralButton("Not now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainApplication.getSharedPreferences().edit().putInt("tasting_notes_viewed", 1).apply();
                    }
                });
                alertDialog.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Asks for the user's images of this wine. On success, the first one becomes the note preview
     * and its id is kept in photoId; a failure only logs and leaves the current state.
     */
    private void getUserImage() {
        WineAPI.getInstance().getUserImagesForWine(new Receiver<UserImages>() {
            @Override
            public void onRequestSucceeded(UserImages response) {
                Log.e(TAG, "images found");
                if (response.getImages().size() > 0) {
                    photoId = response.getImages().get(0).getId();
                    Picasso.get().load(response.getImages().get(0).getImageUrl()).into(noteImage);
                    setHasImage(true);
                }
            }

            @Override
            public void onRequestFailed(int httpStatusCode) {
                Log.e(TAG, "no images found");

            }
        }, wine);

    }

    /**
     * Inflates a fresh note layout on every call and points noteInput, noteImage, pb,
     * imageProgress and the other view fields at it, so views from an earlier call are dropped. A
     * null response or a count below 1 means there is no note yet.
     */
    private void setupNoteDialog(final UserNotes userNotes) {
        final Boolean hasNote = (userNotes != null && userNotes.getCount() >= 1);
        View noteDialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.note_dialog, null);
        noteLinearLayout = noteDialogLayout.findViewById(R.id.linear_layout);
        addLayout = noteDialogLayout.findViewById(R.id.add_layout);
        editLayout = noteDialogLayout.findViewById(R.id.edit_layout);
        edit = noteDialogLayout.findViewById(R.id.edit);
        remove = noteDialogLayout.findViewById(R.id.remove);
        pb = noteDialogLayout.findViewById(R.id.pb);
        imageProgress = noteDialogLayout.findViewById(R.id.image_progress);
        final Button save = noteDialogLayout.findViewById(R.id.save);
        noteInput = noteDialogLayout.findViewById(R.id.note_text);
        noteDialogLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteInput.clearFocus();
                noteInput.setActivated(false);
                noteInput.setEnabled(false);
                noteDialog.dismiss();
            }
        });
        noteImage = noteDialogLayout.findViewById(R.id.note_image);
        getUserImage();
        final RatingBar ratingBar = noteDialogLayout.findViewById(R.id.rating);
        // Pre-fills the first personal note, and the UPDATE label marks that saving will update it
        // instead of creating a new one.
        if (hasNote) {
            UserNotes.PersonalNote personalNote = userNotes.getPersonalNotes().get(0);
            save.setText("UPDATE");
            noteInput.setText(personalNote.getNote());
            ratingBar.setRating(personalNote.getScore());
            noteId = personalNote.getId();
            Log.d(TAG, personalNote.toString());

            getUserImage();
        }

        // Save lights up when the rating differs from the stored one or, with no note, is above
        // zero. Nothing here turns it off again: a stored 3.5 changed to 4 and back to 3.5 leaves
        // it lit.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (hasNote) {
                    if (userNotes.getPersonalNotes().get(0).getScore() != rating) {
                        save.setAlpha(1.0f);
                        save.setActivated(true);
                    }
                } else {
                    if (rating != 0) {
                        save.setAlpha(1.0f);
                        save.setActivated(true);
                    }
                }

            }
        });
        // Activation only changes how save looks. The click handler below calls createNote without
        // checking it.
        save.setActivated(false);
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Lights up save when the text is not empty and, if a note exists, differs from
                // the stored text. Clearing the field doesn't dim it again.
                if (!hasNote || !text.equals(userNotes.getPersonalNotes().get(0).getNote())) {
                    if (editable.length() > 0) {
                        save.setAlpha(1.0f);
                        save.setActivated(true);
                    }
                }
            }
        });


        // Opening the picker marks the note as changed even before an image is chosen.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePickerDialog();
                save.setAlpha(1.0f);
                save.setActivated(true);
            }
        });

        // Hides the preview and drops a pending picked image. Save lights up only when a stored
        // photo exists, because createNote deletes that photo when the preview is hidden.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHasImage(false);
                imageUri = null;
                if (photoId != 0) {
                    save.setAlpha(1.0f);
                    save.setActivated(true);
                }
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePickerDialog();
                save.setAlpha(1.0f);
                save.setActivated(true);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current text and rating together with noteId, which is used only when
                // hasNote is true.
                createNote(hasNote, noteInput.getText().toString(), ratingBar.getRating(), noteId);
            }
        });
        // Replaces the dialog's content with the layout built in this call.
        noteDialog.setContentView(noteDialogLayout);
    }

    /**
     * Creates or updates the note and, in the same call, starts the image upload or the photo
     * deletion; neither waits for the note request. When no image is pending, the note callback
     * closes the dialog and reloads notes; otherwise the upload callback does.
     */
    private void createNote(Boolean hasNote, String text, float rating, int noteId) {
        pb.setVisibility(View.VISIBLE);
        // Logs the note event with the wine name before the request starts.
        getMainActivity().getNewAnalytics().tastingNote(wine.getWineName());
        if (hasNote) {
            WineAPI.getInstance().updateNote(new Receiver<Boolean>() {
                @Override
                public void onRequestSucceeded(Boolean response) {
                    pb.setVisibility(View.GONE);
                    if (imageUri == null && imageBitmap == null) {
                        noteDialog.dismiss();
                        Toast.makeText(getContext(), "Note updated", Toast.LENGTH_SHORT).show();
                        loadNotes();
                    }
                }

                // A failed save closes the dialog without reloading, so the dialog keeps the
                // edited but unsaved values until the notes are loaded again.
                @Override
                public void onRequestFailed(int httpStatusCode) {
                    Toast.makeText(getContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    pb.setVisibility(View.GONE);
                    noteDialog.dismiss();
                }
            }, text, rating, noteId);
        } else {
            WineAPI.getInstance().createNote(new Receiver<Boolean>() {
                @Override
                public void onRequestSucceeded(Boolean response) {
                    pb.setVisibility(View.GONE);
                    if (imageUri == null) {
                        noteDialog.dismiss();
                        Toast.makeText(getContext(), "Note created", Toast.LENGTH_SHORT).show();
                        loadNotes();
                    }
                }

                @Override
                public void onRequestFailed(int httpStatusCode) {
                    Toast.makeText(getContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                    pb.setVisibility(View.GONE);
                    noteDialog.dismiss();
                }
            }, text, rating, wine.getId());
        }
        // With no newly picked image, a stored image that the dialog no longer shows is deleted.
        if (imageUri != null || imageBitmap != null) {
            // Runs alongside the note request just started above, not after it.
            uploadImage();
        } else if (photoId != 0 && noteImage.getVisibility() != View.VISIBLE) {
            removePhoto();
        }
    }

    /**
     * Looks up the file path behind a content URI through the DATA column. With a null cursor the
     * URI's own path is returned. Otherwise the first row is read, so at least one row is assumed.
     */
    private String getRealPathFromURI(Uri contentUri, Activity a) {
        Cursor cursor = a.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
    }

    /**
     * Dims the dialog and moves the progress bar through fixed steps: 20 when starting, about 35
     * once the file is written, 40 before sending, then 40 plus the reported upload percentage.
     */
    private void uploadImage() {
        noteLinearLayout.setAlpha(.3f);
        imageProgress.setVisibility(View.VISIBLE);
        // The animated setProgress overload exists only from API 24, the first level above M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            imageProgress.setProgress(20, true);
        } else {
            imageProgress.setProgress(20);
        }
        File file = null;
        try {
            Bitmap bitmap;
            // A bitmap already held is used as it is; a picked URI is decoded and turned upright
            // by its EXIF orientation.
            if (imageBitmap != null) {
                bitmap = imageBitmap;
            } else {
                String imagePath = getRealPathFromURI(imageUri, getActivity());
                // EXIF data is read from the resolved file path, so rotateBitmap gets the stored
                // orientation value.
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                bitmap = MainActivity.rotateBitmap(bitmap, orientation);
            }
            // The image is written as JPEG at quality 90 to one fixed file name in the external
            // storage root, overwritten on every upload.
            String path = Environment.getExternalStorageDirectory().toString();
            file = new File(path, "file.png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.close();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                imageProgress.setProgress(34, true);
            } else {
                imageProgress.setProgress(35);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reported as an upload failure; nothing is uploaded.
            noteLinearLayout.setAlpha(1f);
            imageProgress.setVisibility(View.GONE);
            noteDialog.dismiss();
            Toast.makeText(getContext(), "Error uploading image", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            imageProgress.setProgress(40, true);
        } else {
            imageProgress.setProgress(40);
        }
        if (file != null) {
            // Upload progress is reported through the callbacks below, while the result comes to
            // this Receiver.
            WineAPI.getInstance().uploadImageForWine(wine, file, new Receiver<UserImages.Images>() {
                @Override
                public void onRequestSucceeded(UserImages.Images response) {
                    // Acts only when the server returns an image URL. Clearing imageUri stops the
                    // next save from uploading the same image again. The dimmed layout is left as
                    // it is, because loadNotes rebuilds the dialog.
                    if (response.getImageUrl() != null) {
                        imageUri = null;
                        imageProgress.setVisibility(View.GONE);
                        loadNotes();
                        noteDialog.dismiss();
                        Toast.makeText(getContext(), "Note uploaded successfully", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRequestFailed(int httpStatusCode) {
                    imageProgress.setVisibility(View.GONE);
                    noteDialog.dismiss();
                    Toast.makeText(getContext(), "Error uploading image", Toast.LENGTH_SHORT).show();
                }
            }, new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        // Shifted by 40 to follow the earlier steps, so an upload at 50 percent
                        // shows 90.
                        imageProgress.setProgress(percentage + 40, true);
                    } else {
                        imageProgress.setProgress(percentage + 40);
                    }
                }

                @Override
                public void onError() {
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    private void removePhoto() {
        // The deletion is sent without a callback, and photoId is not changed here.
        WineAPI.getInstance().deleteImage(photoId);
    }

    /**
     * Builds both list dialogs: the picker of existing lists and the new-list form, which also
     * shows this wine's summary row. It runs from the setUserWineListsForWine callback, so every
     * render rebuilds them.
     */
    private void setupListDialog() {
        View listDialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.list_dialog, null);
        final View newListDialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.new_list_dialog, null);
        LinearLayout wineResultLayout = newListDialogLayout.findViewById(R.id.wine_layout);
        final Button save = newListDialogLayout.findViewById(R.id.save);
        // Unlike the note dialog, this save button acts only while activated, which the watcher
        // below allows only for a non-empty title.
        save.setActivated(false);
        newListDialogLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to the lists dialog that was hidden when the form opened.
                listsDialog.show();
                newListDialog.dismiss();
            }
        });
        final EditText editText = newListDialogLayout.findViewById(R.id.edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    save.setAlpha(1.0f);
                    save.setActivated(true);
                } else {
                    save.setAlpha(.4f);
                    save.setActivated(false);
                }
            }
        });
        final ProgressBar progressBar = newListDialogLayout.findViewById(R.id.new_list_progress);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title field is disabled while the request runs and is enabled again when the
                // form is next opened.
                if (save.isActivated()) {
                    createNewList(editText.getText().toString(), progressBar, editText);
                    editText.setActivated(false);
                    editText.setEnabled(false);
                }
            }
        });
        // Adds the row made by wineItemLayout so the form shows which wine is being added.
        wineResultLayout.addView(wineItemLayout(wineResultLayout));
        listsLayout = listDialogLayout.findViewById(R.id.lists_layout);
        // Uses allWineLists as it stands now; updateLists later swaps in an adapter built from a
        // fresh response.
        listsLayout.setAdapter(new ListDialogAdapter(allWineLists, wine, true));
        listDialogLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listsDialog.dismiss();
                // Closing the picker refreshes the list count on the Add to lists card.
                updateListNumber();
            }
        });
        listDialogLayout.findViewById(R.id.new_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form's view is set as content on each open. hide, not dismiss, keeps the
                // picker so cancel can show it again.
                newListDialog.setContentView(newListDialogLayout);
                newListDialog.show();
                editText.setEnabled(true);
                editText.setActivated(true);
                listsDialog.hide();
            }
        });
        listsDialog.setContentView(listDialogLayout);
        listsDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Two chained requests: the list is created first, then the wine is added to it by title. Only
     * a full success refreshes the count and the list of lists; if the add fails, both dialogs
     * still close, while a failure to create the list leaves them open.
     */
    private void createNewList(final String newListTitle, final ProgressBar pb, final View view) {
        pb.setVisibility(View.VISIBLE);
        WineAPI.getInstance().createWineList(new Receiver<WineList>() {
            @Override
            public void onRequestSucceeded(WineList response) {
                WineAPI.getInstance().addWineToWineList(new Receiver<Boolean>() {
                    @Override
                    public void onRequestSucceeded(Boolean response) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(MainApplication.getContext(), "wine added to " + newListTitle, Toast.LENGTH_SHORT).show();
                        updateListNumber();
                        newListDialog.dismiss();
                        listsDialog.dismiss();
                        updateLists();
                        view.clearFocus();
                    }

                    @Override
                    public void onRequestFailed(int httpStatusCode) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(MainApplication.getContext(), "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
                        newListDialog.dismiss();
                        listsDialog.dismiss();
                        view.clearFocus();
                    }
                }, wine, newListTitle);
            }

            @Override
            public void onRequestFailed(int httpStatusCode) {
                pb.setVisibility(View.GONE);
                Toast.makeText(MainApplication.getContext(), "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
            }
        }, newListTitle);
    }

    /**
     * Stores the lists holding this wine and writes the count on the card, for example two lists
     * gives "Add to lists (2)", and zero the plain label.
     */
    public void updateListNumber() {
        WineAPI.getInstance().getListsForWine(new Receiver<UserWineLists>() {
            @Override
            public void onRequestSucceeded(UserWineLists response) {
                addedToLists = response.getWineLists();
                int listSize = response.getSummary().getCount();
                if (listSize > 0) {
                    addToListText.setText("Add to lists (" + listSize + ")");
                } else {
                    addToListText.setText("Add to lists");
                }
            }

            @Override
            public void onRequestFailed(int httpStatusCode) {
            }
        }, wine);
    }


    /**
     * Refreshes every user list and, once the picker exists, gives it a new adapter.
     */
    public void updateLists() {
        WineAPI.getInstance().getWineLists(new Receiver<UserWineLists>() {
            @Override
            public void onRequestSucceeded(UserWineLists response) {
                allWineLists = response.getWineLists();
                //Update the adapter
                if (listsLayout != null) {
                    listsLayout.setAdapter(new ListDialogAdapter(response.getWineLists(), wine, true));
                }
            }

            @Override
            public void onRequestFailed(int httpStatusCode) {
            }
        });
    }

    @Override
    public void onRequestSucceeded(Wine response) {
        setWine(response);
        if (getContext() != null) {
            updateView(response);
        }
        wineDetailsPb.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailed(int httpStatusCode) {
        wineDetailsPb.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wine_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // Shares the wine currently held, which is the detailed one once details have
                // loaded.
                ShareMenu.newInstance(getActivity(),wine).show();
                return true;
            default:
                return false;
        }
    }

    /**
     * "TN", "TH", "." and the empty string are treated as no taster and give null.
     */
    private String getTasterName(Wine.TastingNote tastingNote) {
        if (tastingNote.getTaster().equals("TN") || tastingNote.getTaster().equals("TH") || tastingNote.getTaster().equals(".") ||
                tastingNote.getTaster().equals("")) {
            return null;
        } else {
            return tastingNote.getTaster();
        }
    }

    /**
     * Returns null for the "..." placeholder or an empty note, otherwise the note text unchanged.
     */
    private String getTastingNoteString(Wine.TastingNote tastingNote) {
        StringBuilder tNote = new StringBuilder();
        if (tastingNote.getNote().equals("...") || tastingNote.getNote().equals("")) {
            return null;
        } else {
            tNote.append(tastingNote.getNote());
        }

        return tNote.toString();
    }

    /**
     * Takes the text before the first " /" of the region trail, so "France / Bordeaux" gives
     * "France". California, New York, Washington and Oregon map to "U.S.A", and a null region
     * gives an empty string.
     */
    public String wineCountry(String region) {
        String country = "";

        if (region != null) {
            country = region.split(" /")[0];
        }
        if (country.equals("California") || country.equals("New York") || country.equals("Washington") || country.equals("Oregon")) {
            country = "U.S.A";
        }

        return country;
    }
        /**
         * Unlike updateListNumber, a count of zero leaves the card label unchanged. The success
         * callback also rebuilds the lists dialog when a context is still present.
         */
        private void setUserWineListsForWine(final Wine wine) {
            if(getActivity() == null) {
                return;
            }

            WineAPI.getInstance().getListsForWine(new Receiver<UserWineLists>() {
                @Override
                public void onRequestSucceeded(UserWineLists response) {
                    addedToLists = response.getWineLists();
                    int listsNumber = response.getSummary().getCount();
                    if (listsNumber > 0) {
                        addToListText.setText("Add to lists (" + listsNumber + ")");
                    }
                    if(getContext() != null) {
                        setupListDialog();
                    }
                }

                @Override
                public void onRequestFailed(int httpStatusCode) {
                }
            }, wine);
        }

    /**
     * Uses UserListManager's cached lists when it has them and fetches them otherwise. The fetched
     * result is kept only in this fragment, not in the cache.
     */
    private void setUserWineLists() {
        allWineLists = UserListManager.getInstance().getWineLists();
        if(allWineLists == null) {
            WineAPI.getInstance().getWineLists(new Receiver<UserWineLists>() {
                @Override
                public void onRequestSucceeded(UserWineLists response) {
                    allWineLists = response.getWineLists();
                }

                @Override
                public void onRequestFailed(int httpStatusCode) {

                }
            });
        }
    }

    /**
     * Builds the wine summary row for the new-list form: a score cell coloured like the details
     * header, and text made of winery, name, vintage and price, with the winery in bold and the
     * price in red.
     */
    public View wineItemLayout(LinearLayout parent) {
        Wine wine = this.wine;
        View wineLayout = LayoutInflater.from(getContext()).inflate(R.layout.wine_result_item,parent, false);

        TextView scoreRes = wineLayout.findViewById(R.id.score_result);
        TextView wineRes = wineLayout.findViewById(R.id.wine_result);
        LinearLayout scoreLayout = wineLayout.findViewById(R.id.score_layout);

        try {
            if(wine.getType().equals("sparkling")) {
                scoreLayout.setBackgroundColor(parent.getContext().getResources().getColor(R.color.wine_sparkly));
            } else if(wine.getColor().equals("red")) {
                scoreLayout.setBackgroundColor(parent.getContext().getResources().getColor(R.color.wine_red));
            } else if(wine.getColor().equals("white")) {
                scoreLayout.setBackgroundColor(parent.getContext().getResources().getColor(R.color.wine_white));
            } else if(wine.getColor().equals("blush")) {
                scoreLayout.setBackgroundColor(parent.getContext().getResources().getColor(R.color.wine_blush));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // A barrel tasting shows the BT string even when the wine also has a score.
        if(wine.isBarrelTasting()) {
            scoreRes.setText(R.string.BT);
        } else if(wine.hasScore()) {
            scoreRes.setText(Integer.toString(wine.getScore()));
        } else {
            scoreRes.setText(R.string.NA);
        }

        // Starts at 1 to count the space after the winery name; a shown wine name adds its length
        // and a space, a vintage four characters and +1 the comma, keeping the red span on the price.
        int length = 1;


        StringBuilder wineName = new StringBuilder(wine.getWineryName());
        wineName.append(" ");

        length = length + wine.getWineryName().length();
        if(wine.getNonVintage()) {
            if (!wine.getWineName().equals("null")) {
                wineName.append(wine.getWineName());
                length += wine.getWineName().length();
            }
        }  else {
            if (!wine.getWineName().equals("null")) {
                wineName.append(wine.getWineName()).append(" ");
                length += wine.getWineName().length() + 1;
            }
            wineName.append(wine.getVintage());

            length+= 4;
        }
        if (!wine.getReleasePrice().equals(Wine.Price.NotAvailable)) {

            wineName.append(", ").append(wine.getReleasePrice());
            length += 1;

        }

        SpannableString redRes = new SpannableString(wineName.toString());
        redRes.setSpan(new StyleSpan(Typeface.BOLD), 0, wine.getWineryName().length(), 0);
        // Example: winery "Estate", name "Reserve", vintage 2015, price "$40" gives "Estate
        // Reserve 2015, $40"; length goes 1+6=7, then +8=15, +4=19, +1=20, and index 20 is the
        // space before "$40". With no price, length equals the text length and the red span is
        // empty.
        redRes.setSpan(new ForegroundColorSpan(Color.RED), length, redRes.length(), 0);

        wineRes.setText(redRes);

        return wineLayout;
    }

    /**
     * Skipped when the fragment is detached. Each successful load keeps the response and rebuilds
     * the note dialog from it.
     */
    private void loadNotes() {
        if(getActivity() == null) {
            return;
        }

        WineAPI.getInstance().getNotesForWine(new Receiver<UserNotes>() {
            @Override
            public void onRequestSucceeded(UserNotes response) {
                userNotesList = response;
                if(getActivity() != null) {
                    setupNoteDialog(userNotesList);
                }
            }

            @Override
            public void onRequestFailed(int httpStatusCode) {

            }
        }, wine);
    }

    /**
     * First looks for an image named "label", then for one named "thumbnail", and returns the
     * thumbnail URL of the first match; an empty list or no match gives null.
     */
    public String getLabel(List<WineImage> images) {
        for(WineImage wim : images) {
            if (wim.getName().equals("label")) {
                return wim.getThumbnail();
            }
        }
        for(WineImage wim : images) {
            if (wim.getName().equals("thumbnail")) {
                return wim.getThumbnail();
            }
        }
        return null;
    }

    /**
     * Gallery and camera results share this method, and a cancelled result or any other code is
     * ignored. Both branches show the preview and leave exactly one pending image source in
     * imageUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == SELECT_PICTURE_FOR_NOTE && resultCode == Activity.RESULT_OK) {
            // The gallery returns a content URI, which uploadImage later resolves and decodes.
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                Glide.with(getContext()).load(selectedImage).into(noteImage);
                setHasImage(true);
                imageBitmap = null;
                imageUri = selectedImage;
            }
        } else if (requestCode == PICK_IMAGE_CAMERA_FOR_NOTE && resultCode == Activity.RESULT_OK) {
            // The camera wrote its picture to the file created before it opened, so the returned
            // intent is not read; the preview comes from that saved path.
            if (mCurrentPhotoPath != null) {
                imageUri = Uri.fromFile(new File(mCurrentPhotoPath));
                Glide.with(getContext()).load(imageUri).into(noteImage);
                setHasImage(true);
                imageBitmap = null;
            }
        }
    }

    /**
     * Switches between the preview with its edit and remove row and the add-photo row. It needs
     * the views set by setupNoteDialog.
     */
    void setHasImage(Boolean hasImage) {
        if (hasImage) {
            noteImage.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            noteImage.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Item 0 of the options array opens the camera and item 1 the gallery. If the permission is
     * missing, a request is made instead and the chosen action starts from
     * onRequestPermissionsResult.
     */
    void imagePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add a Photo")
                .setItems(R.array.image_upload_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (isCameraPermissionGranted()) {
                                    openCamera();
                                }
                                break;
                            case 1:
                                if (isWriteStoragePermissionGranted()) {
                                    openImageChooser();
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Creates a unique JPEG file in the app's external pictures folder. The name is "JPEG_", a
     * yyyyMMdd_HHmmss stamp and "_", to which createTempFile adds random digits and ".jpg". The
     * path is kept for the camera result.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts only if some app can take pictures. The file is shared through the FileProvider
     * authority so that app can write into it. If the file can't be created, nothing happens and
     * no message is shown.
     */
    void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getContext(), "com.pridatra.wineratings.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA_FOR_NOTE);
            }
        }
    }

    /**
     * Lets the user choose any image through a chooser; the result comes back as
     * SELECT_PICTURE_FOR_NOTE.
     */
    void openImageChooser() {
        // Invoke the image gallery using an implicit intent.
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_PICK);
        Intent chooser = Intent.createChooser(photoPickerIntent, "Select Picture");
        startActivityForResult(chooser, SELECT_PICTURE_FOR_NOTE);
    }

    /**
     * The gallery path is gated on write permission. On API 23 and above, a missing grant requests
     * write and read together with code 99 and returns false, so the caller stops and waits for
     * the result.
     */
    public  boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted2");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked2");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted2");
            return true;
        }
    }

    /**
     * Only the first grant result is checked: for code 99 that is write storage, which reopens the
     * gallery, and code 98 reopens the camera. A refusal does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 99:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImageChooser();
                }
                break;
            case 98:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
        }
    }

    /**
     * On API 23 and above, a missing camera grant is requested with code 98 and false is returned
     * until the user answers.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                requestPermissions(new String[]{Manifest.permission.CAMERA}, 98);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Title shown in the action bar for this screen.
     */
    @Override
    public String getActionBarTitle() {
        return "Wine Details";
    }
}
