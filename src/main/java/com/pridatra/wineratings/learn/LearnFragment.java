/*
 * Shows the Learn screen by filling fixed card views with links from the shared map that
 * MoreLinksLoader publishes. The About category fills the cards in AboutCards and the Wine
 * Education category fills those in EducationCards. onCreateView and onResume both read the map's
 * current content and call updateView. updateView sets each card's title, image, play icon,
 * subtitle and click handler. About cards open in WebViewFragment, while Education cards open html
 * links there and video links in an external player.
 */
package com.pridatra.wineratings.learn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.WebViewFragment;
import com.pridatra.wineratings.constants.Tab;
import com.pridatra.wineratings.service.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Provides access to More links
 */
public class LearnFragment extends ContentFragment {

    /**
     * Both keys must match top-level keys of more_links.json, because the loader uses those keys
     * unchanged as map keys.
     */
    private static final String ABOUT = "Wine Spectator";
    private static final String WINE_EDUCATION = "Wine Education";

    private HashMap<String, List<Link>> moreLinks;
    public View LearnView;

    List<Link> AboutLinks = new ArrayList<>();
    List<Link> EducationLinks = new ArrayList<>();

    /**
     * Link i of a category fills the card at position i, so About links go into up to three cards
     * and Education links into up to nine.
     */
    int[] AboutCards = {R.id.card0, R.id.card1, R.id.card2};
    int[] EducationCards = {R.id.card3, R.id.card4, R.id.card5, R.id.card6,
            R.id.card7,R.id.card8,R.id.card9,R.id.card10,R.id.card11};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LearnView = inflater.inflate(R.layout.fragment_learn, null);

        // This is the shared map as last loaded. If the background load has not yet finished,
        // get() returns null and updateView skips that section.
        moreLinks = MoreLinksLoader.getInstance().getMoreLinks();

        AboutLinks = moreLinks.get(ABOUT);
        EducationLinks = moreLinks.get(WINE_EDUCATION);
        updateView();

        return LearnView;
    }

    /**
     * Runs once from onCreateView and again on each onResume against the same view; each run sets
     * text, image, subtitle and click listener again.
     */
    public void updateView(){

        if (AboutLinks != null) {
            for (int index=0; index < AboutLinks.size(); index++) {
                final Link link = AboutLinks.get(index);
                String name = link.getName();
                // Only the exact type "video" shows the play icon on the card.
                Boolean video = AboutLinks.get(index).getType().equals("video");
                LinearLayout included_layout = LearnView.findViewById(AboutCards[index]);
                if(video){
                    included_layout.findViewById(R.id.play_icon).setVisibility(View.VISIBLE);
                }

                ((TextView) included_layout.findViewById(R.id.learn_text)).setText(name);
                ((ImageView) included_layout.findViewById(R.id.learn_image)).setImageResource(
                        MoreLinksLoader.getInstance().getImage(name));

                // The first About card gets the ratings subtitle and the card named "WS Reviews"
                // gets a two-line reviews subtitle. Other cards use INVISIBLE rather than GONE, so
                // the subtitle still takes its space in the layout.
                if (index==0) {
                    ((TextView) included_layout.findViewById(R.id.learn_text_subtitle)).setText(getResources().getString(R.string.wine_ratings_learn));
                    included_layout.findViewById(R.id.learn_text_subtitle).setVisibility(View.VISIBLE);
                } else if  (name.equals("WS Reviews")) {
                    ((TextView) included_layout.findViewById(R.id.learn_text_subtitle)).setText(getResources().getString(R.string.reviews_learn));
                    included_layout.findViewById(R.id.learn_text_subtitle).setVisibility(View.VISIBLE);
                    ((TextView) included_layout.findViewById(R.id.learn_text_subtitle)).setMinLines(2);
                }
                else {included_layout.findViewById(R.id.learn_text_subtitle).setVisibility(View.INVISIBLE);}
                // About links always open in WebViewFragment, whatever their type; the final local
                // link gives each listener its own link.
                included_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushFragment(WebViewFragment.newInstance(link.getName(), link.getUrl()));
                    }
                });
            }
        }
        if (EducationLinks != null){
            for (int index=0; index < EducationLinks.size(); index++) {
                LinearLayout included_layout = LearnView.findViewById(EducationCards[index]);
                final Link link = EducationLinks.get(index);
                Boolean video = EducationLinks.get(index).getType().equals("video");
                if(video){
                    included_layout.findViewById(R.id.play_icon).setVisibility(View.VISIBLE);
                }

                String name = link.getName();

                ((TextView) included_layout.findViewById(R.id.learn_text)).setText(name);
                ((ImageView) included_layout.findViewById(R.id.learn_image)).setImageResource(
                        MoreLinksLoader.getInstance().getImage(name));
                ((TextView) included_layout.findViewById(R.id.learn_text)).setMinLines(2);

                included_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types other than "html" and "video" make the card do nothing when
                        // tapped.
                        if (link.getType().equals("html")) {
                            pushFragment(WebViewFragment.newInstance(link.getName(), link.getUrl()));
                        }
                        else if (link.getType().equals("video")) {
                            Uri uri = Uri.parse(link.getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            intent.setDataAndType(uri, "video/*");
                            try {
                                // Throws ActivityNotFoundException when no installed app matches;
                                // that is caught below and reported with a short toast instead of
                                // crashing.
                                startActivity(intent);
                            } catch(ActivityNotFoundException ex) {
                                ex.printStackTrace();
                                Toast.makeText(MainApplication.getContext(), "Unable to find an application on your device that can play this video.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Links that the background load finished after onCreateView are taken up here.
        moreLinks = MoreLinksLoader.getInstance().getMoreLinks();
        AboutLinks = moreLinks.get(ABOUT);
        EducationLinks = moreLinks.get(WINE_EDUCATION);
        updateView();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStart() {
        super.onStart();
        // The screen view is logged only when pageIsVisible() returns true.
        if (pageIsVisible()) {
            Analytics.screenView("Learn");
        }
    }

    @Override
    public String getActionBarTitle() {
        return Tab.getTitle("Learn");
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

}
