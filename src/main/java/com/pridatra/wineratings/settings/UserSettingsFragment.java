/*
 * Builds the settings screen: a display-name field and profile picture at the top, cards for
 * customer care, subscription status and home-page choice, and one row for each notification
 * category. The display name and chosen home page are written to the app's shared preferences as
 * the user changes them. The subscription card text is derived from the stored "purchase_time" and
 * "auto_renews" values. onCreateView assigns settingsView and settingsCards, so it must run before
 * setupView and HomePageDialog, which both use them. Tapping a card or row pushes another
 * fragment, opens the home-page dialog, or leaves the app for the store's subscription page.
 */
package com.pridatra.wineratings.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.constants.Tab;
import com.pridatra.wineratings.profile.CustomerCare;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserSettingsFragment extends ContentFragment
{
  /**
   * Holds the home-page card; HomePageDialog rewrites the subtitle of this layout's last child, so
   * that card must stay the last view added here.
   */
  LinearLayout settingsCards;
  View         settingsView;

  private static final String HOME_PAGE_P = "Home Page Preference";
  private static final String CUSTOMER_CARE = "Customer Care";
  private static final String SUBSCRIPTION_STATUS = "Subscription Status";
  private static final String NEWS_FEED = "News Feed";
  private static final String WINE_RATINGS = "Wine Ratings";
  private static final String VINTAGE_CHARTS = "Vintage Charts";

  /**
   * Array order sets the order of the notification rows; the VINTAGE_CHARTS row, listed last,
   * hides its bottom divider in setupView.
   */
  String[] notifications = {WINE_RATINGS, NEWS_FEED, VINTAGE_CHARTS};
  LinearLayout notificationsLayout;

  public UserSettingsFragment()
  {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    settingsView = inflater.inflate(R.layout.fragment_user_settings, null);

    settingsCards = settingsView.findViewById(R.id.settings_cards);
    notificationsLayout = settingsView.findViewById(R.id.notifications_layout);
    final EditText displayName = settingsView.findViewById(R.id.user_name);

    // The empty default means a fresh install shows an empty name field.
    displayName.setText(MainApplication.getSharedPreferences().getString("user_name", ""));

    displayName.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {

      }

      @Override
      public void afterTextChanged(Editable s)
      {
        // Every edit is saved, even an empty string, but the main activity only gets non-empty
        // names, so clearing the field leaves the previous name shown there.
        MainApplication.getSharedPreferences().edit().putString("user_name", s.toString()).apply();

        if (!s.toString().equals(""))
          getMainActivity().setUserName(s.toString());
      }
    });

    final ImageView userImage = settingsView.findViewById(R.id.user_image);

    // loadImageFromStorage returns null when the file cannot be read or decoded, and the layout's
    // default image then stays.
    if (loadImageFromStorage() != null)
      userImage.setImageBitmap(loadImageFromStorage());

    settingsView.findViewById(R.id.image_layout).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        getMainActivity().uploadImage();
      }
    });

    setupView();
    return settingsView;
  }


  /**
   * Adds the customer-care and subscription cards to linear_layout, the home-page card to
   * settingsCards, and one inflated row per entry of notifications; calling it a second time would
   * add a duplicate of each view.
   */
  void setupView()
  {
    Calendar cal = new GregorianCalendar();
    Date purchaseDate;
    long l;

    try {
      // A missing key yields 0, and the catch also maps a failed read to 0; either way the status
      // below becomes the test subscription text.
      l = MainApplication.getSharedPreferences().getLong("purchase_time", 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();

      l = 0;
    }

    purchaseDate = new Date(l);
    cal.setTime(purchaseDate);
    // Renewal is the purchase time plus one calendar month; Calendar clamps to the month's end, so
    // a purchase on the 31st before a 30-day month renews on the 30th.
    cal.add(Calendar.MONTH, 1);

    Date renewalDate = cal.getTime();
    // Formatted with the device's default locale and time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    String renewalDateString = sdf.format(renewalDate);

    String status;

    if (MainApplication.getSharedPreferences().getBoolean("auto_renews", false))
    {
      status = "Status: Active.  Renews on: " + renewalDateString;
    }
    else
    {
      status = "Status: Active.  Cancels on: " + renewalDateString;
    }

    // A zero timestamp overrides both texts above, so no renewal date one month after the epoch is
    // ever shown.
    if (l == 0)
      status = "Status: Test Subscription.  Expires: Never";

    String homePage = getResources().getString(R.string.home_page);
    // The "News" default must match the one in HomePageDialog, so the card and the dialog's
    // checkmark agree before any choice is saved.
    String home = MainApplication.getSharedPreferences().getString("home_page", "News");

    LinearLayout linearLayout = settingsView.findViewById(R.id.linear_layout);

    linearLayout.addView(settingsCard(CUSTOMER_CARE, ""));
    linearLayout.addView(settingsCard(SUBSCRIPTION_STATUS, status));

    // Added last so that HomePageDialog's getChildAt(getChildCount() - 1) finds this card.
    settingsCards.addView(settingsCard(HOME_PAGE_P, homePage  + " " + home));

    for(final String notification : notifications)
    {
      View child = getLayoutInflater().inflate(R.layout.child_region, notificationsLayout, false);

      ImageView icon = child.findViewById(R.id.icon);
      View bottomLine = child.findViewById(R.id.line);

      // A name not listed here keeps the layout's default icon.
      switch (notification)
      {
        case NEWS_FEED:
          icon.setImageResource(R.drawable.notifications_news);
          break;
        case VINTAGE_CHARTS:
          icon.setImageResource(R.drawable.notifications_vintage_charts);
          bottomLine.setVisibility(View.GONE);
          break;
        case WINE_RATINGS:
          icon.setImageResource(R.drawable.notifications_wine_ratings);
          break;
      }

      child.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          pushFragment(NotificationsFragment.newInstance(notification));
        }
      });

      ((TextView)child.findViewById(R.id.name)).setText(notification);
      notificationsLayout.addView(child);
    }

  }


  /**
   * Inflated against settingsCards only for layout params; the caller adds the view. The tap
   * action is picked by matching title against three constants, so a card with any other title
   * does nothing when tapped.
   */
  public View settingsCard(final String title, String subtitle)
  {
    View view = getLayoutInflater().inflate(R.layout.user_settings_card, settingsCards, false);

    ((TextView) view.findViewById(R.id.title)).setText(title);

    // subtitle must not be null; an empty string hides the subtitle line, as on the customer care
    // card.
    if (!subtitle.equals(""))
    {
      ((TextView) view.findViewById(R.id.subtitle)).setText(subtitle);
    }
    else
    {
      view.findViewById(R.id.subtitle).setVisibility(View.GONE);
    }

    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        switch (title)
        {
          case HOME_PAGE_P:
            HomePageDialog().show();
            break;
          case CUSTOMER_CARE:

              pushFragment(new CustomerCare());

            break;
          case SUBSCRIPTION_STATUS:
            openPlayStore();
            break;
        }
      }
    });

    return view;
  }


  private void openPlayStore()
  {
    try
    {
      // Tries the store app's own URI scheme first and falls back to the web subscriptions page
      // when no installed app handles it.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://account/subscriptions")));
    }
    catch (ActivityNotFoundException anfe)
    {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
    }
  }


  /**
   * Builds a new dialog listing each name from Tab.AllTabs, with a check on the saved home page;
   * the caller shows it.
   */
  Dialog HomePageDialog()
  {
    final Dialog dialog = new Dialog(getContext());
    View dialogView = getLayoutInflater().inflate(R.layout.home_page_dialog, null);

    LinearLayout ll = dialogView.findViewById(R.id.pages);

    for (final String tab : Tab.AllTabs())
    {
      View child = getLayoutInflater().inflate(R.layout.tab_name, ll, false);

      ((TextView) child.findViewById(R.id.name)).setText(tab);

      if (MainApplication.getSharedPreferences().getString("home_page", "News").equals(tab))
        child.findViewById(R.id.check).setVisibility(View.VISIBLE);

      ll.addView(child);

      child.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Saves the choice, rereads it to rebuild the home-page card subtitle, closes the dialog
          // and reports the new default tab to analytics.
          MainApplication.getSharedPreferences().edit().putString("home_page", tab).apply();

          StringBuilder stringBuilder = new StringBuilder(getResources().getString(R.string.home_page) + " " +
              MainApplication.getSharedPreferences().getString("home_page", "News"));

          ((TextView) (settingsCards.getChildAt(settingsCards.getChildCount() - 1).findViewById(R.id.subtitle))).
              setText(stringBuilder);

          dialog.dismiss();

          getMainActivity().getNewAnalytics().defaultTab(tab);
        }
      });
    }

    dialog.setContentView(dialogView);
    // Outside touches are ignored; the Cancel button or a tab row closes the dialog.
    dialog.setCanceledOnTouchOutside(false);


    dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });

    return dialog;
  }


  @Override
  public String getActionBarTitle()
  {
    return "Settings";
  }


  @Override
  public boolean onBackPressed()
  {
    getMainActivity().setProfileActionBar();
    // Returning false lets normal back handling continue once the profile action bar is restored.
    return false;
  }


  /**
   * Reads profile.jpg from the root of external storage; returns null when opening or reading
   * fails, or when decodeStream cannot decode the data.
   */
  private Bitmap loadImageFromStorage()
  {
    Bitmap bitmap = null;

    try
    {
      String path = Environment.getExternalStorageDirectory().toString();
      File f = new File(path, "profile.jpg");
      FileInputStream in = new FileInputStream(f);
      bitmap = BitmapFactory.decodeStream(in);
      in.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return bitmap;
  }

}
