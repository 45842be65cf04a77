/*
 * A chainable dialog builder: each setter records text, a view or a listener, raises its has flag
 * and returns this. onCreateDialog inflates dialog_material and makes visible only the panels
 * whose flags are set, filling them from the recorded values. setContext must be called before
 * showDialog, because the context builds the Dialog and supplies the fragment manager. Button
 * clicks run the caller's listener and then dismiss. onStart dims the screen behind and sizes the
 * window to 90% of the display width.
 */
package com.beldenia.pixelclockwidget.render;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldenia.pixelclockwidget.R;

import java.util.ArrayList;

public class ClockDialogFragment extends DialogFragment {
	/**
	 * Set only through setContext; used for the Dialog, the ScrollView wrapper and the cast in
	 * showDialog.
	 */
	protected Context context;
	protected Resources resources;
	private final String TAG = "ClockDialog";
	private boolean hasTitle;
	private LinearLayout contentPanel;
	private TextView titleView;
	private String title;
	private boolean hasMessage;
	private String message;
	private TextView messageView;
	private boolean hasCustomView;
	private LinearLayout customPanel;
	private View customView;
	private boolean hasPositive;
	private String positiveText;
	private View.OnClickListener positiveListener;
	private boolean hasNeutral;
	private String neutralText;
	private View.OnClickListener neutralListener;
	private boolean hasNegative;
	private String negativeText;
	private View.OnClickListener negativeListener;
	private TextView positiveButton;
	private TextView neutralButton;
	private TextView negativeButton;
	private LinearLayout buttonPanel;
	/**
	 * Applied to the button panel when it is shown; defaults to a horizontal row of buttons.
	 */
	private int orientation = LinearLayout.HORIZONTAL;

	private ArrayList<String> messages = new ArrayList<String>();
	private ArrayList<Long> timestamps = new ArrayList<Long>();

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public ClockDialogFragment() {
	}

	public ClockDialogFragment setContext(Context context) {
		this.context = context;
		this.resources = context.getResources();
		return this;
	}

	public ClockDialogFragment setCustomView(View customView) {
		this.hasCustomView = true;
		this.customView = customView;
		return this;
	}

	public ClockDialogFragment setTitle(String title) {
		this.hasTitle = true;
		this.title = title;
		return this;
	}

    /**
     * A null listener is allowed; the button then only dismisses the dialog. Either way dismiss
     * runs after the caller's listener.
     */
    public ClockDialogFragment setPositiveButton(String text, final View.OnClickListener listener){
        this.hasPositive = true;
        this.positiveText = text;
        this.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        };
        return this;

    }
	/**
	 * Uses the activity's framework FragmentManager, matching android.app.DialogFragment rather
	 * than the support version.
	 */
	public void showDialog() {
        try {
            // context must be castable to AppCompatActivity. A ClassCastException here is not caught, unlike the
            // IllegalStateException.
            super.show(((AppCompatActivity)context).getFragmentManager(), null);
        } catch (IllegalStateException e) {
            // Showing after the state was saved is ignored
        }
	}

	public ClockDialogFragment setMessage(String message) {
		this.hasMessage = true;
		this.message = message;
		return this;
	}
    public ClockDialogFragment setNegativeButton(String text, final View.OnClickListener listener){
        this.hasNegative = true;
        this.negativeText = text;
        this.negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        };
        return this;
    }
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Depends on setContext having been called; the fragment's own activity is used only for
		// the inflater.
		Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		// Window features must be requested before setContentView, so this precedes building the
		// content.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// transparent window background so only the layout's own background shows
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_material, null);

		// The content panel is shared by title and message, so either one makes it visible; each
		// TextView is then revealed on its own.
		if(hasTitle || hasMessage){
			contentPanel = (LinearLayout) dialogView.findViewById(R.id.contentPanel);
			contentPanel.setVisibility(View.VISIBLE);
		}

		if (hasTitle) {
			titleView = (TextView) dialogView.findViewById(R.id.alertTitle);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			Log.d(TAG, "title enabled");
		}

		if (hasMessage) {
			messageView = (TextView) dialogView.findViewById(R.id.message);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}

		if (hasCustomView) {
			customPanel = (LinearLayout) dialogView.findViewById(R.id.customPanel);
			customPanel.setVisibility(View.VISIBLE);
			// ListView and RecyclerView scroll by themselves and go in directly; any other view is
			// wrapped in a ScrollView so tall content can scroll inside the dialog.
			if(customView instanceof ListView || customView instanceof RecyclerView){
				customPanel.addView(customView);	
			}else {
				ScrollView container = new ScrollView(context);
				container.addView(customView);
				customPanel.addView(container);
			}
		}

		// The button panel appears when a positive or negative button was set.
		if (hasPositive || hasNegative) {
			buttonPanel = (LinearLayout) dialogView.findViewById(R.id.buttonPanel);
			buttonPanel.setVisibility(View.VISIBLE);
			buttonPanel.setOrientation(orientation);
		}

		if (hasPositive) {
			positiveButton = (TextView) dialogView.findViewById(R.id.buttonPositive);
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(positiveListener);
		}

		if (hasNeutral) {
			neutralButton = (TextView) dialogView.findViewById(R.id.buttonNeutral);
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(neutralText);
			neutralButton.setOnClickListener(neutralListener);
		}

		if (hasNegative) {
			negativeButton = (TextView) dialogView.findViewById(R.id.buttonNegative);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeText);
			negativeButton.setOnClickListener(negativeListener);
		}

		// Set only after every panel is configured, so the dialog shows the final visibility of
		// each part.
		dialog.setContentView(dialogView);

		return dialog;
	}

	/**
	 * Dismisses the dialog whenever the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog is available here because onCreateDialog has already run by onStart.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// FLAG_DIM_BEHIND must be set for dimAmount to take effect; 0.33 darkens the activity
		// behind by a third.
		params.dimAmount=0.33f;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		// A 1080 px wide display gives 972 px; the cast truncates any fraction.
		int width = (int)(displaymetrics.widthPixels*0.9);
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Marked deprecated so direct calls get a warning; showDialog supplies the fragment manager
	 * from the context.
	 */
	@Deprecated
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
}
