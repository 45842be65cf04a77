/*
 * Keeps home-screen clock widgets current by drawing a clock image into a bitmap and pushing it
 * through RemoteViews. onEnabled starts a one-second repeating alarm whose broadcast returns to
 * onReceive, which calls updateWidget for every placed widget of this provider; onDisabled cancels
 * that alarm. The static bitmaps and canvas are shared by all widgets, so each gets the same
 * image. The face is redrawn only when the calendar minute differs from lastMinute.
 */
package com.beldenia.pixelclockwidget.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.R;
import com.beldenia.pixelclockwidget.render.ClockRenderer;
import com.beldenia.pixelclockwidget.ui.SettingActivity;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class PixelClockWidget extends AppWidgetProvider {
	
	/**
	 * Holds the rendered clock face; it is allocated with the fields below on the first
	 * updateWidget call and reused afterwards.
	 */
	static Bitmap faceBitmap;
	static Bitmap displayBitmap;
	
	static Canvas displayCanvas;
	
	static int clockSize;
		
	int lastMinute = -1;
	
	/**
	 * The alarm intent carries this action, and onReceive compares against it, ignoring case, to
	 * tell alarm ticks from other broadcasts.
	 */
	final String updateAction = "update_all_widgets";
	
	private PendingIntent createUpdateIntent(Context context) {
		Intent i = new Intent(context, PixelClockWidget.class);
		i.setAction(updateAction);
		// Request code 0 and the same action make this equal to the alarm's intent, so onDisabled
		// can cancel the alarm with a freshly built copy.
		return PendingIntent.getBroadcast(context, 0, i, 0);
	}
	
	// Scales the size (less a 2px margin) by the configured percentage and keeps the result odd.
	public int scaleSize(int size) {
		// For example, size 1080 at 80 percent gives 80 * 1078 / 100 = 862 after integer division;
		// 862 is even, so it becomes 861.
		int scaledSize = AppPixelClockWidget.getInstance().getPrefs().getSize() * (size - 2) / 100;	
		
		if ((scaledSize & 0x00000001) == 0) {
			scaledSize--;
		}
		
		return scaledSize;
	}
	
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {			
		if (faceBitmap == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Using the smaller screen dimension keeps the square bitmaps within both width and
			// height.
			clockSize = Math.min(metrics.widthPixels, metrics.heightPixels);
			faceBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
			displayBitmap = Bitmap.createBitmap(clockSize, clockSize, Bitmap.Config.ARGB_8888);
			displayCanvas = new Canvas(displayBitmap);
		}
						
		Calendar calendar = Calendar.getInstance();
		int minutes = calendar.get(Calendar.MINUTE);	
				
		if (minutes != lastMinute) {
			lastMinute = minutes;						
			ClockRenderer.drawClock(context, faceBitmap, scaleSize(clockSize));			
		}
		
		// Clearing to transparent first keeps pixels from the previous frame out of the centered
		// copy.
		displayBitmap.eraseColor(Color.TRANSPARENT);
		ClockRenderer.drawBitmapCentered(displayCanvas, faceBitmap);		
				
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);		
		rv.setImageViewBitmap(R.id.clock, displayBitmap);
		
		Intent settingsIntent = new Intent(context, SettingActivity.class);
		PendingIntent pendingOptionsIntent = PendingIntent.getActivity(context, 0, settingsIntent, 0);
		
		rv.setOnClickPendingIntent(R.id.clock, pendingOptionsIntent);
		
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);	
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createUpdateIntent(context));			
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);	
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires at once, then about every second; RTC alarms do not wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000L, createUpdateIntent(context));		
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		if (intent.getAction().equalsIgnoreCase(updateAction)) {	
			ComponentName widgetComponent = new ComponentName(context.getPackageName(), getClass().getName());			
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
		    for (int appWidgetId : appWidgetIds) {
		      updateWidget(context, appWidgetManager, appWidgetId);
		    }
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {		
		// Nothing is drawn here; images come only from the alarm-driven path in onReceive.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}	
}
