// Stands in for the Google Play Billing Library (com.android.billingclient:billing, not served here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product offered on Play, read from its JSON. */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
