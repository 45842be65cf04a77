/*
 * SurfaceHolder whose canvas draws straight into a given bitmap, so a wallpaper engine's frames
 * can be checked pixel by pixel. Each post only increments frames, which tests compare to tell
 * whether drawing has stopped. All other holder calls do nothing or return fixed answers.
 */
package com.beldenia.pixelclockwidget.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** A wallpaper surface over a bitmap: each frame the engine posts is drawn into it. */
public class BitmapSurfaceHolder implements SurfaceHolder {
    private final Bitmap bitmap;
    /**
     * Number of unlockCanvasAndPost calls; public so tests can read it directly.
     */
    public int frames;

    public BitmapSurfaceHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A new Canvas on every lock, all over the same bitmap, so each frame overwrites the last
     * one's pixels.
     */
    @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
    /**
     * Reports the bitmap's full bounds as the surface size.
     */
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    @Override public Surface getSurface() { return null; }
    @Override public boolean isCreating() { return false; }
    @Override public void addCallback(Callback callback) {}
    @Override public void removeCallback(Callback callback) {}
    @Override public void setType(int type) {}
    @Override public void setFixedSize(int width, int height) {}
    @Override public void setSizeFromLayout() {}
    @Override public void setFormat(int format) {}
    @Override public void setKeepScreenOn(boolean screenOn) {}
}
