/*
 * Callback through which the colour picker hands over the colour confirmed with OK.
 */
package com.beldenia.pixelclockwidget.color;

/**
 * Receives the colour confirmed in a ColorPickerDialog.
 */
public interface ColorPickedListener {
    void onColorSelected(int color);
}
