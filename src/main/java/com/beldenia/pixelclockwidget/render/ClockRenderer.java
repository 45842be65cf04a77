/*
 * Paints the clock into a bitmap, reading the label, colors and pixel typeface from the
 * application singleton on every call, so AppPixelClockWidget.onCreate must have run. drawClock
 * clears the bitmap, draws three concentric circles (two reversed gradient rings and a solid
 * face), then the label above centre, the date below, the time near centre and, in 12-hour mode,
 * an AM/PM marker beside it. drawBitmapCentered copies a square from an image into the middle of a
 * canvas.
 */
package com.beldenia.pixelclockwidget.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.format.DateFormat;

import com.beldenia.pixelclockwidget.AppPixelClockWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ClockRenderer {


    /**
     * Draws the round clock face with label, date and time into the bitmap.
     * @param bitmap target bitmap, cleared before drawing
     * @param size diameter of the clock in pixels
     */
    public static void drawClock(Context context, Bitmap bitmap, int size){
        int centerX, centerY;

        // Both centre coordinates come from the height, so the clock sits centered only in a
        // square bitmap; size is separate, so a 400 px bitmap with size 300 leaves a 50 px
        // transparent margin.
        centerX = centerY = bitmap.getHeight()/2;

        // Clear to transparent
        bitmap.eraseColor(Color.TRANSPARENT);

        // Draw the background
        Canvas finalImage = new Canvas(bitmap);

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint.setTypeface(AppPixelClockWidget.getInstance().getPixelTypeface());

        int radius = size/2;
        // Integer division happens before the float conversion: size 100 gives 8, not 8.33.
        float labelTextSize = size/12;
        /*draw boundary*/
        mPaint.setShader(new LinearGradient(0,0,size,size,
                AppPixelClockWidget.getInstance().getPrefs().getSecondaryColor(),-15724528, Shader.TileMode.CLAMP));
        finalImage.drawCircle(centerX, centerY, radius, mPaint);
        mPaint.setShader(new LinearGradient(0,0,size,size,
                -15724528, AppPixelClockWidget.getInstance().getPrefs().getSecondaryColor(),Shader.TileMode.CLAMP));
        // For size 300 the radii are 150, 142.5 and 139.5, giving a 7.5 px outer band, a 3 px
        // inner band and the face inside.
        finalImage.drawCircle(centerX, centerY, radius * 0.95f, mPaint);
        mPaint.setShader(null);
        mPaint.setColor(AppPixelClockWidget.getInstance().getPrefs().getFaceColor());
        finalImage.drawCircle(centerX, centerY, radius * 0.93f, mPaint);

        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextSize(size/9.5f);
        mPaint.setTextAlign(Paint.Align.CENTER);

        /*draw label*/

       mPaint.setColor(AppPixelClockWidget.getInstance().getPrefs().getSecondaryColor());
        mPaint.setTextSize(labelTextSize);
        // The label baseline sits radius/2.2 above centre, about 68 px for radius 150.
        finalImage.drawText(AppPixelClockWidget.getInstance().getPrefs().getLabel(), centerX, centerY - (radius / 2.2f), mPaint);


        float radiusStroke = size/175;


        // Also integer divisions; size 300 gives date 15, time 50 and second-size 25.
        float dateTextSize = size/19;
        float timeTextSize = size/6;
        float secTextSize = size/12;

        Calendar calendar = Calendar.getInstance();
        mPaint.setTextAlign(Paint.Align.CENTER);

        mPaint.setARGB(255, 128, 128, 128);
        mPaint.setStrokeWidth(radiusStroke);
        mPaint.setStyle(Paint.Style.STROKE);

        /*draw date*/

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(null);
        mPaint.setColor(AppPixelClockWidget.getInstance().getPrefs().getSecondaryColor());
        mPaint.setTextSize(dateTextSize);

        String threeChars = new SimpleDateFormat("EEE", Locale.ENGLISH).format(calendar.getTime()).toUpperCase();

        // Cut to three characters in case the weekday format returns a longer name.
        String day = threeChars.length()>3?threeChars.substring(0,3):threeChars;



        mPaint.setColor(AppPixelClockWidget.getInstance().getPrefs().getSecondaryColor());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(secTextSize );
        String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime()).toUpperCase();
        // Draws the uppercase English weekday abbreviation, the unpadded day of month and the
        // uppercase month abbreviation at radius/2.2 below centre.
        finalImage.drawText(day + ", " + calendar.get(Calendar.DAY_OF_MONTH) + " " + month,
                centerX,centerY + (radius / 2.2f), mPaint);

        /*draw time*/
        String timeFormat = "hh:mm";
        // The system 24-hour setting picks HH:mm; otherwise hh:mm plus a separate AM/PM marker.
        boolean is24h = DateFormat.is24HourFormat(context);
        if(is24h){
            timeFormat = "HH:mm";
        }
        String time = new SimpleDateFormat(timeFormat, Locale.ENGLISH).format(calendar.getTime());

        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(timeTextSize);
        mPaint.setColor(AppPixelClockWidget.getInstance().getPrefs().getSecondaryColor());

        // Shifted radius/30 left and radius/12 down; for radius 150 that is 5 px left and 12.5 px
        // below centre.
        finalImage.drawText(time, centerX - radius/30f,  radius / 12f + centerY, mPaint);

        if(!is24h){

            String am;

            SimpleDateFormat dd = new SimpleDateFormat("a", Locale.ENGLISH);
            am = dd.format(calendar.getTime());
            // fall back to a plain AM/PM marker if the locale gives a longer one
            if(am.length()>2){
                if(calendar.get(Calendar.HOUR_OF_DAY)<12)
                    am = "AM";
                else
                    am="PM";
            }
            // Measured while the paint still has the full time size, so v is the width of the
            // centered time; shrinking first would give the wrong offset.
            float v = mPaint.measureText(time);
            mPaint.setTextSize(timeTextSize/4);
            mPaint.setTextAlign(Paint.Align.LEFT);
            // Starts just past the right edge of the time, at a baseline 0.1775 times the radius
            // above centre, about 27 px for radius 150.
            finalImage.drawText(am, centerX + v/2.1f, centerY - 0.355f * (radius / 2.0f), mPaint);
        }
    }

    /**
     * Uses the image height for both sides, copying its top-left h by h square; on a 500 by 400
     * canvas a 300 px image lands at left 100, top 50.
     */
    public static void drawBitmapCentered(Canvas canvas, Bitmap image) {
        int h = image.getHeight();
        int width = canvas.getWidth();
        int left = (width - h) / 2;
        int top = (canvas.getHeight() - h) / 2;
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        canvas.drawBitmap(image, new Rect(0,0,h,h), new Rect(left, top, left +h, top + h), mPaint);
    }
}
