/*
 * Shows the subscription offer and drives purchase and restore through a SubscriptionManager,
 * which reports back through the listener callbacks here. onCreate builds the manager and requests
 * SKU details, and the price callback fills in the purchase button. Purchase and restore both show
 * the progress bar, and each success or failure callback hides it. Both successes update member
 * status, hide the fragment and disconnect the manager. SessionService's dialog-open flag is set
 * in onStart and cleared on close and on success. changeTab moves the pager off the Profile tab
 * when the offer is closed or fails.
 */
package com.pridatra.wineratings.subscription;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.wine.WineListService;

public class SubscribeFragment extends ContentFragment implements SubscriptionManager.SubscriptionChangedListener
{
  View subscribeView;
  private SubscriptionManager subscriptionManager;
  Button purchaseButton;
  ProgressBar pb;

  @Override
  public void onPriceUpdated()
  {
    purchaseButton.setText(subscriptionManager.getPrice() + "\nBilled Monthly");
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Not retained, so a configuration change recreates the fragment and a new SubscriptionManager
    // with it.
    setRetainInstance(false);

    // Setup our In App Billing Manager
    subscriptionManager = new SubscriptionManager(getActivity(), this);
    subscriptionManager.querySkuDetails(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    subscribeView = inflater.inflate(R.layout.subscribe_view_b, null);

    purchaseButton = subscribeView.findViewById(R.id.purchase);

    pb = subscribeView.findViewById(R.id.pb);

    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // Logs the screen size in pixels at error level; the value is not used elsewhere.
    Log.e("h / w", " " + metrics.heightPixels + " " + metrics.widthPixels);


    subscribeView.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showOverlay(SubscribeWebView.newInstance("Privacy Policy", "http://www.publisher.example/display/show/id/privacy-policy"));
      }
    });

    subscribeView.findViewById(R.id.terms_service).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showOverlay(SubscribeWebView.newInstance("Terms of Service", "http://www.publisher.example/display/show/id/terms-of-service"));
      }
    });


    subscribeView.findViewById(R.id.purchase).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The spinner stays up until onSubscriptionSucceeded or onSubscriptionFailed hides it.
        pb.setVisibility(View.VISIBLE);
        getMainActivity().getNewAnalytics().subscription("purchase_start", "b");
        subscriptionManager.startPurchaseSubscription();
      }
    });

    subscribeView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Logs the dismissal, clears the dialog flag, moves the pager off Profile, then hides this
        // fragment.
        getMainActivity().getNewAnalytics().subscription("free_content", "b");

        SessionService.getInstance().setDialogOpen(false);
        changeTab();
        back();
      }
    });

    subscribeView.findViewById(R.id.restore_device).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        pb.setVisibility(View.VISIBLE);

        // Results arrive through onRestoreSucceeded or onRestoreFailed.
        subscriptionManager.hardRestorePurchase();

      }
    });

    return subscribeView;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Sets the flag on every start; only the close button and the two success callbacks clear it.
    SessionService.getInstance().setDialogOpen(true);
  }

  @Override
  public void onSubscriptionSucceeded()
  {
    getMainActivity().setMemberStatus();

    pb.setVisibility(View.GONE);
    SessionService.getInstance().setDialogOpen(false);


    Toast.makeText(MainApplication.getContext(), "Successfully purchased subscription", Toast.LENGTH_LONG).show();


    // Hides the fragment before disconnecting the manager.
    back();
    subscriptionManager.disconnect();
  }


  /**
   * Any exception thrown while hiding is printed and swallowed.
   */
  void back()
  {
    try
    {
      getMainActivity().hide(this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  @Override
  public void onRestoreSucceeded()
  {
    SessionService.getInstance().setDialogOpen(false);
    // A failure here does not stop the rest of the restore handling.
    try
    {
      getMainActivity().setMemberStatus();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    pb.setVisibility(View.GONE);

    Toast.makeText(MainApplication.getContext(), "Successfully restored subscription", Toast.LENGTH_LONG).show();

    // Migrate favorites once if no migration has been attempted yet
    if (!WineListService.getInstance().didAttemptFavoritesMigration())
    {
      WineListService.getInstance().migrateFavorites();
    }

    back();
    subscriptionManager.disconnect();
  }

  @Override
  public void onSubscriptionFailed()
  {
    pb.setVisibility(View.GONE);
    changeTab();
    Toast.makeText(MainApplication.getContext(), "Failed to purchase subscription", Toast.LENGTH_LONG).show();
  }

  @Override
  public void onRestoreFailed()
  {
    pb.setVisibility(View.GONE);
    handleFailure();
  }

  /**
   * Unlike a failed purchase, a failed restore shows a Snackbar with a Report action that opens an
   * email; exceptions from building it are ignored.
   */
  void handleFailure()
  {

    changeTab();

    try
    {
      Snackbar snackbar = Snackbar.make(subscribeView, "Failed to restore subscription", Snackbar.LENGTH_LONG);

      snackbar.setAction("Report", new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          emailSupport();
        }
      });

      snackbar.show();
    }
    catch (Exception e)
    {
    }
  }

  void emailSupport()
  {
    try
    {
      // If getPurchase returns null, the NullPointerException is caught below and no email is
      // sent.
      String purchaseToken = subscriptionManager.getPurchase().getPurchaseToken();

      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.setType("plain/text");
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@publisher.example"});
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, "WineRatings+ Issue Report: can't activate device");
      // The body lists device model, API level, app versionCode and purchase token, each followed
      // by a blank line.
      emailIntent.putExtra(Intent.EXTRA_TEXT,
          "Device: " + Build.MODEL + "\n\n" +
              "API Version: " + Build.VERSION.SDK_INT + " \n\n" +
              "App version: " + MainApplication.getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode + "\n\n" +
              "Purchase Token: " + purchaseToken);
      MainApplication.getContext().startActivity(emailIntent);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Adds the fragment to the activity's overlay container with slide animations and puts it on the
   * back stack, so a back press pops it.
   */
  public void showOverlay(Fragment fragment)
  {
    getMainActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
        .add(R.id.overlay, fragment)
        .addToBackStack(null).commit();

  }

  public void changeTab()
  {
    // Only acts when the pager is on the Profile tab. It then returns to the stored "last_tab", or
    // page 0 if none is stored.
    if (getMainActivity().getViewPager().getCurrentItem() == MainActivity.PROFILE_TAB)
    {
      int tabIndex = MainApplication.getSharedPreferences().getInt("last_tab", 0);

      getMainActivity().getViewPager().setCurrentItem(tabIndex);
    }
  }
}
