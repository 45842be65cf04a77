/*
 * Keeps the app's shared objects on the Application instance: onCreate stores itself in the static
 * instance field, builds one PrefsStore and loads two typefaces from assets whose paths come from
 * string resources. Other code reaches these through getInstance(), so every getter returns null
 * until onCreate has run. getPrefs and getPreferences return the same PrefsStore object.
 */
package com.beldenia.pixelclockwidget;

import android.app.Application;
import android.graphics.Typeface;

import com.beldenia.pixelclockwidget.prefs.PrefsStore;

public class AppPixelClockWidget extends Application {

    public static AppPixelClockWidget instance;
    Typeface candaraTypeface, pixelTypeface;
    PrefsStore prefs;

    public static synchronized AppPixelClockWidget getInstance() {
        return instance;
    }

    public PrefsStore getPrefs() {
        return prefs;
    }

    public Typeface getCandaraTypeface() {
        return candaraTypeface;
    }

    public PrefsStore getPreferences() {
        return prefs;
    }

    public Typeface getPixelTypeface() {
        return pixelTypeface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = new PrefsStore(this);
        // createFromAsset fails at startup if the asset path held in the string resource does not
        // exist.
        candaraTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.tfCandara));
        pixelTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.tfPixel));

    }
}
