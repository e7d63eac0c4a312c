// Stand-in for Google Play in-app billing (not reachable here): the items the user owns.
package com.talbevan.app.survey.utils.purchase;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    /** Returns the purchase of this item, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
