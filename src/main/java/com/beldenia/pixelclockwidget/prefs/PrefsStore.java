/*
 * Stores the widget settings in a private SharedPreferences file named after the package: size,
 * label, three colors, a rate string and the isDoneted flag. One Editor is made in the constructor
 * and shared by all setters; each setter writes one key and commits synchronously, so the value is
 * on disk when it returns. Getters return a fixed default when a key is absent.
 */
package com.beldenia.pixelclockwidget.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class PrefsStore {
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The shared editor means a commit in one setter also writes anything another setter
        // queued on it.
        editor = prefs.edit();
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

	public void setDoneted(Boolean doneted) {
		editor.putBoolean("isDoneted" , doneted);
		editor.commit();
	}

	/**
	 * Keys are case sensitive, so each setter and its getter must use the identical string, such
	 * as "Size" here and in getSize.
	 */
	public void setSize(int size) {
        editor.putInt("Size" , size);
        editor.commit();
    }
    public void setLabel(String label) {
        editor.putString("Label" , label);
        editor.commit();
    }

    public int getSize() {
        // Falls back to 100 when no size has been saved.
        return prefs.getInt("Size", 100);
    }

	public void setBackgroundColor(int color) {
		editor.putInt("Backgroundcolor" , color);
		editor.commit();
	}
	public void setRate(String rate) {
		editor.putString("rate" , rate);
		editor.commit();
	}

	public int getBackgroundColor() {
		// Colors are stored as packed ARGB ints, so the defaults are raw int literals.
		return prefs.getInt("Backgroundcolor", -328966);
	}

    public void setSecondaryColor(int color) {
        editor.putInt("Secondarycolor" , color);
        editor.commit();
    }

    public int getSecondaryColor() {
        return prefs.getInt("Secondarycolor", -5317);
    }

    public void setFaceColor(int color) {
        editor.putInt("Facecolor" , color);
        editor.commit();
    }

    public int getFaceColor() {
        return prefs.getInt("Facecolor", Color.BLACK);
    }

    public String getLabel() {
        return prefs.getString("Label", "Brightwave");
    }

	public String getRate() {
		// An empty string comes back when no rate has been saved.
		return prefs.getString("rate", "");
	}

	public boolean isDoneted() {
		return prefs.getBoolean("isDoneted", false);
	}
}
