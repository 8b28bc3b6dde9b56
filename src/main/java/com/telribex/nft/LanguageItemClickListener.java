package com.telribex.nft;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

/**
 * Stores the language picked as the locale preference, applies it and closes the list with
 * RESULT_OK so MainActivity reloads.
 */
class LanguageItemClickListener implements AdapterView.OnItemClickListener {
    // In the order of LanguageChangeActivity.addLanguages; each names its values-<code> folder
    // (zh_TW: values-zh-rTW).
    private static final String[] LOCALE_CODES = {
        "en", "zh", "zh_TW", "ko", "fr", "es", "de", "ja", "el", "it", "cs", "ru"
    };

    final LanguageChangeActivity activity;

    LanguageItemClickListener(LanguageChangeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes LOCALE_CODES directly, so the list rows must match its 12 entries
        // one for one.
        String code = LOCALE_CODES[position];
        // commit writes synchronously, so the code is stored before the screen closes and
        // MainActivity reloads.
        activity.preferences.edit().putString("com.telribex.nft_locale", code).commit();

        // Applied as DoorActivity.onCreate applies the stored locale.
        Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the resources now lets text loaded from here on use the new language.
        activity.getBaseContext().getResources().updateConfiguration(config,
                activity.getBaseContext().getResources().getDisplayMetrics());

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
