/*
 * Builds a two-page colour chooser, shows it in a ClockDialogFragment and reports the chosen
 * colour through ColorPickedListener. The field color holds the dialog's working colour. It starts
 * as the constructor value, is rebuilt from the three bars whenever any bar moves, and is read
 * when OK is pressed. Palette swatches never write color themselves; they only move the bars, and
 * the bars' listener then rewrites it. Each call to show inflates a fresh view and dialog over the
 * same field.
 */
package com.beldenia.pixelclockwidget.color;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.beldenia.pixelclockwidget.R;
import com.beldenia.pixelclockwidget.adapter.ColorPagerAdapter;
import com.beldenia.pixelclockwidget.render.ClockDialogFragment;

/**
 * Two-page colour picker: a palette of preset colours and red, green and blue bars. A palette
 * tap moves the bars, so the bars always hold the colour that OK hands on.
 */
public class ColorPickerDialog {
    private static final int[] PALETTE = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY};

    private Context context;
    /**
     * Working colour shared by the bar listener and the OK handler; after any bar moves it mirrors
     * the bars rather than the constructor argument.
     */
    private int color;

    public ColorPickerDialog(Context context, int color) {
        this.context = context;
        this.color = color;
    }

    public void show(final ColorPickedListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new ColorPagerAdapter(context));

        final SeekBar red = (SeekBar) view.findViewById(R.id.sbRed);
        final SeekBar green = (SeekBar) view.findViewById(R.id.sbGreen);
        final SeekBar blue = (SeekBar) view.findViewById(R.id.sbBlue);
        // The bars are seeded before their listener is attached below, so this leaves color as
        // given, alpha included, until a bar actually moves.
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));
        SeekBar.OnSeekBarChangeListener rgbListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rebuilds from all three bars, not only the one that moved, and Color.rgb makes
                // the result fully opaque; bars at 10, 128 and 128 give Color.rgb(10, 128, 128).
                color = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        red.setOnSeekBarChangeListener(rgbListener);
        green.setOnSeekBarChangeListener(rgbListener);
        blue.setOnSeekBarChangeListener(rgbListener);

        LinearLayout palette = (LinearLayout) view.findViewById(R.id.palette);
        for (final int preset : PALETTE) {
            View swatch = new View(context);
            swatch.setBackgroundColor(preset);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each setProgress that changes a bar fires rgbListener, so color passes
                    // through mixed values and equals the preset's RGB once the third bar is set.
                    red.setProgress(Color.red(preset));
                    green.setProgress(Color.green(preset));
                    blue.setProgress(Color.blue(preset));
                }
            });
            // Width 0 with weight 1 shares the row equally among the nine presets.
            palette.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        ClockDialogFragment dialog = new ClockDialogFragment();
        dialog.setContext(context);
        dialog.setTitle(context.getString(R.string.app_name));
        dialog.setCustomView(view);
        dialog.setPositiveButton(context.getString(R.string.show_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so OK reports whatever the bars last produced.
                listener.onColorSelected(color);
            }
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.showDialog();
    }
}
