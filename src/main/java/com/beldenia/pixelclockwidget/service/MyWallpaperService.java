/*
 * Live wallpaper engine that repaints its surface once a second. Each frame fills the stored
 * background colour, renders the clock face into a square bitmap and centres it. Drawing runs as a
 * Handler loop: every draw schedules the next one a second later. onVisibilityChanged cancels any
 * pending draw and, when visible, draws at once, which restarts the loop. The holder is kept from
 * onSurfaceCreated and cleared when the surface goes, and draw skips painting while it is null.
 */
package com.beldenia.pixelclockwidget.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.prefs.PrefsStore;
import com.beldenia.pixelclockwidget.render.ClockRenderer;

/**
 * Live wallpaper showing the main screen's clock: the background colour with the face centred
 * on it, drawn once a second while the wallpaper is visible.
 */
public class MyWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    class ClockEngine extends Engine {
        /**
         * No-argument Handler, so the delayed draws run on the looper of the thread that builds
         * the engine.
         */
        private final Handler handler = new Handler();
        private final Runnable drawTask = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private SurfaceHolder holder;
        /**
         * Reused square buffer for the face, rebuilt only when the surface's shorter side changes.
         */
        private Bitmap faceBitmap;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Removing first keeps at most one draw pending, even when visible is reported true
            // twice in a row.
            handler.removeCallbacks(drawTask);
            if (visible) {
                draw();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the loop before the holder is dropped.
            onVisibilityChanged(false);
            this.holder = null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            onVisibilityChanged(false);
        }

        private void draw() {
            // A null holder or a null canvas skips painting but still reaches the reschedule at
            // the end.
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas != null) {
                try {
                    int size = Math.min(canvas.getWidth(), canvas.getHeight());
                    // The square takes the shorter side, so a 200 x 300 surface gives 200 x 200;
                    // checking the height is enough because the buffer is always square.
                    if (faceBitmap == null || faceBitmap.getHeight() != size) {
                        faceBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    }
                    PrefsStore prefs = AppPixelClockWidget.getInstance().getPrefs();
                    // Passes the stored size as a percentage of the square less 2 px, in integer
                    // arithmetic: on a 200 px square, size 100 gives 198 and size 50 gives 99.
                    ClockRenderer.drawClock(MyWallpaperService.this, faceBitmap, prefs.getSize() * (size - 2) / 100);
                    canvas.drawColor(prefs.getBackgroundColor());
                    ClockRenderer.drawBitmapCentered(canvas, faceBitmap);
                } finally {
                    // In finally, so the locked canvas is always posted back, even if rendering
                    // throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Rescheduled whether or not a frame was drawn; only removeCallbacks ends the loop.
            handler.postDelayed(drawTask, 1000);
        }
    }
}
