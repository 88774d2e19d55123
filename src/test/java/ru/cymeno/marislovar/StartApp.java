/*
 * Runs the app once instead of asserting: starts MainActivity with a launcher intent, or with the
 * widget's open intent when the card system property is set, drains the main looper, and prints
 * the card text, whether the banner box is visible, and the word and gloss a newly placed widget
 * shows.
 */
package ru.cymeno.marislovar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Starts the app under Robolectric and prints its screen: mvn -q test -Dtest=StartApp [-Dcard=mhr:3]. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test public void start() {
        Application app = RuntimeEnvironment.getApplication();
        String card = System.getProperty("card");
        Intent intent = card == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(WordWidget.ACTION_OPEN).putExtra(WordWidget.EXTRA_CARD, card);
        intent.setClass(app, MainActivity.class);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Delivers the ad callbacks posted to the main looper, which can change the banner box's
        // visibility before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        // The newline between word and translation is printed as a dash to keep the output on one
        // line.
        System.out.println("card: " + ((TextView) a.findViewById(R.id.card)).getText().toString().replace("\n", " — "));
        System.out.println("banner box: "
                + (a.findViewById(R.id.box).getVisibility() == View.VISIBLE ? "visible" : "hidden"));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View w = widgets.getViewFor(widgets.createWidget(WordWidget.class, R.layout.widget_word));
        System.out.println("widget: " + ((TextView) w.findViewById(R.id.w_word)).getText()
                + " — " + ((TextView) w.findViewById(R.id.w_gloss)).getText());
    }
}
