/*
 * Builds a share dialog for one wine or one story. When the dialog is built, its adapter asks the
 * package manager for messaging, mail and TWITTER apps, and for FACEBOOK apps when a story is
 * shared, and it shows one row per app; each row holds an ACTION_SEND intent pinned to that app's
 * package. Tapping a row fills that intent's type and extras from getText, getSubject or
 * getSourceSubject, chosen by the row's Type, and starts it from the application context. Only
 * after a successful start is the share reported to Analytics. The source and data fields are set
 * once by the two factories and read by the text builders and the adapter, and data is cast to
 * Wine or Story according to source.
 */
package com.pridatra.wineratings.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.feed.Story;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.wine.Wine;

import java.util.ArrayList;
import java.util.List;

public class ShareMenu extends Dialog {
    private static final int TWITTER_SHORT_URL_LENGTH = 23;

    /**
     * Picks which text getText builds and which extras the click listener sets. A row's Type comes
     * from the package-manager query that found its app.
     */
    public enum Type {
        MAIL, SMS, FACEBOOK, TWITTER
    }
    /**
     * Tells which kind of object data holds, so every cast to Wine or Story follows this value.
     */
    public enum Source {
        PROFILE, STORY
    }

    private Source source;
    /**
     * A Wine when source is PROFILE and a Story when it is STORY, as paired by the factories; it
     * is not replaced after construction.
     */
    private Object data;

    private ShareMenu(Context context, Source source, Object data) {
        super(context);
        this.source = source;
        this.data = data;
        setContentView(R.layout.share_menu);

        ListView shareMenuList = findViewById(R.id.shareMenuList);
        setTitle("Share");
        setCancelable(true);
        // The adapter is built here, so the installed-app lookup runs once per dialog; apps
        // installed later only appear in a new menu.
        shareMenuList.setAdapter(new ShareAdapter());
        shareMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's ShareIntent and its Intent object are reused on every tap of that row;
                // putExtra replaces earlier values under the same keys.
                ShareIntent from = (ShareIntent) adapterView.getItemAtPosition(position);
                String text = getText(from.type);

                switch (from.type) {
                    case MAIL:
                        // Mail text is HTML, and converting it to styled text turns the <BR> tags
                        // into line breaks and the anchors into links in the message body.
                        from.intent.setType("text/html");
                        // The two-argument Html.fromHtml only exists from API 24 (N), so older
                        // releases use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            from.intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            from.intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getText(from.type)));
                        }
                        from.intent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
                        break;
                    case SMS:
                        from.intent.setType("text/plain");
                        // "sms_body" and "subject" are extras read by messaging apps; EXTRA_TEXT
                        // is also set for apps that read only the standard share key.
                        from.intent.putExtra("subject", getSourceSubject());
                        from.intent.putExtra("sms_body", text);
                        from.intent.putExtra(Intent.EXTRA_TEXT, text);
                        break;
                    case FACEBOOK:
                    case TWITTER:
                        from.intent.setType("text/plain");
                        from.intent.putExtra(Intent.EXTRA_TEXT, text);
                        break;
                }
                // The activity is started from the application context, not from an Activity, and
                // Android only allows that with FLAG_ACTIVITY_NEW_TASK. An app that takes no such
                // send leaves the menu open, and nothing is logged.
                from.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    MainApplication.getContext().startActivity(from.intent);
                } catch (ActivityNotFoundException e) {
                    return;
                }


                // The Type's enum name, for example "MAIL", is the label sent, and data is cast to
                // match the factory that built this menu.
                switch (source) {
                    case PROFILE:
                        Analytics.shareWine((Wine) data, from.type.name());
                        break;
                    case STORY:
                        Analytics.shareStory((Story) data, from.type.name());
                        break;
                }
            }
        });

    }

    private static class ViewHolder {
        ImageView shareIcon;
        TextView shareText;
    }

    /**
     * The constructor is private, so these two factories are the only way to pair a Source with
     * its data.
     */
    public static ShareMenu newInstance(Context context, Wine wine) {
        return new ShareMenu(context, Source.PROFILE, wine);
    }

    public static ShareMenu newInstance(Context context, Story story) {
        return new ShareMenu(context, Source.STORY, story);
    }


    /**
     * Builds the share text for the given Type from data. Any pairing without a case returns an
     * empty string, for example FACEBOOK for a wine, or a PROFILE source whose data is not a Wine.
     * Mail variants use <BR> and anchor tags for Html.fromHtml, while SMS variants use newlines
     * and bare addresses.
     */
    public String getText(Type type) {
        StringBuilder text = new StringBuilder();
        if (source == Source.PROFILE && data instanceof Wine) {
            Wine wine = (Wine) data;
            switch (type) {
                case MAIL:
                    text.append("I found this on Wine Spectator's WineRatings+ app.<BR><BR>");
                    text.append(wine.getWineryName());
                    text.append(" ");
                    text.append(wine.getWineName());
                    // The vintage is added only for vintage wines, and the score is left out for
                    // barrel tastings; the SMS and TWITTER cases apply the same rules.
                    if (!wine.getNonVintage()) {
                        text.append(" ");
                        text.append(wine.getVintage());
                    }
                    if (!wine.isBarrelTasting()) {
                        text.append("<BR><BR>Wine Spectator Score: ");
                        text.append(wine.getScore());
                        text.append(" points");
                    }
                    // Only the first tasting note is shared, and with no notes the whole note
                    // section is left out.
                    if (wine.getTastingNotes().size() > 0) {
                        Wine.TastingNote tastingNote = wine.getTastingNotes().get(0);
                        text.append("<BR><BR>WS Tasting Note: ");
                        text.append(tastingNote.getNote());
                        text.append(" -");
                        text.append(tastingNote.getTaster());
                    }
                    text.append("<BR><BR>Search around 300,000 Wine Spectator expert reviews on the WineRatings+ app for Android. Learn more at ");
                    text.append("<a href=\"http://apps.cellarnotes.example/\">apps.cellarnotes.example</a>");
                    text.append(" or visit the ");
                    text.append("<a href=\"http://play.google.com/store/apps/com.pridatra.wineratings/\">Play Store</a>.");
                    break;
                case SMS:
                    text.append("I found this on Wine Spectator's WineRatings+ app.\n");
                    text.append(wine.getWineryName());
                    text.append(" ");
                    text.append(wine.getWineName());
                    if (!wine.getNonVintage()) {
                        text.append(" ");
                        text.append(wine.getVintage());
                    }
                    if (!wine.isBarrelTasting()) {
                        text.append("\nWine Spectator Score: ");
                        text.append(wine.getScore());
                        text.append(" points");
                    }
                    if (wine.getTastingNotes().size() > 0) {
                        Wine.TastingNote tastingNote = wine.getTastingNotes().get(0);
                        text.append("\nWS Tasting Note: ");
                        text.append(tastingNote.getNote());
                        text.append(" -");
                        text.append(tastingNote.getTaster());
                    }
                    text.append("\nSearch around 300,000 Wine Spectator expert reviews on the WineRatings+ app for Android. Learn more at ");
                    text.append("http://apps.cellarnotes.example");
                    text.append(" or find us on the Play Store.");
                    break;
                case TWITTER:
                    text.append("What I'm Drinking: ");
                    if (!wine.isBarrelTasting()) {
                        text.append("(WS");
                        text.append(wine.getScore());
                        text.append(") ");
                    }
                    text.append(wine.getWineryName());
                    text.append(" ");
                    text.append(wine.getWineName());
                    if (!wine.getNonVintage()) {
                        text.append(" ");
                        text.append(wine.getVintage());
                    }
                    text.append(", ");
                    text.append("#WineRatings+.");
                    break;
            }
        } else if (source == Source.STORY) {
            Story story = (Story) data;
            switch (type) {
                case MAIL:
                    text.append("I found this on Wine Spectator's WineRatings+ app.<BR><BR>");
                    text.append("<a href=\"");
                    text.append(story.getUrl());
                    text.append("\">");
                    text.append(story.getTitle());
                    text.append("</a><BR><BR>");
                    text.append("Keep up on current events in wine with Wine Spectator's free app for Android, WineRatings+. Learn more at ");
                    text.append("<a href=\"http://apps.cellarnotes.example/\">apps.cellarnotes.example</a>");
                    text.append(" or visit the ");
                    text.append("<a href=\"http://play.google.com/store/apps/com.pridatra.wineratings/\">Play Store</a>");
                    text.append(". Or visit ");
                    text.append("<a href=\"http://cellarnotes.example/\">CellarNotes.example</a>");
                    text.append(" for all of our articles.");
                    break;
                case SMS:
                    text.append(story.getTitle());
                    text.append(" — found on #WineRatings+ app. ");
                    text.append(story.getUrl());
                    break;
                case TWITTER:
                    // 117 = 140 char limit minus the 23 chars reserved for the url;
                    // the title is shortened to fit beside the suffix.
                    text.append(" — found on #WineRatings+ app. ");
                    // The suffix is appended first only so that its length can be measured. It is
                    // 31 characters, so the allowance is 86. A 100-character title becomes its
                    // first 83 characters plus "..." (86 characters), which gives 117 before the
                    // url. A title of 86 characters or fewer is kept whole, and either way the
                    // title is inserted in front of the suffix.
                    int newTextAllowance = 117 - text.length();
                    if (story.getTitle().length() > newTextAllowance) {
                        text.insert(0, story.getTitle().substring(0, newTextAllowance - 3) + "...");
                    } else {
                        text.insert(0, story.getTitle());
                    }
                    text.append(story.getUrl());
                    break;
                case FACEBOOK:
                    // For FACEBOOK the url alone is the whole share text.
                    text.append(story.getUrl());
                    break;
            }
        }
        return text.toString();
    }


    /**
     * Builds the mail subject only. For a wine it is "WS Wine Review: " plus the winery, the wine
     * name and, for vintage wines, the vintage; for a story it is the title; otherwise it is
     * empty.
     */
    private String getSubject() {
        StringBuilder title = new StringBuilder();
        if (source == Source.PROFILE && data instanceof Wine) {
            Wine wine = (Wine) data;
            title.append("WS Wine Review: ");
            title.append(wine.getWineryName());
            title.append(" ");
            title.append(wine.getWineName());
            if (!wine.getNonVintage()) {
                title.append(" ");
                title.append(wine.getVintage());
            }
        } else if (source == Source.STORY) {
            title.append(((Story) data).getTitle());
        }
        return title.toString();
    }

    /**
     * Sent as the SMS "subject" extra. The zero-width space is returned only when source is null.
     */
    private String getSourceSubject() {
        if (source == Source.PROFILE) {
            return "Wine Spectator Review";
        } else if (source == Source.STORY) {
            return "Wine Spectator Article";
        } else {
            return "\u200b";
        }
    }

    /**
     * One menu row. The label and icon come from the app's activity info, and intent is an
     * ACTION_SEND already pinned to that app, which gets its type and extras only when tapped.
     */
    private class ShareIntent {
        Type type;
        String title;
        Drawable icon;
        Intent intent;

        ShareIntent(Type type, String title, Drawable icon, Intent intent) {
            this.type = type;
            this.title = title;
            this.icon = icon;
            this.intent = intent;
        }
    }

    private class ShareAdapter extends BaseAdapter implements ListAdapter {

        List<ShareIntent> shareIntents = new ArrayList<>();

        ShareAdapter() {

            // The application context's package manager is used; if it is null, the list stays
            // empty and the dialog shows no rows.
            PackageManager packageManager = MainApplication.getContext().getPackageManager();
            if (packageManager != null) {
                // The smsto: query only finds messaging apps. The row itself uses ACTION_SEND with
                // setPackage, so the send goes straight to that app without a chooser.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                List<ResolveInfo> smsApps = packageManager.queryIntentActivities(intent, 0);
                for (int i = 0; i < smsApps.size(); i++) {
                    if (smsApps.get(i) != null) {
                        ActivityInfo activity = smsApps.get(i).activityInfo;
                        shareIntents.add(new ShareIntent(
                                        Type.SMS,
                                        activity.loadLabel(packageManager).toString(),
                                        activity.loadIcon(packageManager),
                                        new Intent(Intent.ACTION_SEND).setPackage(activity.packageName)
                                ));
                    }
                }

                // An app that answers both smsto: and mailto: gets two rows, one SMS and one MAIL.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                List<ResolveInfo> mailApps = packageManager.queryIntentActivities(mailIntent, 0);
                for (int i = 0; i < mailApps.size(); i++) {
                    if (mailApps.get(i) != null) {
                        ActivityInfo activity = mailApps.get(i).activityInfo;
                        shareIntents.add(new ShareIntent(
                                Type.MAIL,
                                activity.loadLabel(packageManager).toString(),
                                activity.loadIcon(packageManager),
                                new Intent(Intent.ACTION_SEND).setPackage(activity.packageName)
                        ));
                    }
                }

                Intent twitterIntent = new Intent(Intent.ACTION_SEND);
                twitterIntent.setType("text/*");
                List<ResolveInfo> twitterApps = packageManager.queryIntentActivities(twitterIntent, 0);
                for (int i = 0; i < twitterApps.size(); i++) {
                    if (twitterApps.get(i) != null) {
                        ActivityInfo activity = twitterApps.get(i).activityInfo;
                        if (activity.packageName.contains("com.twitter")) {
                            shareIntents.add(new ShareIntent(
                                    Type.TWITTER,
                                    activity.loadLabel(packageManager).toString(),
                                    activity.loadIcon(packageManager),
                                    new Intent(Intent.ACTION_SEND).setPackage(activity.packageName)
                            ));
                        } else if (source == Source.STORY && activity.packageName.contains("com.facebook")) {
                            shareIntents.add(new ShareIntent(
                                    Type.FACEBOOK,
                                    activity.loadLabel(packageManager).toString(),
                                    activity.loadIcon(packageManager),
                                    new Intent(Intent.ACTION_SEND).setPackage(activity.packageName)
                            ));
                        }
                    }
                }

            }
        }
        @Override
        public int getCount() {
            return shareIntents.size();
        }

        @Override
        public Object getItem(int position) {
            return shareIntents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated and its children cached in a ViewHolder tag only when no recycled
            // view is given; otherwise the cached children are rebound to the new position.
            if (convertView == null) {
                convertView = MainApplication.getLayoutInflater().inflate(R.layout.share_item, null);
                holder = new ViewHolder();
                holder.shareIcon = convertView.findViewById(R.id.shareIcon);
                holder.shareText = convertView.findViewById(R.id.shareText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.shareIcon.setImageDrawable(shareIntents.get(position).icon);
            holder.shareText.setText(shareIntents.get(position).title);
            return convertView;
        }
    }
}
