/*
 * Binds to the store's billing service, then runs purchases, consumes and owned-item queries
 * against it. startSetup must have connected before any other call, because those calls use the
 * bound service directly. A purchase happens in two steps: launchPurchaseFlow starts the store
 * screen and remembers the listener under a request code, and handleActivityResult finishes the
 * purchase when the activity forwards the screen's answer. Results come back as IabResult codes,
 * and the helper's own failures are negative numbers.
 */
package org.cocos2dx.cpp.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing client over the store's IInAppBillingService (API version 3, "inapp" items).
 * Every purchase the store reports is checked against the app's public key, an RSA signature over
 * the purchase data; one that fails the check is refused. Consume and inventory results reach
 * their listeners on the main looper.
 */
public class IabHelper {

    /**
     * The non-negative codes come from the store; IabResult treats every code other than 0 as a
     * failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, so they never clash with a store response.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * Listeners for consume and inventory results are posted here, so they run on the main thread
     * whatever thread made the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null before the connection is made, after a disconnect and after dispose;
     * launchPurchaseFlow, consumeAsync and queryInventoryAsync need it to be set.
     */
    private IInAppBillingService service = null;
    private ServiceConnection connection = null;
    private int purchaseRequestCode;
    /**
     * A non-null listener marks a purchase flow under way; only one is held, and a second launch
     * replaces the first.
     */
    private OnIabPurchaseFinishedListener purchaseListener = null;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Binds to the store's billing service; with no store on the device, the listener hears
     * BILLING_UNAVAILABLE at once. A retried setup first lets go of the earlier binding.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Releases any earlier binding and any pending purchase listener, so a retried setup does
        // not leave two connections bound.
        dispose();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // With no service able to answer the bind intent, the listener is called on the caller's
        // thread before this method returns, and connection stays null.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // The store's answer becomes the setup result: 0 means "inapp" billing works,
                    // and any other code is passed on as it stands. If the bind never connects,
                    // the listener is never called.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is dropped; connection is kept so that dispose can still unbind
                // it.
                service = null;
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts the store's purchase screen for result with requestCode; its answer is read by
     * handleActivityResult. A store that refuses the purchase is heard at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        try {
            // The developer payload is always empty, so nothing extra travels with the purchase.
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntent.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response), null);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // Stored only after the store accepts the buy, so a refused buy leaves no flow waiting
            // for a result.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a late result under the same request code is not reported a second
            // time.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION), null);
        }
    }

    /**
     * Reads the purchase screen's answer for the purchase flow under way, if requestCode is its own.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is ignored when it carries another request code or when no flow is waiting; a
        // repeated result is ignored because the listener was already cleared.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener is called, so each flow reports once and the listener may
        // start the next purchase.
        purchaseListener = null;
        // Any result code other than RESULT_OK counts as a cancel, whatever the data holds; for
        // example RESULT_CANCELED with null data gives -1005.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED), null);
            return;
        }
        // Null data gives -1002, while data without a RESPONSE_CODE extra is taken as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response), null);
            return;
        }
        Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        // A purchase that fails the check is reported as -1003 with a null purchase.
        listener.onIabPurchaseFinished(new IabResult(purchase == null ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK), purchase);
    }

    /**
     * The consume runs on the caller's thread and waits for the store; only the listener call is
     * posted to the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        int response;
        try {
            response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        final IabResult result = new IabResult(response);
        handler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Queries the owned items; this Inventory carries no SKU details, so none are asked for.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, listener);
    }

    /**
     * Only the owned items that pass the key check go into the inventory.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        int response;
        try {
            // The continuation token is null, so only the first page of owned items is read.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            response = owned.getInt(RESPONSE_CODE);
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The response check in the loop condition keeps the lists unread when the store did
            // not answer OK. The data and signature lists are read in parallel by index.
            for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
                Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                // Unverified items are dropped without changing the result, so three owned items
                // with one bad signature give an OK inventory of two.
                if (purchase != null) inventory.addPurchase(purchase);
            }
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        // On a RemoteException the listener still gets the empty inventory, not null.
        final IabResult result = new IabResult(response);
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void dispose() {
        // After the first unbind, connection is null, so calling dispose again does not unbind a
        // second time.
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        // Dropping the listener means a purchase result that arrives after dispose goes
        // unreported.
        purchaseListener = null;
    }

    /**
     * The purchase in purchaseData, or null when it can't be read or its signature does not verify
     * with the app's key.
     */
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key is base64 X.509 (SubjectPublicKeyInfo) RSA, decoded again on every check.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes("UTF-8"));
            // A correctly signed purchase whose JSON lacks productId or purchaseToken also ends as
            // null, because the Purchase constructor throws.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(purchaseData) : null;
        } catch (Exception e) {
            // A bad key, bad base64, null strings or unreadable JSON all end here and count as a
            // failed verification.
            return null;
        }
    }
}
