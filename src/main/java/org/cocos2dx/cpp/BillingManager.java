/*
 * Connects native purchase requests to an IabHelper and reports results through the four native
 * callbacks. The constructor stores the activity; init then creates the helper and starts setup,
 * whose listener records OK or ERROR in initStatus. buy routes by that status: it retries setup
 * after an error and fails with code 2 while the status is still NONE. requestPurchase runs the
 * purchase flow and consumes consumables, and restore reports owned SKUs as one comma-joined
 * string. The host activity must forward onActivityResult and onDestroy. All state is static, so
 * the activity from the most recent constructor call is the one used.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.cocos2dx.cpp.billing.IabHelper;
import org.cocos2dx.cpp.billing.IabResult;
import org.cocos2dx.cpp.billing.Inventory;
import org.cocos2dx.cpp.billing.Purchase;

public class BillingManager {

    /**
     * Setup state, written only by the setup listeners in init and buy; it stays NONE until the
     * first setup result arrives.
     */
    public static final int INIT_STATUS_NONE = 0;
    public static final int INIT_STATUS_ERROR = 1;
    public static final int INIT_STATUS_OK = 2;

    /**
     * Type codes passed to buy; requestPurchase acts only on CONSUMABLE and NON_CONSUMABLE, and
     * any other value launches no flow and triggers no callback.
     */
    public static final int PRODUCT_TYPE_CONSUMABLE = 0;
    public static final int PRODUCT_TYPE_NON_CONSUMABLE = 1;
    public static final int PRODUCT_TYPE_AUTO_RENEWABLE_SUBSCRIPTION = 2;
    public static final int PRODUCT_TYPE_FREE_SUBSCRIPTION = 3;
    public static final int PRODUCT_TYPE_NON_RENEWING_SUBSCRIPTION = 4;

    /**
     * Implemented natively; code is the helper's response code, except for the 2 that buy passes
     * while the status is NONE.
     */
    static native void onPurchaseFailure(String productId, int code);

    static native void onPurchaseSuccess(String productId);

    static native void onRestoreFailure(int code);

    /**
     * productIds holds the owned SKUs joined by commas, or is empty when none are owned.
     */
    static native void onRestoreSuccess(String productIds);

    /**
     * Shared static state: activity comes from the constructor, initStatus from the setup
     * listeners and iabHelper from init; buy and restore assume init has already run.
     */
    static Activity activity;
    static int initStatus = INIT_STATUS_NONE;
    static IabHelper iabHelper = null;

    /**
     * Has to run before init, which passes this activity to the new helper.
     */
    public BillingManager(Activity activity) {
        BillingManager.activity = activity;
    }

    /**
     * On ERROR, setup is retried on the same helper; if it succeeds, the status becomes OK and the
     * purchase goes ahead, and if it fails, the new setup response is reported. On NONE, including
     * while the first setup is still pending, the call fails at once with code 2.
     */
    public static void buy(final String productID, final int productType) {
        switch (initStatus) {
            case INIT_STATUS_ERROR: {
                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isFailure()) {
                            onPurchaseFailure(productID, result.getResponse());
                        } else {
                            initStatus = INIT_STATUS_OK;
                            requestPurchase(productID, productType);
                        }
                    }
                });
                break;
            }
            case INIT_STATUS_OK: {
                requestPurchase(productID, productType);
                break;
            }
            default: {
                onPurchaseFailure(productID, 2);
                break;
            }
        }
    }

    /**
     * Setup finishes asynchronously; until its listener fires, initStatus stays NONE and buy fails
     * with code 2.
     */
    public static void init(String base64EncodedPublicKey) {
        iabHelper = new IabHelper(activity, base64EncodedPublicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // ERROR is not final, because buy retries setup whenever it finds this status.
                initStatus = result.isSuccess() ? INIT_STATUS_OK : INIT_STATUS_ERROR;
            }
        });
    }

    /**
     * Passes results to the helper so it can match request code 10001 and finish a purchase flow;
     * it does nothing before init has created the helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) { iabHelper.handleActivityResult(requestCode, resultCode, data); }
    }

    public void onDestroy() {
        if (iabHelper != null) { iabHelper.dispose(); }
    }

    /**
     * 10001 is the request code that comes back through onActivityResult to the helper.
     */
    static void requestPurchase(final String productID, int productType) {
        if (productType == PRODUCT_TYPE_CONSUMABLE) {
            // A consumable is consumed right after a successful purchase, and success is reported
            // only once consumption succeeds, so the product can be bought again.
            iabHelper.launchPurchaseFlow(
                    activity,
                    productID,
                    10001,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (result.isSuccess()) {
                                iabHelper.consumeAsync(
                                        purchase,
                                        new IabHelper.OnConsumeFinishedListener() {
                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                if (result.isSuccess()) {
                                                    // Reports the SKU of the consumed purchase, not the
                                                    // productID argument.
                                                    onPurchaseSuccess(purchase.getSku());
                                                } else {
                                                    onPurchaseFailure(productID, result.getResponse());
                                                }
                                            }
                                        }
                                );
                            } else if (result.getResponse() == 7) {
                                // On response 7, the inventory is queried and the stored purchase
                                // of productID is consumed, and success or failure is then
                                // reported as for a new purchase.
                                activity.runOnUiThread(
                                        new Runnable() {
                                            public void run() {
                                                iabHelper.queryInventoryAsync(
                                                        new IabHelper.QueryInventoryFinishedListener() {
                                                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                                                if (result.isFailure()) {
                                                                    onPurchaseFailure(productID, result.getResponse());
                                                                } else {
                                                                    iabHelper.consumeAsync(
                                                                            inv.getPurchase(productID),
                                                                            new IabHelper.OnConsumeFinishedListener() {
                                                                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                                                    if (result.isSuccess()) {
                                                                                        onPurchaseSuccess(purchase.getSku());
                                                                                    } else {
                                                                                        onPurchaseFailure(productID, result.getResponse());
                                                                                    }
                                                                                }
                                                                            }
                                                                    );
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                );
                            } else {
                                onPurchaseFailure(productID, result.getResponse());
                            }
                        }
                    }
            );
        } else if (productType == PRODUCT_TYPE_NON_CONSUMABLE) {
            iabHelper.launchPurchaseFlow(
                    activity,
                    productID,
                    10001,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            // A non-consumable counts as bought on success or on response 7, and
                            // either case reports the requested productID; nothing is consumed.
                            if (result.isSuccess() || result.getResponse() == 7) {
                                onPurchaseSuccess(productID);
                            } else {
                                onPurchaseFailure(productID, result.getResponse());
                            }
                        }
                    }
            );
        }
    }

    /**
     * Queries the inventory on the UI thread and joins the owned SKUs; owning "a" and then "b"
     * gives "a,b". A failed query reports its response code instead.
     */
    static void restore() {
        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        iabHelper.queryInventoryAsync(
                                false,
                                new IabHelper.QueryInventoryFinishedListener() {
                                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                        if (result.isSuccess()) {
                                            String output = "";
                                            List<String> skus = inv.getAllOwnedSkus();
                                            for (String s : skus) {
                                                // The comma is added only once output is non-empty,
                                                // so the list has no leading comma.
                                                if (!output.isEmpty()) { output += ","; }
                                                output += s;
                                            }
                                            onRestoreSuccess(output);
                                        } else {
                                            onRestoreFailure(result.getResponse());
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }
}
