/*
 * Robolectric tests of the launcher screen. The static helpers are shared with other tests in the
 * package. launch checks that the manifest's launcher intent names MainActivity before starting
 * it. tick waits out the clock's timer in real time and then drains the main looper. shownDialog
 * drains the looper before fetching the latest dialog. The tests cover the face redraw, the timer
 * stopping on destroy, the share and settings buttons, the wallpaper intent fallback and the
 * rating dialog on back.
 */
package com.beldenia.pixelclockwidget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.R;
import com.beldenia.pixelclockwidget.prefs.PrefsStore;
import com.beldenia.pixelclockwidget.service.MyWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same store the activity reads, so a setting changed here shows up on screen.
     */
    private final PrefsStore prefs = AppPixelClockWidget.getInstance().getPrefs();

    /** Starts the launcher activity that the manifest names. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Waits for the next tick of the clock's timer and runs what it posted. */
    static void tick() throws InterruptedException {
        // A real sleep rather than an advance of the looper clock, so the tick arrives in wall
        // time; idle then runs what it posted on the main thread.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog shownDialog() {
        // Idles first, so a dialog shown through a posted message exists before the latest one is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The pixel 80% of the radius below the centre of the face: inside the face, below the text. */
    private static int facePixel(MainActivity activity) {
        ImageView clock = (ImageView) activity.findViewById(R.id.imgAnalogClock);
        Bitmap bitmap = ((BitmapDrawable) clock.getDrawable()).getBitmap();
        // Assumes a square bitmap whose face radius is 2 px less than half the width; a 400 px
        // bitmap gives centre 200, radius 198 and a sample 158 px below the centre.
        int centre = bitmap.getWidth() / 2;
        return bitmap.getPixel(centre, bitmap.getHeight() / 2 + (centre - 2) * 8 / 10);
    }

    @Test
    public void startsFromTheManifestAndShowsTheFace() throws Exception {
        MainActivity activity = launch();
        tick();
        assertEquals(prefs.getFaceColor(), facePixel(activity));
    }

    @Test
    public void aChangedColourShowsOnTheNextTick() throws Exception {
        MainActivity activity = launch();
        tick();
        prefs.setFaceColor(Color.BLUE);
        tick();
        assertEquals(Color.BLUE, facePixel(activity));
    }

    @Test
    public void theClockStopsTickingOnceTheScreenIsDestroyed() throws Exception {
        // Built without the launch intent, because only the clock's ImageView is needed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView clock = (ImageView) controller.get().findViewById(R.id.imgAnalogClock);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawable is cleared after destroy, so any later tick that still redrew would set it
        // again and fail the null check.
        clock.setImageDrawable(null);
        tick();
        assertNull(clock.getDrawable());
    }

    @Test
    public void shareOffersTheStoreLink() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fabShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.beldenia.pixelclockwidget"));
    }

    @Test
    public void settingsButtonOpensTheSettings() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fabSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Installs an activity of another app that handles the action, and the scheme when given. */
    private void addActivityFor(String action, String scheme) {
        // The class name varies with the action, so each call adds a separate activity.
        ComponentName handler = new ComponentName("com.example.wallpapers", "Picker" + action.hashCode());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity intents only match filters that have CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void tappingTheClockOpensTheLiveWallpaperPickerOrChooserOrSaysWhyNot() {
        MainActivity activity = launch();
        activity.findViewById(R.id.imgAnalogClock).performClick();
        // With no matching handler installed, nothing starts and the error toast explains why.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.wallpaperSetActionError), ShadowToast.getTextOfLatestToast());

        // With only the live wallpaper action handled, a tap starts that action.
        addActivityFor(activity.getString(R.string.intentLiveWallpaper), null);
        activity.findViewById(R.id.imgAnalogClock).performClick();
        assertEquals(activity.getString(R.string.intentLiveWallpaper), shadowOf(activity).getNextStartedActivity().getAction());

        // Once the main action also resolves, it is preferred, and it carries this app's wallpaper
        // component in the extra named by intentActionCompinent.
        addActivityFor(activity.getString(R.string.intentMainAction), null);
        activity.findViewById(R.id.imgAnalogClock).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.intentMainAction), picker.getAction());
        assertEquals(new ComponentName(activity, MyWallpaperService.class),
                picker.getParcelableExtra(activity.getString(R.string.intentActionCompinent)));
    }

    @Test
    public void backAsksForARatingUntilRated() {
        MainActivity activity = launch();
        // The first back press before any rating shows the rate dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.rta_dialog_message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.buttonPositive).performClick();
        assertEquals("market://details?id=com.beldenia.pixelclockwidget", shadowOf(activity).getNextStartedActivity().getDataString());
        // The stored rate "1" marks the app as rated, so the next back press finishes.
        assertEquals("1", prefs.getRate());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogFallsBackToTheWebPageAndItsSecondButtonLeaves() {
        MainActivity activity = launch();
        // checkActivities(true) makes startActivity fail for intents with no resolving activity,
        // so the market link is refused and the https page, handled by the added activity, is
        // opened instead.
        shadowOf(app).checkActivities(true);
        addActivityFor(Intent.ACTION_VIEW, "https");
        activity.onBackPressed();
        shownDialog().findViewById(R.id.buttonPositive).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.beldenia.pixelclockwidget",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Resets the rate flag so the next back press shows the dialog again.
        prefs.setRate("");
        activity.onBackPressed();
        shownDialog().findViewById(R.id.buttonNegative).performClick();
        assertTrue(activity.isFinishing());
    }
}
