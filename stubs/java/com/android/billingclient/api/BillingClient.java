// Stand-in for Play Billing 1.x: connects, prices the asked SKUs and answers unpaid. Only test
// code places a purchase, through testPurchases; with none placed, no purchase is ever reported.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The price answered for every SKU. */
    static final String PRICE = "$4.99";

    /** Purchases the store owns. Main code never adds to it; only tests do. */
    public static final List<Purchase> testPurchases = new ArrayList<>();

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        // Nothing is held open.
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(PRICE));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /** With nothing placed by a test, the buyer is taken to have cancelled. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> owned = new ArrayList<>(testPurchases);
        if (owned.isEmpty()) {
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        } else {
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, owned));
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(testPurchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<Purchase> owned = new ArrayList<>(testPurchases);
        handler.post(() -> historyListener.onPurchaseHistoryResponse(BillingResponse.OK, owned));
    }
}
