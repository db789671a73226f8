/*
 * Reads a store purchase's JSON for its productId and purchaseToken; the token stays
 * package-private for consuming.
 */
package org.cocos2dx.cpp.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the store's purchase data.
 */
public class Purchase {

    private final String sku;
    private final String token;

    /**
     * Throws when the text is not JSON or either field is missing; IabHelper turns that into a
     * null purchase.
     */
    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        token = json.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    String getToken() {
        return token;
    }
}
