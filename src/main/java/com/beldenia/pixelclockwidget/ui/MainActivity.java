/*
 * Shows a live clock image that refreshes every second, with a background color taken from the
 * preferences, and buttons to share the app, open settings, open the live wallpaper picker and
 * make a one-time in-app purchase. A Timer thread posts each tick to the UI thread. Each tick
 * redraws the shared face bitmap only when the minute changes or a preference change has reset
 * lastMinute, then composites that face into the bitmap the ImageView shows. The static bitmaps
 * are allocated once per process, so later instances of the activity reuse them. Billing is bound
 * from initViews, and its connection callback either hides the donate text or queries owned items.
 * Purchase results come back through onActivityResult. A back press may show an interstitial ad
 * when isDoneted is false, and it shows the rate dialog until a rate value is stored.
 */
package com.beldenia.pixelclockwidget.ui;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.R;
import com.beldenia.pixelclockwidget.render.ClockDialogFragment;
import com.beldenia.pixelclockwidget.render.ClockRenderer;
import com.beldenia.pixelclockwidget.service.MyWallpaperService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,View.OnClickListener {
    ImageView clockView;
    FloatingActionButton settingButton, shareButton;
    Timer ticker;
    /**
     * These are static so they outlive the activity. faceBitmap holds the rendered face, and
     * clockBitmap is the composed frame that clockCanvas draws into and the ImageView displays.
     */
    static Bitmap faceBitmap;
    static Bitmap clockBitmap;
    static Canvas clockCanvas;
    /**
     * The smaller of the display width and height in pixels, set once together with the bitmaps.
     */
    static int clockSize;
    private IInAppBillingService billingService;
    private RelativeLayout mainLayout;
    private TextView donateText;

    /**
     * Stays null when isDoneted was true at creation, and onBackPressed checks for that.
     */
    InterstitialAd interstitialAd = null;

    /**
     * Callbacks arrive on the main thread after bindService. billingService can be used only
     * between the connected and disconnected calls.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // When purchase state is already stored locally, the query is skipped. Otherwise
            // restorePurchases looks up owned items, which can set the flag and hide or show the
            // text.
            if (AppPixelClockWidget.getInstance().getPreferences().isDoneted()) {
                donateText.setVisibility(View.INVISIBLE);
            } else {
                restorePurchases();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };
    private void initViews() {
        // Binding only starts here. The connection callback is posted to the main thread, which is
        // busy with onCreate, so donateText is always assigned before onServiceConnected runs.
        bindBillingService();
        donateText = (TextView) findViewById(R.id.tvDonate);
        mainLayout= (RelativeLayout) findViewById(R.id.relativeMain);
        // Any change to this preference file calls onSharedPreferenceChanged, which forces a face
        // redraw on the next tick.
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        // Only the first instance in the process allocates. For example, a 1080x1920 screen gives
        // clockSize 1080 and two 1080x1080 ARGB bitmaps of 4,665,600 bytes each.
        if (faceBitmap == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            clockSize = Math.min(dm.widthPixels, dm.heightPixels);
            faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            clockBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
            clockCanvas = new Canvas(clockBitmap);
        }
        clockView = (ImageView) findViewById(R.id.imgAnalogClock);
        ticker = new Timer();
        // Fires at once and then every 1000 ms on the Timer's own thread. Views must not be
        // touched there, so TickTask only posts to the UI thread.
        ticker.scheduleAtFixedRate(new TickTask(), 0, 1000);
        shareButton = (FloatingActionButton) findViewById(R.id.fabShare);
        settingButton = (FloatingActionButton) findViewById(R.id.fabSetting);
        shareButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        donateText.setOnClickListener(this);
        clockView.setOnClickListener(this);
    }
    /**
     * Tries the action from intentMainAction, passing this app's wallpaper service as an extra.
     * Failing that, it tries the action from intentLiveWallpaper, and it shows a toast if neither
     * resolves. Resolving before starting avoids ActivityNotFoundException.
     */
    private void openWallpaperSettings(){
        Intent intent = new Intent(getString(R.string.intentMainAction));
        if(intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(getString(R.string.intentActionCompinent), new ComponentName(this, MyWallpaperService.class));
            startActivity(intent);
        }else{
            Intent intent2 = new Intent();
            intent2.setAction(getString(R.string.intentLiveWallpaper));
            if(intent2.resolveActivity(getPackageManager())!=null){
                startActivity(intent2);
            }else{
                Toast.makeText(this,getString(R.string.wallpaperSetActionError),Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * -1 never equals a real minute (0 to 59), so it forces a face redraw.
     * onSharedPreferenceChanged sets it back to -1, and drawClock compares against it.
     */
    int lastMinute = -1;
    class TickTask extends TimerTask {
        public void run() {
            postClockUpdate();
        }
    }
    class ClockUpdateTask implements Runnable {
        @Override
        public void run() {
            drawClock();
        }
    }
    /**
     * One Runnable is reused for every tick, so none is allocated each second.
     */
    private Runnable clockUpdater = new ClockUpdateTask();
    /**
     * Runs on the UI thread. The face is rendered at getScaledSize(clockSize), which is smaller
     * than the bitmap, so preference changes to size take effect on the next redraw.
     */
    private void drawClock() {
        Calendar c = Calendar.getInstance();
        // The face is only redrawn when the minute changes or a preference was edited
        if (c.get(Calendar.MINUTE) != lastMinute) {
            lastMinute = c.get(Calendar.MINUTE);
            ClockRenderer.drawClock(getApplicationContext(), faceBitmap, getScaledSize(clockSize));
        }
        // Clearing to transparent first keeps earlier frames from showing through wherever the
        // face leaves pixels transparent.
        clockBitmap.eraseColor(Color.TRANSPARENT);
        ClockRenderer.drawBitmapCentered(clockCanvas, faceBitmap);
        clockView.setImageBitmap(clockBitmap);
        // The background color is read again every second, so it follows preference changes even
        // in minutes when the face is not redrawn.
        mainLayout.setBackgroundColor(AppPixelClockWidget.getInstance().getPreferences().getBackgroundColor());
    }
    private void postClockUpdate() {
        runOnUiThread(clockUpdater);
    }

    /**
     * The positive button opens the app's store page, falling back to the web page when no app
     * handles the store scheme. It then stores rate "1", so onBackPressed stops showing this
     * dialog. The negative button finishes the activity without storing anything, so the dialog
     * returns on the next back press.
     */
    private void showRateDialog() {
        final ClockDialogFragment dialog = new ClockDialogFragment();
        dialog.setContext(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.rta_dialog_message));
        dialog.setPositiveButton(getString(R.string.rta_dialog_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
                AppPixelClockWidget.getInstance().getPreferences().setRate("1");
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.rta_dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * On a load failure it immediately builds a new InterstitialAd and requests again.
     * onBackPressed shows the ad only once isLoaded is true.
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
    /**
     * The explicit package is required because the platform rejects implicit intents for binding
     * services.
     */
    private void bindBillingService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Queries in-app items with billing API version 3, where response 0 means success. The first
     * owned item sets isDoneted, hides the donate text and returns true. An empty list clears the
     * flag and shows the text. Any exception, including one from a null billingService before
     * connection, is logged and yields false.
     */
    private boolean restorePurchases() {
        try {
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                assert purchaseDataList != null;
                if(purchaseDataList.size() > 0) {
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        Log.e("Item", sku + "----" + continuationToken);
                        AppPixelClockWidget.getInstance().getPreferences().setDoneted(true);
                        donateText.setVisibility(View.INVISIBLE);
                        return true;
                    }
                }else {
                    AppPixelClockWidget.getInstance().getPreferences().setDoneted(false);
                    donateText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("Errorget", e.getMessage());
        }
        return false;
    }
    /**
     * Asks for a buy intent for the fixed product id, using the package name as developer payload.
     * It launches the intent with request code 1001, which onActivityResult matches. On any
     * failure, such as a tap before the service connects, it binds again so a later tap can
     * proceed.
     */
    private void buyRemoveAds() {
        try {
            Bundle buyIntentBundle = billingService.getBuyIntent(3, this.getPackageName(),
                    "com.beldenia.pixelclockwidget.removeadvertises", "inapp", this.getPackageName());
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
            bindBillingService();
        }
    }
    private void showThankYouDialog(){
        final ClockDialogFragment dialog=new ClockDialogFragment();
        dialog.setContext(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.thankyouPayment));
        dialog.setPositiveButton(getString(R.string.show_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }
    // Scales the size by the stored percentage and makes the result odd
    public int getScaledSize(int size) {
        // For example, size 1080 with a stored size of 75 gives 75 * 1078 / 100 = 808 with integer
        // division. That is even, so 807 is returned. Multiplying before dividing keeps the
        // precision.
        int s = AppPixelClockWidget.getInstance().getPreferences().getSize() * (size - 2) / 100;
        return ((s & 1) == 0) ? (s - 1) : s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled flow returns something other than RESULT_OK and leaves the state unchanged.
        // Purchase data that fails to parse as JSON is logged, and the flag keeps its old value.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String purchaseToken= jo.getString("purchaseToken");
                    Log.e("MainActivity", "You have bought the " + sku + ". Excellent choice,adventurer!");
                    AppPixelClockWidget.getInstance().getPreferences().setDoneted(true);
                    donateText.setVisibility(View.INVISIBLE);
                    showThankYouDialog();
                }
                catch (JSONException e) {
                    Log.e("MainActivity Error","Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The ad opens over this screen. The rest of the method then decides whether the back
        // press shows the rate dialog or leaves.
        if(!AppPixelClockWidget.getInstance().getPreferences().isDoneted()&&interstitialAd!=null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        // An empty stored rate means the rate prompt was never accepted, so this back press shows
        // the dialog instead of closing.
        if(AppPixelClockWidget.getInstance().getPreferences().getRate().equals("")){
            showRateDialog();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Ads are set up only when isDoneted is false at creation. Otherwise interstitialAd stays
        // null.
        if(!AppPixelClockWidget.getInstance().getPreferences().isDoneted()) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.appid));
            loadInterstitialAd();
        }
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Compares by reference against the views stored in initViews.
        if (v == settingButton) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        } else if (v == shareButton) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, "Hey "+getResources().getString(R.string.app_name)+
                    " fan! Please click on link below to install "+ getResources().getString(R.string.app_name)+ " Android Mobile app " +
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, getResources().getString(R.string.app_name)));
        }else if(v==clockView){
            openWallpaperSettings();
        }else if(v==donateText){
            buyRemoveAds();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops ticks from posting updates to a destroyed activity. Unbinding
        // happens only while a service is connected.
        ticker.cancel();
        if (billingService != null)
            unbindService(billingConnection);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Resetting makes the next tick treat the minute as new, so the face shows the new
        // settings within about a second.
        lastMinute = -1;
    }
}
