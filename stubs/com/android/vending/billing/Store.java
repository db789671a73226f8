// Stand-in for the store's billing service (Google Play, not on this device). It answers unpaid:
// it owns nothing unless a caller adds an item, and it holds no signing key, so the purchases it
// reports carry no signature. A buy intent opens its purchase screen, whose answer comes back to
// the buying activity as that screen's result.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Store extends IInAppBillingService.Stub {

    public static final String ACTION_PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    static final int OK = 0;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Purchase data of each owned item, by purchase token. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

    public Store(Context context) {
        this.context = context;
    }

    /** Makes the store own sku for packageName, as if bought before. */
    public void add(String packageName, String sku) {
        String token = packageName + "." + sku + "." + owned.size();
        owned.put(token, purchaseData(packageName, sku, token));
    }

    /** The answer of the purchase screen that buyIntent opened, once the user has bought. */
    public static Intent purchaseScreenAnswer(Intent buyIntent) {
        return new Intent()
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", buyIntent.getStringExtra("INAPP_PURCHASE_DATA"))
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always OK here, whatever the API version or type.
        return OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        for (JSONObject data : owned.values()) {
            if (sku.equals(data.optString("productId"))) {
                bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return bundle;
            }
        }
        Intent screen = new Intent(ACTION_PURCHASE_SCREEN)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData(packageName, sku, packageName + "." + sku + ".new").toString());
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private static JSONObject purchaseData(String packageName, String sku, String token) {
        try {
            return new JSONObject()
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
