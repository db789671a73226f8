/*
 * Checks under Robolectric how BillingManager and IabHelper report purchase failures and restores.
 * installStore registers a store service that answers the billing bind intent, so setup can
 * connect; tests that skip it exercise the no-store path. A purchase is completed by feeding the
 * store screen's answer back through the activity's onActivityResult, as the real screen would.
 * Natives.calls records the engine callbacks that are expected.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Natives.calls;
import static org.cocos2dx.cpp.Natives.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.Store;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** The app's public key as BillingManager gets it; the stand-in store signs nothing with it. */
    private static final String KEY = "app-public-key";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noSetupYet() {
        // initStatus is static and outlives a single test, so it is reset here to make each test
        // start before setup.
        BillingManager.initStatus = BillingManager.INIT_STATUS_NONE;
    }

    /** Puts the stand-in store on the device, as the store that billing binds to. */
    private Store installStore() {
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // The filter makes queryIntentServices find a match for the bind intent, so startSetup
        // goes on to bind instead of reporting code 3.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        Store store = new Store(app);
        // bindService for that intent connects to this Store, which becomes the binder that
        // onServiceConnected wraps.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);
        return store;
    }

    @Test
    public void purchasesFailBeforeSetupWhenCancelledAndWhenUnsigned() {
        installStore();
        ActivityController<AppActivity> controller = Natives.start();
        BillingManager.init(KEY);
        BillingManager.buy("gems", BillingManager.PRODUCT_TYPE_CONSUMABLE);
        // The first buy comes before setup has connected and is expected to fail with code 2.
        idle();

        BillingManager.buy("gems", BillingManager.PRODUCT_TYPE_CONSUMABLE);
        // After setup, the purchase screen is started for result under request code 10001.
        assertEquals(10001, shadowOf(controller.get()).getLastIntentSenderRequest().requestCode);
        // A cancelled screen reaches handleActivityResult and gives -1005.
        shadowOf(controller.get()).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);

        BillingManager.buy("level_pack", BillingManager.PRODUCT_TYPE_NON_CONSUMABLE);
        Intent purchaseScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(Store.ACTION_PURCHASE_SCREEN, purchaseScreen.getAction());
        // The store's answer is correctly formed, but its signature does not verify with KEY, so
        // verifiedPurchase returns null and the purchase fails with -1003.
        shadowOf(controller.get()).callOnActivityResult(10001, Activity.RESULT_OK, Store.purchaseScreenAnswer(purchaseScreen));
        idle();
        assertEquals(Arrays.asList("onPurchaseFailure[gems, 2]", "onPurchaseFailure[gems, -1005]", "onPurchaseFailure[level_pack, -1003]"), calls);
    }

    @Test
    public void withoutStoreSetupFailsAndBuyRetriesIt() {
        Natives.start();
        BillingManager.init(KEY);
        BillingManager.buy("gems", BillingManager.PRODUCT_TYPE_CONSUMABLE);
        // No store is registered, so startSetup reports code 3 at once, and the buy fails with
        // that code without any idle.
        assertEquals(Arrays.asList("onPurchaseFailure[gems, 3]"), calls);
    }

    @Test
    public void restoreReportsOnlyVerifiedItems() {
        Store store = installStore();
        ActivityController<AppActivity> controller = Natives.start();
        BillingManager.init(KEY);
        idle();
        BillingManager.restore();
        idle();
        // The item added to the store fails the key check, so both restores are expected to report
        // no items.
        store.add(app.getPackageName(), "level_pack");
        BillingManager.restore();
        idle();
        assertEquals(Arrays.asList("onRestoreSuccess[]", "onRestoreSuccess[]"), calls);

        controller.pause().stop().destroy();
        // The test expects destroying the activity to unbind exactly one connection, the billing
        // binding.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
