/*
 * Builds a support screen with one tappable card per entry in cards. Tapping a card opens an email
 * composer with the card text in the subject and a diagnostic body. The body holds the device
 * model, API level, app version code, the stored purchase token after Preferences.awfulCrypto, and
 * the session user id. Only the first card also attaches the internal FAVORITES file through a
 * FileProvider URI.
 */
package com.pridatra.wineratings.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.constants.Preferences;
import com.pridatra.wineratings.service.user.SessionService;

import java.io.File;

public class CustomerCare extends ContentFragment{

    View supportView;
    /**
     * Each string becomes one card and the email subject suffix. The click handler also matches
     * the first string by exact text to decide on the attachment, so editing it here must be
     * mirrored there.
     */
    String[] cards = { "I lost my lists after updating", "I'm having a different issue"};

    @Override
    public String getActionBarTitle() {
        return "Customer Support";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The cards go into this view's linear_layout container, one inflated blue_chip_card per
        // string, in array order.
        supportView = inflater.inflate(R.layout.fragment_support, null);
        LinearLayout ll = supportView.findViewById(R.id.linear_layout);
        for (final String card : cards)
        {
            View v = getLayoutInflater().inflate(R.layout.blue_chip_card, null);
            TextView name = v.findViewById(R.id.name);
            name.setText(card);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception raised while building or sending the intent, such as a package
                    // lookup failure from getPackageInfo or no app able to handle the send, lands
                    // in the catch below. That catch only prints the trace, so the tap then does
                    // nothing visible.
                    try {
                        SharedPreferences sharedPreferences = MainApplication.getSharedPreferences();
                        // An absent token reads as the empty string, which is still passed through
                        // awfulCrypto and written into the body.
                        String purchaseToken = sharedPreferences.getString("purchase_token", "");
                        purchaseToken = Preferences.awfulCrypto(purchaseToken, true);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("plain/text");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@company.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, "WineRatings+ Issue Report: " + card);
                        String emailBody = "Device: " + Build.MODEL + "\n\nAPI Version: " + Build.VERSION.SDK_INT
                                + " \n\nApp version: " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode
                                + "\n\nPurchase Token: " + purchaseToken + "\n\nUser_id: " + SessionService.getInstance().getToken().getUserId();
                        i.putExtra(Intent.EXTRA_TEXT, emailBody);

                        if(card.equals("I lost my lists after updating")){
                            File myFile = new File(MainApplication.getContext().getFilesDir(), "FAVORITES");
                            // When the file is missing, the email is still sent, just without an
                            // attachment.
                            if(myFile.exists()){
                                // The authority string must match a FileProvider declared in the
                                // manifest, or getUriForFile throws into the catch. The read-grant
                                // flag lets the receiving mail app open the content URI.
                                Uri fileUri = FileProvider.getUriForFile(getContext(), "com.pridatra.wineratings.provider", myFile);
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                i.putExtra(Intent.EXTRA_STREAM, fileUri);
                            }
                        }
                        getContext().startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ll.addView(v);
        }
        return supportView;
    }
}
