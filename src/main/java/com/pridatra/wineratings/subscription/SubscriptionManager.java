/*
 * Wraps a billing client for one monthly subscription product. It connects to the billing service,
 * loads the product's details and price, launches the purchase flow and receives purchase results.
 * A successful or already-owned purchase leads to restoreSubscription, which turns the purchase
 * into a server session. It reuses a saved session token if there is one, else exchanges a saved
 * refresh token, else asks the server for a refresh token based on the purchase, and falls back to
 * re-querying the store's purchases. Tokens and the subscriber flag live in the application's
 * shared preferences, results go to the SubscriptionChangedListener, and every billing call passes
 * through executeServiceRequest, which connects first when needed.
 */
package com.pridatra.wineratings.subscription;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.constants.Preferences;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.user.RefreshToken;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.service.user.SessionToken;
import com.pridatra.wineratings.service.user.UserAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor registers this instance as the billing client's purchase listener, so every
 * purchase-flow result arrives in onPurchasesUpdated.
 */
public class SubscriptionManager implements PurchasesUpdatedListener{
    private static final String TAG = "BillingManager";
    /**
     * Set true only when setup finishes with OK, and cleared on a service disconnect or by
     * disconnect(); executeServiceRequest reads it to choose between running a request now and
     * reconnecting first.
     */
    private boolean mIsServiceConnected;
    /**
     * Last product details loaded by querySkuDetails; initiatePurchaseFlow builds its parameters
     * from it, and getPrice returns null until it is set.
     */
    private SkuDetails mDetails;
    private BillingClient mBillingClient;
    /**
     * Last purchase taken from a successful update; getRefreshToken sends it to the server, and it
     * stays null until a purchase list with entries arrives.
     */
    private Purchase mPurchase;
    private boolean isSubscribed = false;
    private Activity activity;

    public SubscriptionChangedListener getSubscriptionChangedListener() {
        return subscriptionChangedListener;
    }

    public void setSubscriptionChangedListener(SubscriptionChangedListener subscriptionChangedListener) {
        this.subscriptionChangedListener = subscriptionChangedListener;
    }

    /**
     * Callbacks on this listener are made with no null check, so it must be set before any price,
     * purchase or restore result arrives.
     */
    SubscriptionChangedListener subscriptionChangedListener;

    /**
     * The Subscription callbacks report the purchase path, the Restore callbacks report the path
     * started by hardRestorePurchase, and onPriceUpdated fires after product details load.
     */
    public interface SubscriptionChangedListener {
        void onSubscriptionSucceeded();
        void onSubscriptionFailed();
        void onRestoreSucceeded();
        void onRestoreFailed();
        void onPriceUpdated();
    }

    /**
     * Only builds the client; the connection is opened later, by startServiceConnection or by the
     * first request sent through executeServiceRequest.
     */
    public SubscriptionManager(Activity activity, SubscriptionChangedListener subscriptionChangedListener) {
        this.activity = activity;
        this.subscriptionChangedListener = subscriptionChangedListener;

        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();

    }

    /**
     * executeOnSuccess runs only when setup reports OK; on any other code it is dropped and the
     * connected flag is left unchanged. A null runnable just opens the connection.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before it runs.
                mIsServiceConnected = false;
            }
        });
    }
    /**
     * Requests subscription details for the single monthly product; when purchase is true, the
     * purchase flow starts inside the callback so that it always runs after mDetails has been
     * filled.
     */
    public void querySkuDetails(final Boolean purchase) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                final List<String> skuList = new ArrayList<>();
                skuList.add("com.pridatra.wineratings.monthly");
                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode,
                                                             List<SkuDetails> skuDetailsList) {
                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                    // Keeps the last entry of the list. An empty OK list leaves
                                    // mDetails unchanged but still calls onPriceUpdated.
                                    for (SkuDetails details : skuDetailsList) {
                                        mDetails = details;
                                    }
                                    subscriptionChangedListener.onPriceUpdated();
                                    if(purchase) {initiatePurchaseFlow();}
                                }
                            }
                        });
            }
        };

        executeServiceRequest(queryToExecute);
    }

    public String getPrice(){
        if(mDetails != null) {return mDetails.getPrice();}
        else {return null;}
    }


    /**
     * endConnection is called only while connected, but the flag is cleared either way.
     */
    public void disconnect() {
        if (mIsServiceConnected) {
            mBillingClient.endConnection();
        }
        mIsServiceConnected = false;
    }

    /**
     * Results from the store's purchase flow count as a new subscription, so the restore flag
     * passed on is false.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        onPurchasesUpdated(false, responseCode, purchases);
    }

    /**
     * With an OK code and a list, it stores the purchase time, auto-renew state and encoded token,
     * then calls restoreSubscription. With ALREADY_OWNED, it calls restoreSubscription without
     * updating mPurchase. A cancel or any other code calls onSubscriptionFailed, even when
     * fromRestore is true.
     */
    private void onPurchasesUpdated(Boolean fromRestore, int responseCode, @Nullable List<Purchase> purchases){
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                mPurchase = purchase; // only setting mPurchase on success
            }
            // An empty list with no earlier purchase reaches this check with mPurchase null and
            // reports onRestoreFailed.
            if(mPurchase != null) {
                MainApplication.getSharedPreferences().edit().putLong("purchase_time",mPurchase.getPurchaseTime()).apply();
                MainApplication.getSharedPreferences().edit().putBoolean("auto_renews", mPurchase.isAutoRenewing()).apply();
                MainApplication.getSharedPreferences().edit().putString("purchase_token", Preferences.awfulCrypto(mPurchase.getPurchaseToken(), false)).apply();
                restoreSubscription(fromRestore);
            }else{
                subscriptionChangedListener.onRestoreFailed();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            subscriptionChangedListener.onSubscriptionFailed();
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            restoreSubscription(fromRestore);
        } else {
            subscriptionChangedListener.onSubscriptionFailed();
        }
    }

    public Purchase getPurchase(){
        return mPurchase;
    }

    /**
     * Reuses cached details when present; otherwise a details query is made with purchase set to
     * true, so the flow launches once the details arrive.
     */
    public void purchaseSubscription() {
        if(mDetails != null){
            initiatePurchaseFlow();
        }else{
            querySkuDetails(true);
        }
    }
    /**
     * Passes mDetails as it stands, so call this only after details have loaded, as
     * purchaseSubscription and querySkuDetails do.
     */
    public void initiatePurchaseFlow(){
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                        Log.d(TAG, "Launching in-app purchase flow");

                        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mDetails).build();
                        mBillingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    public void startPurchaseSubscription(){
        purchaseSubscription();
    }


    /**
     * Exchanges the saved refresh token for a session token, then saves it and starts a session.
     * It does nothing when no refresh token is saved, and it is static, so it needs no manager
     * instance.
     */
    public static void restoreSessionToken2() {
        Log.e("restore", "main f");
        Receiver receiver = new Receiver<SessionToken>() {
            @Override
            public void onRequestSucceeded(SessionToken sessionToken) {
                MainApplication.saveToPreferences("session_token_test", MainApplication.getMoshi().adapter(SessionToken.class).toJson(sessionToken));
                SessionService.getInstance().newSession(sessionToken);
            }
            @Override
            public void onRequestFailed(int errorCode) {
            }
        };
        getSessionTokenForApiCall(receiver);
    }

    public void restoreSubscription(final Boolean fromRestore) {

        final SessionToken savedSessionToken = restoreSessionToken();

        // A valid saved session token is used with no network call: access is flagged true, the
        // session starts and success is reported at once.
        if (savedSessionToken != null && savedSessionToken.isValid()) {
            MainApplication.getSharedPreferences().edit().putBoolean("subscriber_access", true).apply();
            SessionService.getInstance().newSession(savedSessionToken);
            if (fromRestore) {
                subscriptionChangedListener.onRestoreSucceeded();
            } else {
                subscriptionChangedListener.onSubscriptionSucceeded();
            }


        } else {
            // Otherwise a token is fetched through the getSessionToken chain. On success its JSON
            // is saved, so the next call can take the fast path above.
            Receiver receiver = new Receiver<SessionToken>() {
                @Override
                public void onRequestSucceeded(SessionToken sessionToken) {
                    MainApplication.saveToPreferences("session_token_test", MainApplication.getMoshi().adapter(SessionToken.class).toJson(sessionToken));
                    MainApplication.getSharedPreferences().edit().putBoolean("subscriber_access",true).apply();
                    SessionService.getInstance().newSession(sessionToken);
                    Log.e("restore", "restored s token " + String.valueOf(fromRestore));
                    if (fromRestore) {
                        subscriptionChangedListener.onRestoreSucceeded();
                    } else {
                        subscriptionChangedListener.onSubscriptionSucceeded();
                    }
                }

                @Override
                public void onRequestFailed(int errorCode) {
                    // On 401 the saved refresh token is dropped and the restore runs again, so the
                    // retry's getSessionToken goes straight to getRefreshToken.
                    if (errorCode == 401) {
                        MainApplication.removeFromPreferences("refresh_token_test");
                        restoreSubscription(fromRestore);
                    }
                    // The saved session token and the access flag are cleared, and the failure is
                    // reported on the path that fromRestore selects.
                    MainApplication.removeFromPreferences("session_token_test");
                    MainApplication.getSharedPreferences().edit().putBoolean("subscriber_access",false).apply();
                    if (fromRestore) {subscriptionChangedListener.onRestoreFailed();}
                    else {subscriptionChangedListener.onSubscriptionFailed();}
                }
            };
            getSessionToken(receiver);
        }
    }

    /**
     * Returns null when nothing is saved or the saved JSON fails to parse, so callers treat a
     * corrupt token like a missing one.
     */
    private static SessionToken restoreSessionToken() {
        String savedSessionTokenJson = MainApplication.loadFromPreferences("session_token_test");
        if (savedSessionTokenJson != null) {
            try {
                SessionToken savedSessionToken = MainApplication.getMoshi().adapter(SessionToken.class).fromJson(savedSessionTokenJson);
                return savedSessionToken;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Two stages: a saved refresh token is exchanged for a session token, and a 401 there falls
     * back to getting a new refresh token from the purchase. refreshTokenReceiver saves the new
     * refresh token and requests the session token with it.
     */
    private void getSessionToken(final Receiver<SessionToken> receiver) {
        Receiver refreshTokenReceiver = new Receiver<RefreshToken>() {
            @Override
            public void onRequestSucceeded(RefreshToken responseObject) {
                MainApplication.saveToPreferences("refresh_token_test", MainApplication.getMoshi().adapter(RefreshToken.class).toJson(responseObject));
                // This second session request reports straight to the outer receiver, so a 401
                // here is not retried.
                UserAPI.getInstance().getSessionToken(receiver, responseObject.getToken());
            }

            @Override
            public void onRequestFailed(int errorCode) {
                // A failed refresh-token request clears any saved refresh token before passing the
                // error on.
                MainApplication.removeFromPreferences("refresh_token_test");
                receiver.onRequestFailed(errorCode);
            }
        };

        final RefreshToken savedRefreshToken = restoreRefreshToken();
        if (savedRefreshToken != null) {
            Receiver<SessionToken> sessionTokenReceiver = new Receiver<SessionToken>() {
                @Override
                public void onRequestSucceeded(SessionToken responseObject) {
                    receiver.onRequestSucceeded(responseObject);
                }

                @Override
                public void onRequestFailed(int errorCode) {
                    if (errorCode == 401) {
                        getRefreshToken(refreshTokenReceiver);
                    } else {
                        receiver.onRequestFailed(errorCode);
                    }
                }
            };
            UserAPI.getInstance().getSessionToken(sessionTokenReceiver, savedRefreshToken.getToken());
        } else {
            getRefreshToken(refreshTokenReceiver);
        }
    }
    /**
     * Same exchange as the first stage of getSessionToken, with no refresh-token fallback. When no
     * refresh token is saved, no request is made.
     */
    private static void getSessionTokenForApiCall(final Receiver<SessionToken> receiver) {

        final RefreshToken savedRefreshToken = restoreRefreshToken();
        if (savedRefreshToken != null) {
            Receiver<SessionToken> sessionTokenReceiver = new Receiver<SessionToken>() {
                @Override
                public void onRequestSucceeded(SessionToken responseObject) {
                    receiver.onRequestSucceeded(responseObject);
                }

                @Override
                public void onRequestFailed(int errorCode) {

                    }

            };
            UserAPI.getInstance().getSessionToken(sessionTokenReceiver, savedRefreshToken.getToken());
        }
    }

    /**
     * Mirrors restoreSessionToken for the refresh token: null when it is absent or unparseable.
     */
    private static RefreshToken restoreRefreshToken() {
        String savedRefreshTokenJson = MainApplication.loadFromPreferences("refresh_token_test");
        if (savedRefreshTokenJson != null) {
            try {
                RefreshToken savedRefreshToken = MainApplication.getMoshi().adapter(RefreshToken.class).fromJson(savedRefreshTokenJson);
                return savedRefreshToken;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends mPurchase to the server to obtain a refresh token. With no purchase, or on a 401, it
     * calls queryPurchases instead. Its result comes back through onPurchasesUpdated and
     * restoreSubscription, not through the given receiver.
     */
    private void getRefreshToken(final Receiver<RefreshToken> receiver) {
        if (mPurchase != null) {
            Receiver<RefreshToken> refreshTokenReceiver = new Receiver<RefreshToken>() {
                @Override
                public void onRequestSucceeded(RefreshToken responseObject) {
                    receiver.onRequestSucceeded(responseObject);
                }

                @Override
                public void onRequestFailed(int errorCode) {
                    if (errorCode == 401) {
                        queryPurchases();
                    } else {
                        receiver.onRequestFailed(errorCode);
                    }
                }
            };
            UserAPI.getInstance().getRefreshToken(refreshTokenReceiver, mPurchase);
        } else {
            queryPurchases();
        }
    }

    /**
     * Clearing both tokens first stops restoreSubscription from reusing them. The purchase history
     * is then fed in with fromRestore true, so the Restore callbacks report the outcome.
     */
    public void hardRestorePurchase(){

        MainApplication.removeFromPreferences("session_token_test");
        MainApplication.removeFromPreferences("refresh_token_test");
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                    mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                            onPurchasesUpdated(true,responseCode,purchasesList);
                        }
                    });}
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * Reads the subscription purchases that the billing client returns synchronously, inside the
     * request runnable, and hands the result to onQueryPurchasesFinished.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {

                    Purchase.PurchasesResult purchasesResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    onQueryPurchasesFinished(purchasesResult);
                }

        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * When connected, the runnable runs right away on the calling thread. Otherwise it is deferred
     * until setup succeeds, and it is dropped if setup fails.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * A bad result code returns after a log line, without calling any listener.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        // Update the UI and purchases inventory with new list of purchases
        onPurchasesUpdated(0,result.getPurchasesList());
    }

}
