/*
 * Drives the app under Robolectric the way a device host would and saves each result as a PNG
 * through save. A BillingServiceStandIn is registered to answer the app's billing bind. The
 * launcher activity is then started and drawn, a widget is created and its first update alarm
 * fired, and the wallpaper engine draws one frame into a bitmap.
 */
package com.beldenia.pixelclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.BillingServiceStandIn;
import com.beldenia.pixelclockwidget.service.BitmapSurfaceHolder;
import com.beldenia.pixelclockwidget.service.MyWallpaperService;
import com.beldenia.pixelclockwidget.ui.MainActivity;
import com.beldenia.pixelclockwidget.widget.PixelClockWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric playing the host: the launcher screen, a home-screen widget and
 * the live wallpaper, each saved as a PNG under target/screens. Run with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering this bind intent makes the app's bindService connect to the given
        // BillingServiceStandIn.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A real sleep past one second and then a drain of the main looper, so the clock has
        // ticked and its redraw has run before the screen is captured.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // Sized from the laid-out decor view; the wallpaper frame below reuses the same size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        save(shot, "main");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // As a home screen does: the first widget added enables the provider, which sets its alarm.
        int widgetId = widgets.createWidget(PixelClockWidget.class, R.layout.widget);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the scheduled PendingIntent delivers the update broadcast, and idling runs it,
        // so the widget's ImageView has a drawable to save.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView clock = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.clock);
        save(((BitmapDrawable) clock.getDrawable()).getBitmap(), "widget");

        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap holder makes the first visible draw paint straight into frame, so it can be
        // saved without idling.
        engine.onSurfaceCreated(new BitmapSurfaceHolder(frame));
        engine.onVisibilityChanged(true);
        save(frame, "wallpaper");
        // Cancels the engine's pending redraw.
        engine.onDestroy();
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        File dir = new File("target/screens");
        // The mkdirs result is ignored; if the directory can't be made, the FileOutputStream
        // constructor throws.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
