/*
 * Checks the wallpaper engine on a 200 x 300 bitmap surface. The first visible draw paints the
 * background and the face. One second of looper time repaints with changed preferences. After
 * hiding, no further frames are posted.
 */
package com.beldenia.pixelclockwidget.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.prefs.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {

    @Test
    public void drawsTheClockEverySecondWhileVisible() {
        PrefsStore prefs = AppPixelClockWidget.getInstance().getPrefs();
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        Bitmap frame = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(frame);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        // The face is 198 px across, centred at (100, 150): 80 px below its centre lies the face colour.
        assertEquals(prefs.getBackgroundColor(), frame.getPixel(5, 5));
        assertEquals(prefs.getFaceColor(), frame.getPixel(100, 230));

        // At size 50 the face shrinks to 99 px across, so the point 80 px below the centre lies
        // outside it and shows the new background.
        prefs.setSize(50);
        prefs.setBackgroundColor(Color.BLUE);
        // Advancing the looper clock by one second runs the engine's delayed draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.BLUE, frame.getPixel(100, 230));

        engine.onVisibilityChanged(false);
        // Snapshot taken after hiding; three more seconds must add no frames, because the pending
        // draw was removed.
        int frames = holder.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(frames, holder.frames);
    }
}
