/*
 * Shows one dictionary card: opened from the word widget with a card id, it finds that word in the
 * widget_words.json asset and shows it with its translation, else the app name; it also builds the
 * Ads helper over the banner box, starts it and shows the banner, and destroys it with the screen.
 */
package ru.cymeno.marislovar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/** Экран словаря: карточка слова (из виджета) и sticky-баннер внизу. */
public class MainActivity extends Activity {

    Ads ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ads = new Ads(this, findViewById(R.id.box));
        ads.init();
        ads.showBanner();
        ((TextView) findViewById(R.id.card)).setText(card(getIntent()));
    }

    /** Слово и перевод карточки "mhr:<id>" из widget_words.json; иначе — имя приложения. */
    private CharSequence card(Intent intent) {
        String card = intent.getStringExtra(WordWidget.EXTRA_CARD);
        if (WordWidget.ACTION_OPEN.equals(intent.getAction())
                && card != null && card.startsWith("mhr:")) {
            try (InputStream is = getAssets().open("widget_words.json")) {
                JSONArray list = new JSONArray(
                        new String(is.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < list.length(); i++) {
                    JSONArray w = list.getJSONArray(i);
                    // Entries are [id, word, translation] arrays; the id is compared as text, so
                    // "mhr:3" matches id 3 but "mhr:03" matches nothing.
                    if (card.equals("mhr:" + w.getLong(0))) {
                        return w.getString(1) + "\n" + w.getString(2);
                    }
                }
            } catch (Exception e) {
                // Нет списка — показываем имя приложения.
            }
        }
        // Also reached for a launcher start, an id not in the list, or any read or parse error.
        return getString(R.string.app_name);
    }

    @Override
    protected void onDestroy() {
        ads.destroy();
        super.onDestroy();
    }
}
