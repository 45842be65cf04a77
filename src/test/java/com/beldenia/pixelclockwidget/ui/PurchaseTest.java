/*
 * Tests of the remove-ads purchase against a BillingServiceStandIn that records the last SKU asked
 * for. Before each test the billing bind intent is pointed at that service. launch then drains the
 * looper, so the connection and the purchase restore have run before any checks. The tests cover
 * how the stored purchase and the items the store owns decide whether the donate offer shows, the
 * SKU a purchase asks for, how purchase results are parsed and stored, and that interstitial ads
 * exist only while unpaid.
 */
package com.beldenia.pixelclockwidget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.R;
import com.beldenia.pixelclockwidget.prefs.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    private static final String REMOVE_ADS = "com.beldenia.pixelclockwidget.removeadvertises";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = AppPixelClockWidget.getInstance().getPrefs();
    /**
     * Set by getBuyIntent; null until a purchase is requested.
     */
    private String requestedSku;
    private final BillingServiceStandIn store = new BillingServiceStandIn() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            requestedSku = sku;
            // Delegates, so the service still returns its normal buy bundle.
            return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        }
    };

    @Before
    public void installStore() {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    private static MainActivity launch() {
        MainActivity activity = MainActivityTest.launch();
        // This extra idle lets the bound billing service connect and report owned items before any
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int donateVisibility(MainActivity activity) {
        return activity.findViewById(R.id.tvDonate).getVisibility();
    }

    @Test
    public void restoreFollowsTheStoredPurchaseElseTheStore() {
        assertEquals(View.VISIBLE, donateVisibility(launch()));
        assertFalse(prefs.isDoneted());

        // Once the store lists the item as owned, a fresh launch restores it into prefs and hides
        // the offer.
        store.addOwnedItem(REMOVE_ADS);
        assertEquals(View.INVISIBLE, donateVisibility(launch()));
        assertTrue(prefs.isDoneted());
    }

    @Test
    public void aStoredPurchaseHidesTheOfferWithoutAskingTheStore() {
        // The stored flag alone hides the offer; the store owns nothing in this test.
        prefs.setDoneted(true);
        assertEquals(View.INVISIBLE, donateVisibility(launch()));
        assertTrue(prefs.isDoneted());
    }

    @Test
    public void buyingFromTheUnpaidStoreBuysNothingAndBindsAgain() {
        MainActivity activity = launch();
        // Baseline count; the click must add exactly one binding.
        int bindings = shadowOf(app).getBoundServiceConnections().size();
        activity.findViewById(R.id.tvDonate).performClick();
        assertEquals(REMOVE_ADS, requestedSku);
        assertEquals(bindings + 1, shadowOf(app).getBoundServiceConnections().size());
        assertFalse(prefs.isDoneted());
    }

    @Test
    public void aPurchaseResultStoresThePurchaseAndThanks() {
        MainActivity activity = launch();
        // Request code 1001 with purchase data that is not JSON must leave the purchase unstored.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertFalse(prefs.isDoneted());

        // A well-formed purchase of the remove-ads product is stored, hides the offer and shows
        // the thank-you dialog.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + REMOVE_ADS + "\",\"purchaseToken\":\"token\"}"));
        assertTrue(prefs.isDoneted());
        assertEquals(View.INVISIBLE, donateVisibility(activity));
        TextView message = (TextView) MainActivityTest.shownDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.thankyouPayment), message.getText().toString());
    }

    @Test
    public void adsLoadAndShowOnlyWhileUnpaid() {
        MainActivity activity = launch();
        assertTrue(activity.interstitialAd.isLoaded());
        // After back the interstitial is no longer loaded, so showing it used it up.
        activity.onBackPressed();
        assertFalse(activity.interstitialAd.isLoaded());

        prefs.setDoneted(true);
        // With the purchase stored, a new launch never creates the interstitial.
        assertNull(launch().interstitialAd);
    }
}
