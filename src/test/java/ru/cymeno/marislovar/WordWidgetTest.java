/*
 * Checks the word widget against the shipped word list: a placed widget shows the day's entry and
 * leaves exactly one alarm for the next midnight in UTC+3, a tap opens MainActivity on that word's
 * card, the alarm, boot and package-replaced broadcasts redraw it and re-arm, and with no widget
 * placed a boot arms nothing. todaysEntry recomputes the day rule independently.
 */
package ru.cymeno.marislovar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WordWidgetTest {
    private static final long DAY = 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Today's [id, mhr, rus] by the day rule, read from the shipped list. */
    private JSONArray todaysEntry() throws Exception {
        JSONArray list = new JSONArray(new String(app.getAssets().open("widget_words.json").readAllBytes(), "UTF-8"));
        // Shifts to UTC+3 before dividing, so 21:00 UTC already counts as the next day.
        long day = (System.currentTimeMillis() + 3 * 3600000L) / DAY;
        // Spreads consecutive days over the list: day 20000 with 30 entries gives 158380000 % 30 =
        // index 10.
        return list.getJSONArray((int) (day * 7919 % list.length()));
    }

    /** One RTC alarm at the next UTC+3 midnight plus a minute. */
    private void assertMidnightAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> all = alarms.getScheduledAlarms();
        assertEquals(1, all.size());
        assertEquals(AlarmManager.RTC, all.get(0).getType());
        long at = all.get(0).getTriggerAtMs(), now = System.currentTimeMillis();
        // Taking the minute off and shifting to UTC+3 must land on a day boundary, so 21:01 UTC
        // passes.
        assertEquals(0, (at - 60000 + 3 * 3600000L) % DAY);
        // Also no more than a day and a minute ahead, so it is the next midnight, not a later one.
        assertTrue(at > now && at <= now + DAY + 60000);
    }

    @Test public void placedWidgetShowsTodaysWordAndArmsMidnight() throws Exception {
        int id = widgets.createWidget(WordWidget.class, R.layout.widget_word);
        JSONArray w = todaysEntry();
        View v = widgets.getViewFor(id);
        assertEquals(w.getString(1), text(v, R.id.w_word));
        assertEquals(w.getString(2), text(v, R.id.w_gloss));
        assertMidnightAlarm();
    }

    @Test public void tapOpensTheWordsCard() throws Exception {
        int id = widgets.createWidget(WordWidget.class, R.layout.widget_word);
        // Clicking the root fires the widget's pending intent, which Robolectric records as a
        // started activity.
        widgets.getViewFor(id).findViewById(R.id.w_root).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        JSONArray w = todaysEntry();
        assertEquals(WordWidget.ACTION_OPEN, open.getAction());
        assertEquals("mhr:" + w.getLong(0), open.getStringExtra(WordWidget.EXTRA_CARD));
        // The same intent then drives MainActivity, closing the loop from widget to card.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(w.getString(1) + "\n" + w.getString(2), text(a.getWindow().getDecorView(), R.id.card));
    }

    /**
     * Expects no shipped entry with id 0.
     */
    @Test public void unknownCardShowsAppName() {
        Intent open = new Intent(app, MainActivity.class).setAction(WordWidget.ACTION_OPEN)
                .putExtra(WordWidget.EXTRA_CARD, "mhr:0");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(app.getString(R.string.app_name), text(a.getWindow().getDecorView(), R.id.card));
    }

    @Test public void midnightBootAndUpdateRedrawAndRearm() throws Exception {
        int id = widgets.createWidget(WordWidget.class, R.layout.widget_word);
        for (String action : new String[]{null, Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            // Overwriting the word with "-" first means the check below only passes if the widget
            // was redrawn.
            RemoteViews blank = new RemoteViews(app.getPackageName(), R.layout.widget_word);
            blank.setTextViewText(R.id.w_word, "-");
            AppWidgetManager.getInstance(app).updateAppWidget(id, blank);
            if (action == null) alarms.getNextScheduledAlarm().operation.send(); // ACTION_MIDNIGHT
            else app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The action is the failure message, null marking the alarm round.
            assertEquals(action, todaysEntry().getString(1), text(widgets.getViewFor(id), R.id.w_word));
            // Still exactly one alarm after each round, so re-arming replaces rather than adds.
            assertMidnightAlarm();
        }
    }

    @Test public void noWidgetArmsNothing() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
