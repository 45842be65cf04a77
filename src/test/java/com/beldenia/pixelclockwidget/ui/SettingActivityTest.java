/*
 * Tests of the settings screen: the size bar, the colour cards and their picker dialogs, the label
 * field, reset, the developer link and the ads. Each change is checked in the shared PrefsStore
 * and, for colours, also in the background of the card's swatch. pickRgb drives the picker's RGB
 * page by setting each bar, which is the colour the dialog hands on when OK is pressed.
 */
package com.beldenia.pixelclockwidget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.R;
import com.beldenia.pixelclockwidget.prefs.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {
    private final PrefsStore prefs = AppPixelClockWidget.getInstance().getPrefs();

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static int swatch(SettingActivity activity, int id) {
        // Swatches must carry a ColorDrawable background, or the cast fails.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** Opens the colour picker of a card and moves its red, green and blue bars. */
    private static Dialog pickRgb(SettingActivity activity, int card, int color) {
        activity.findViewById(card).performClick();
        Dialog dialog = MainActivityTest.shownDialog();
        ((SeekBar) dialog.findViewById(R.id.sbRed)).setProgress(Color.red(color));
        ((SeekBar) dialog.findViewById(R.id.sbGreen)).setProgress(Color.green(color));
        ((SeekBar) dialog.findViewById(R.id.sbBlue)).setProgress(Color.blue(color));
        return dialog;
    }

    @Test
    public void sizeBarShowsAndStoresTheSize() {
        SeekBar size = (SeekBar) open().findViewById(R.id.sbsize);
        // The bar does not store its progress as it stands: moving it to 20 saves a size of 70.
        assertEquals(50, size.getProgress());
        size.setProgress(20);
        assertEquals(70, prefs.getSize());
    }

    @Test
    public void aColourPickedOnEitherPageIsStoredAndShown() {
        SettingActivity activity = open();
        activity.findViewById(R.id.card_bgcolor).performClick();
        Dialog dialog = MainActivityTest.shownDialog();
        ((ViewGroup) dialog.findViewById(R.id.palette)).getChildAt(2).performClick();
        dialog.findViewById(R.id.buttonPositive).performClick();
        assertEquals(Color.RED, prefs.getBackgroundColor());
        assertEquals(Color.RED, swatch(activity, R.id.txt_bgcolor));

        // A colour outside the palette, reachable only through the bars.
        int teal = Color.rgb(10, 128, 128);
        pickRgb(activity, R.id.card_secondcolor, teal).findViewById(R.id.buttonPositive).performClick();
        assertEquals(teal, prefs.getSecondaryColor());
        assertEquals(teal, swatch(activity, R.id.txt_secondcolor));
    }

    @Test
    public void secondAndFaceColourMayNotBeTheSame() {
        SettingActivity activity = open();
        int second = prefs.getSecondaryColor(), face = prefs.getFaceColor();
        // Choosing the current second colour as the face colour is refused and leaves the face
        // colour unchanged; the reverse swap below is refused too.
        pickRgb(activity, R.id.card_face_color, second).findViewById(R.id.buttonPositive).performClick();
        assertEquals(face, prefs.getFaceColor());
        pickRgb(activity, R.id.card_secondcolor, face).findViewById(R.id.buttonPositive).performClick();
        assertEquals(second, prefs.getSecondaryColor());
    }

    @Test
    public void theLabelIsStoredTrimmed() {
        ((EditText) open().findViewById(R.id.txt_label)).setText("  Night  ");
        assertEquals("Night", prefs.getLabel());
    }

    @Test
    public void resetClearsThePreferencesOnlyWhenConfirmed() {
        SettingActivity activity = open();
        prefs.setLabel("Mine");
        activity.findViewById(R.id.card_reset).performClick();
        // The negative button leaves the label as it was.
        MainActivityTest.shownDialog().findViewById(R.id.buttonNegative).performClick();
        assertEquals("Mine", prefs.getLabel());

        activity.findViewById(R.id.card_reset).performClick();
        MainActivityTest.shownDialog().findViewById(R.id.buttonPositive).performClick();
        // A confirmed reset restores the default label in both the field and prefs, and the
        // expected default in the background swatch.
        assertEquals("Brightwave", ((EditText) activity.findViewById(R.id.txt_label)).getText().toString());
        assertEquals(-328966, swatch(activity, R.id.txt_bgcolor));
        assertEquals("Brightwave", prefs.getLabel());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        SettingActivity activity = open();
        activity.findViewById(R.id.card_moreapp).performClick();
        // The started intent's data is the developerAccount string resource.
        assertEquals(activity.getString(R.string.developerAccount), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsLoadAndShowOnlyWhileUnpaid() {
        SettingActivity activity = open();
        // The banner shows while unpaid; once a purchase is stored it is GONE and no interstitial
        // is made.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(activity.interstitialAd.isLoaded());

        prefs.setDoneted(true);
        activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertNull(activity.interstitialAd);
    }
}
