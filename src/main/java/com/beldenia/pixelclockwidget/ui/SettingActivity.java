/*
 * Edits the clock preferences and writes each change straight to the app's preferences as it
 * happens: size through a seek bar, background, secondary and face colors through a color picker,
 * and a label through a text field. colorTarget records which card opened the picker, so
 * onColorSelected knows which preference to write. Reset clears the whole preference store after
 * confirmation and reloads the views from it. Ads are loaded only when isDoneted is false;
 * otherwise the banner view is hidden.
 */
package com.beldenia.pixelclockwidget.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.R;
import com.beldenia.pixelclockwidget.color.ColorPickedListener;
import com.beldenia.pixelclockwidget.color.ColorPickerDialog;
import com.beldenia.pixelclockwidget.render.ClockDialogFragment;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, ColorPickedListener {
    AppCompatSeekBar sizeSeekBar;
    CardView bgColorCard, resetCard, secondColorCard, faceColorCard, moreAppCard;
    TextView bgColorText, secondColorText, faceColorText;
    EditText labelEdit;
    /**
     * 1 means background, 2 secondary and 3 face. It stays 0 until a color card is clicked, and
     * onColorSelected ignores picks while it is 0.
     */
    int colorTarget = 0;
    InterstitialAd interstitialAd = null;
    private void initViews() {
        sizeSeekBar = (AppCompatSeekBar) findViewById(R.id.sbsize);
        bgColorCard = (CardView) findViewById(R.id.card_bgcolor);
        resetCard = (CardView) findViewById(R.id.card_reset);
        secondColorCard = (CardView) findViewById(R.id.card_secondcolor);
        faceColorCard = (CardView) findViewById(R.id.card_face_color);
        moreAppCard = (CardView) findViewById(R.id.card_moreapp);
        bgColorText = (TextView) findViewById(R.id.txt_bgcolor);
        secondColorText = (TextView) findViewById(R.id.txt_secondcolor);
        faceColorText = (TextView) findViewById(R.id.txt_face_color);
        labelEdit = (EditText) findViewById(R.id.txt_label);
        // refreshViews runs before the listeners are attached, so filling the seek bar and label
        // does not write those values back to the preferences.
        refreshViews();
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The stored size is progress plus 50. For example, progress 25 stores 75, which
                // the main screen applies as a percentage of the clock size.
                AppPixelClockWidget.getInstance().getPreferences().setSize(progress + 50);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        bgColorCard.setOnClickListener(this);
        resetCard.setOnClickListener(this);
        secondColorCard.setOnClickListener(this);
        faceColorCard.setOnClickListener(this);
        moreAppCard.setOnClickListener(this);

        labelEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Written on every keystroke after trimming, so a label of only spaces is stored as
               // empty.
               AppPixelClockWidget.getInstance().getPreferences().setLabel(s.toString().trim());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    /**
     * Also runs after a reset. By then the listeners are attached, so setProgress and setText
     * write the values they load back into the preferences.
     */
    private void refreshViews() {
        sizeSeekBar.setProgress(AppPixelClockWidget.getInstance().getPreferences().getSize() - 50);
        bgColorText.setBackgroundColor(AppPixelClockWidget.getInstance().getPreferences().getBackgroundColor());
        secondColorText.setBackgroundColor(AppPixelClockWidget.getInstance().getPreferences().getSecondaryColor());
        faceColorText.setBackgroundColor(AppPixelClockWidget.getInstance().getPreferences().getFaceColor());
        labelEdit.setTypeface(AppPixelClockWidget.getInstance().getCandaraTypeface());
        labelEdit.setTextColor(ContextCompat.getColor(this, R.color.text));
        labelEdit.setText(AppPixelClockWidget.getInstance().getPreferences().getLabel());
    }
    /**
     * The picker opens on the current color for colorTarget: 1 uses background, 3 uses face, and
     * any other value uses secondary.
     */
    private void openColorPicker(){
        ColorPickerDialog dialog = new ColorPickerDialog(this, colorTarget == 1 ?
                AppPixelClockWidget.getInstance().getPreferences().getBackgroundColor() : colorTarget == 3 ?
                AppPixelClockWidget.getInstance().getPreferences().getFaceColor() : AppPixelClockWidget.getInstance().getPreferences().getSecondaryColor());
        dialog.show(this);
    }
    /**
     * Initializes ads again with the app id before loading the banner placed in the layout.
     */
    private void loadBannerAd() {
        String bannerAddId=getResources().getString(R.string.appid);
        MobileAds.initialize(getApplicationContext(),bannerAddId);
        AdView adView= (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * On a load failure it builds a new InterstitialAd and requests again at once. onBackPressed
     * shows it only when loaded.
     */
    private void loadInterstitialAd(){
        String addID = getResources().getString(R.string.intrestitialid);
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(addID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onColorSelected(int color) {
        switch (colorTarget) {
            case 1:
                AppPixelClockWidget.getInstance().getPreferences().setBackgroundColor(color);
                bgColorText.setBackgroundColor(color);
                break;
            case 2:
                if (AppPixelClockWidget.getInstance().getPreferences().getFaceColor() != color) {
                    AppPixelClockWidget.getInstance().getPreferences().setSecondaryColor(color);
                    secondColorText.setBackgroundColor(color);
                }
                break;
            case 3:
                if (AppPixelClockWidget.getInstance().getPreferences().getSecondaryColor() != color) {
                    AppPixelClockWidget.getInstance().getPreferences().setFaceColor(color);
                    faceColorText.setBackgroundColor(color);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // The activity finishes first, and a loaded interstitial then opens as it closes.
        super.onBackPressed();
        if(!AppPixelClockWidget.getInstance().getPreferences().isDoneted()&&interstitialAd!=null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // When isDoneted is true, the banner view is hidden, and interstitialAd stays null so
        // onBackPressed shows nothing.
        if(!AppPixelClockWidget.getInstance().getPreferences().isDoneted()) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.appid));
            loadInterstitialAd();
            loadBannerAd();
        }else{
            View ad=findViewById(R.id.adView);
            ad.setVisibility(View.GONE);
        }
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_bgcolor:
                colorTarget = 1;
                openColorPicker();
                break;
            case R.id.card_secondcolor:
                colorTarget = 2;
                openColorPicker();
                break;
            case R.id.card_reset:
                final ClockDialogFragment dialog=new ClockDialogFragment();
                dialog.setContext(this);
                dialog.setTitle(getString(R.string.app_name));
                dialog.setMessage("Are you sure? do you want to reset clock.");
                dialog.setPositiveButton("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every key in the store that getPrefs returns. apply updates the
                        // in-memory values at once, so refreshViews reads the cleared state right
                        // away.
                        AppPixelClockWidget.getInstance().getPreferences().getPrefs().edit().clear().apply();
                        refreshViews();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();
                break;
            case R.id.card_face_color:
                colorTarget = 3;
                openColorPicker();
                break;
            case R.id.card_moreapp:
                try {
                    // Opens the developerAccount string as a URI. If no app can handle it, the
                    // exception is only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developerAccount))));
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
