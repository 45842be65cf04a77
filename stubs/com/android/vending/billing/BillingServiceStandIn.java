package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the store's billing service. It sells nothing: getBuyIntent gives no BUY_INTENT,
 * and getPurchases reports only the items that a test recorded with addOwnedItem.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int BILLING_UNAVAILABLE = 3;
    private final ArrayList<String> ownedSkus = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();

    /** For tests alone: the store then reports this item as owned. */
    public void addOwnedItem(String sku) {
        ownedSkus.add(sku);
        purchaseData.add("{\"productId\":\"" + sku + "\",\"purchaseState\":0}");
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        // Unlike the store, no INAPP_DATA_SIGNATURE_LIST is added, and type and continuationToken
        // are ignored, so every call returns all recorded items.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return bundle;
    }
}
