/*
 * Shows one Mari word and its Russian translation on every home-screen widget, picked from a
 * bundled JSON list by the current UTC+3 day. Widget updates, the midnight alarm, boot and
 * app-update broadcasts all lead to render, which calls today once. Render applies that word to
 * each widget and sets a tap intent that opens the word's card in MainActivity. Each redraw path
 * re-arms a one-shot alarm for the next midnight, so the daily refresh runs as a chain of single
 * alarms.
 */
package ru.cymeno.marislovar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * Виджет «Слово дня»: на рабочем столе — слово мари (из widget_words.json) с переводом.
 * Тап открывает карточку слова в приложении.
 * Слово обновляется раз в сутки — в полночь по мари-времени (UTC+3): будильник
 * AlarmManager на ближайшую полночь.
 */
public class WordWidget extends AppWidgetProvider {

    static final String ACTION_OPEN = "ru.cymeno.marislovar.OPEN_CARD";
    static final String ACTION_MIDNIGHT = "ru.cymeno.marislovar.WIDGET_MIDNIGHT";
    static final String EXTRA_CARD = "card";

    /** Перерисовать все виджеты и перевзвести полуночный будильник. */
    static void refreshAll(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(context, WordWidget.class));
        // With no widgets placed, nothing is drawn and the alarm is not re-armed, so the midnight
        // chain stops until a widget is added again.
        if (ids != null && ids.length > 0) {
            render(context, mgr, ids);
            scheduleMidnight(context);
        }
    }

    /** Полуночный будильник по мари-времени (UTC+3): следующая полночь + 1 минута
     *  после неё — чтобы дата на перерисовке уже была завтрашней. */
    static void scheduleMidnight(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        // Shifting by three hours lets integer division by a day count UTC+3 calendar days.
        long mari = System.currentTimeMillis() + 3 * 3600000L;
        long day = 86400000L;
        // Rounds up to the next UTC+3 day boundary, converts back to UTC and adds a minute; e.g.
        // at 22:00 UTC (01:00 UTC+3) this gives 21:01 UTC, which is 00:01 UTC+3.
        long at = (mari / day + 1) * day - 3 * 3600000L + 60000L;
        Intent i = new Intent(context, WordWidget.class).setAction(ACTION_MIDNIGHT);
        PendingIntent pi = PendingIntent.getBroadcast(context, 2, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Setting an alarm with an equal PendingIntent replaces the pending one, so repeated
        // scheduling does not stack alarms; RTC does not wake the device, so the alarm is
        // delivered at the next wake.
        am.set(AlarmManager.RTC, at, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MIDNIGHT.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // День сменился / приложение обновилось / перезагрузка — перерисовать и
            // перевзвести следующую полуночь.
            refreshAll(context);
        } else {
            // Standard widget broadcasts go to the base class, which dispatches them to onUpdate
            // and onEnabled.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Первый виджет добавлен — поставить суточный будильник.
        scheduleMidnight(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        render(context, mgr, ids);
        scheduleMidnight(context);
    }

    static void render(Context context, AppWidgetManager mgr, int[] ids) {
        // Одно и то же слово дня на все виджеты — берём до цикла, не парсим JSON дважды.
        String[] w = today(context);
        for (int id : ids) {
            RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_word);
            v.setTextViewText(R.id.w_word, w[1]);
            v.setTextViewText(R.id.w_gloss, w[2]);

            Intent open = new Intent(context, MainActivity.class)
                    .setAction(ACTION_OPEN)
                    .putExtra(EXTRA_CARD, "mhr:" + w[0])
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every widget gets an equal intent with request code 1, so they share one
            // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the new day's card extra.
            PendingIntent pi = PendingIntent.getActivity(context, 1, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            v.setOnClickPendingIntent(R.id.w_root, pi);

            mgr.updateAppWidget(id, v);
        }
    }

    /** [id, mhr, rus] слова на сегодня (мари-полуночь); при ошибке — запасная строка. */
    static String[] today(Context context) {
        try (InputStream is = context.getAssets().open("widget_words.json")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
            JSONArray list = new JSONArray(new String(bos.toByteArray(), StandardCharsets.UTF_8));
            long day = (System.currentTimeMillis() + 3 * 3600000L) / 86400000L;
            // Multiplying the day number by 7919 spreads consecutive days across the list; e.g.
            // day 20001 with 10 entries gives 158387919 % 10 = 9. The remainder is below the list
            // length, so the int cast is exact, and an empty list throws on the modulo.
            JSONArray w = list.getJSONArray((int) (day * 7919L % list.length()));
            return new String[]{String.valueOf(w.getLong(0)), w.getString(1), w.getString(2)};
        } catch (Exception e) {
            // Any failure, such as a missing asset, bad JSON or a short entry, shows this fixed
            // pair with id 0, so a tap opens card mhr:0.
            return new String[]{"0", "Марий мутер", "марийско-русский словарь"};
        }
    }
}
