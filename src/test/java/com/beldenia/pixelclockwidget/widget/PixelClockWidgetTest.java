/*
 * Tests of the home-screen widget provider through Robolectric's widget and alarm shadows. The
 * first widget added must schedule a repeating RTC alarm every second that sends
 * update_all_widgets to the provider, and disabling must cancel it. Each update redraws every
 * widget with the stored label, and a tap opens the settings. labelRows compares only the band of
 * the face said to hold just the label, so the rest of the drawing stays out of the comparison.
 */
package com.beldenia.pixelclockwidget.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.beldenia.pixelclockwidget.AppPixelClockWidget;
import com.beldenia.pixelclockwidget.R;
import com.beldenia.pixelclockwidget.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelClockWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void firstWidgetSchedulesTheUpdateAlarmAndTheLastCancelsIt() {
        widgets.createWidget(PixelClockWidget.class, R.layout.widget);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // A 1000 ms interval makes the widgets update once a second.
        assertEquals(1000L, alarm.getIntervalMs());
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("update_all_widgets", update.getAction());
        assertEquals(PixelClockWidget.class.getName(), update.getComponent().getClassName());

        // As the system does when the last widget goes: a fresh provider gets APPWIDGET_DISABLED.
        new PixelClockWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void eachUpdateDrawsTheStoredLabelIntoEveryWidget() throws Exception {
        int[] ids = widgets.createWidgets(PixelClockWidget.class, R.layout.widget, 2);
        // The first alarm draws both widgets with the old label.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        int[] before = labelRows(ids[0]);

        AppPixelClockWidget.getInstance().getPrefs().setLabel("Changed");
        // Delivers the alarm's own intent straight to a new provider instance, so the update runs
        // at once without idling.
        Intent update = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        new PixelClockWidget().onReceive(app, update);

        assertFalse(Arrays.equals(before, labelRows(ids[0])));
        // Both widgets show the same pixels in the label band, so every id was redrawn, not only
        // the first.
        assertArrayEquals(labelRows(ids[0]), labelRows(ids[1]));
    }

    @Test
    public void tappingAWidgetOpensTheSettings() {
        int id = widgets.createWidget(PixelClockWidget.class, R.layout.widget);
        // One update runs before the tap, because the widget's content is filled in by updates.
        new PixelClockWidget().onReceive(app, new Intent("update_all_widgets"));
        widgets.getViewFor(id).findViewById(R.id.clock).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The rows of the face that hold the label and nothing else. */
    private int[] labelRows(int widgetId) {
        ImageView clock = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.clock);
        Bitmap bitmap = ((BitmapDrawable) clock.getDrawable()).getBitmap();
        // The radius is 2 px less than half the height; a 400 px face gives centre 200, radius
        // 198, top 200 - 122 = 78 and 39 rows.
        int centre = bitmap.getHeight() / 2, radius = centre - 2;
        int top = centre - radius * 62 / 100, rows = radius * 20 / 100;
        int[] pixels = new int[bitmap.getWidth() * rows];
        // Reads full-width rows from top down into a row-major array with a stride equal to the
        // width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, top, bitmap.getWidth(), rows);
        return pixels;
    }
}
