/*
 * Robolectric tests for the app's language, banner and rate-prompt behaviour across
 * `DoorActivity`, `MainActivity`, `LanguageChangeActivity` and `ReportActivity`. The language
 * choice is stored in default shared preferences under "com.telribex.nft_locale", and the tests
 * check that the splash, the reloaded main screen, a new start and a server request all honour it.
 * Banner checks map the shown drawable back to its 1-based banner number and advance the main
 * looper clock in 30 s steps across screens that are paused and resumed. Rate-prompt checks start
 * `MainActivity` again and again and compare the latest alert dialog before and after each start.
 * Tab shadows come from `ReportTest`, and native graphics mode is used.
 */
package com.telribex.nft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.NutritionServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ReportTest.RealTabActivity.class, ReportTest.RealTabHost.class, ReportTest.RealTabSpec.class})
public class SplashLanguageTest {
    // `CODES`, `NAMES` and `FLAGS` run in step with the rows of the language list: index i is row
    // i's stored code, its name string and its flag drawable.
    private static final String[] CODES = {
        "en", "zh", "zh_TW", "ko", "fr", "es", "de", "ja", "el", "it", "cs", "ru"
    };
    private static final int[] NAMES = {
        R.string.in_english, R.string.in_chinese_simplified, R.string.in_chinese_traditional,
        R.string.in_korean, R.string.in_french, R.string.in_spanish, R.string.in_german,
        R.string.in_japanese, R.string.in_greek, R.string.in_italian, R.string.in_czech,
        R.string.in_russian
    };
    private static final int[] FLAGS = {
        R.drawable.btn_eng_canada, R.drawable.btn_chinese, R.drawable.btn_chinese_traditional,
        R.drawable.btn_korean, R.drawable.btn_france, R.drawable.btn_spain, R.drawable.btn_germany,
        R.drawable.btn_japan, R.drawable.btn_greece, R.drawable.btn_italy, R.drawable.btn_czech,
        R.drawable.btn_russian
    };
    private static final int[] BANNERS = {
        R.drawable.banner1, R.drawable.banner2, R.drawable.banner3,
        R.drawable.banner4, R.drawable.banner5, R.drawable.banner6
    };

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(key, null);
    }

    /** Which of banner1..banner6 the activity shows (1-based). */
    private static int shownBanner(Activity activity) {
        ImageView banner = activity.findViewById(R.id.banner);
        // Identifies the banner by the resource the drawable was created from; 0 means it matches
        // none of the six.
        int res = shadowOf(banner.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < BANNERS.length; i++) {
            if (BANNERS[i] == res) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Taps the banner and returns the web address it opens. */
    private static String tapBanner(Activity activity) {
        activity.findViewById(R.id.banner).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    private static ActivityController<ReportActivity> report() {
        // `ReportActivity` is started with an empty bundle under the "Final Total Values" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("Final Total Values", new Bundle());
        return Robolectric.buildActivity(ReportActivity.class, intent).setup();
    }

    /** Starts MainActivity once more and returns the rate dialog it shows, or null. */
    private static AlertDialog launch() {
        // The shadow keeps the last dialog across activities, so a new prompt is recognised only
        // as a different dialog object from the one seen before this start.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs tasks posted during start-up, so a dialog shown from a posted task is seen too.
        idle(0);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    /** Splash: the saved language is applied and MainActivity opens once, however long it ticks. */
    @Test
    public void splashAppliesSavedLanguageAndOpensMainOnlyOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.telribex.nft_locale", "ko").commit();
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        assertEquals("ko", Locale.getDefault().toString());
        assertEquals("ko", door.getResources().getConfiguration().locale.toString());

        // `waitForNextScreen` from `StartTest` waits for the splash to start its next screen.
        Intent next = StartTest.waitForNextScreen(door);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Twenty more handler messages after `MainActivity` has already opened must not start it a
        // second time.
        for (int i = 0; i < 20; i++) {
            door.handler.sendEmptyMessage(0);
        }
        idle(0);
        assertNull(shadowOf(door).getNextStartedActivity());
    }

    /** Language: menu -> list -> pick French -> stored, MainActivity reloads and restarts in it, server asked in fr. */
    @Test
    public void changeLanguageStoresChoiceReloadsMainAndAsksServerInIt() throws Exception {
        MainActivity reloaded = pickLanguage(4, "fr", "Enregistrer");
        reloaded.findViewById(R.id.button_record).performClick();
        Intent picker = shadowOf(reloaded).getNextStartedActivityForResult().intent;
        ReportTest.wifi(true);
        NutritionServer.start();
        NutritionServer.clear();
        Robolectric.buildActivity(ItemSelectActivity.class, picker).setup();
        // Waits up to 100 × 50 ms, about 5 s, for the item picker's first request to reach the
        // stub server.
        for (int i = 0; i < 100 && NutritionServer.requests().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("/nutriplusmlci/getCategory/fr", NutritionServer.requests().get(0));
        // Chinese (Traditional) needs its region as well as its language.
        pickLanguage(2, "zh_TW", "記錄");
    }

    /** Picks the language at row from the main screen's menu; the reload and a new start show record in it. */
    private static MainActivity pickLanguage(int row, String code, String record) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.change_language);
        // The language screen is opened for a result with request code 11.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11, asked.requestCode);
        assertEquals(LanguageChangeActivity.class.getName(), asked.intent.getComponent().getClassName());

        LanguageChangeActivity languages =
                Robolectric.buildActivity(LanguageChangeActivity.class, asked.intent).setup().get();
        ListView list = languages.findViewById(R.id.item_select_listview);
        assertEquals(12, list.getAdapter().getCount());
        // `row` indexes the list in the order of `CODES`: 4 is "fr" and 2 is "zh_TW".
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        assertTrue(languages.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(languages).getResultCode());
        assertEquals(code, pref("com.telribex.nft_locale"));

        // A RESULT_OK from the language screen makes `MainActivity` finish and restart itself with
        // its own intent object.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        Intent reload = shadowOf(main).getNextStartedActivity();
        assertSame(main.getIntent(), reload);

        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, reload).setup().get();
        assertEquals(record, ReportTest.text(reloaded, R.id.button_record));

        // Resets the resource qualifiers to English, so the record label a new start shows can
        // only come from the stored choice that the splash applies.
        RuntimeEnvironment.setQualifiers("en");
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        MainActivity started = Robolectric.buildActivity(MainActivity.class, StartTest.waitForNextScreen(door)).setup().get();
        assertEquals(record, ReportTest.text(started, R.id.button_record));
        return reloaded;
    }

    /** Language rows: each row's name, flag, the locale code it stores and the strings of its own language. */
    @Test
    public void eachLanguageRowShowsItsFlagAndStoresItsCode() {
        Set<String> summaries = new HashSet<String>();
        for (int i = 0; i < CODES.length; i++) {
            // A new activity is built for each row because a tap finishes the screen.
            LanguageChangeActivity languages =
                    Robolectric.buildActivity(LanguageChangeActivity.class).setup().get();
            ListView list = languages.findViewById(R.id.item_select_listview);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(languages.getString(NAMES[i]),
                    ((TextView) row.findViewById(R.id.food_description)).getText().toString());
            ImageView flag = row.findViewById(R.id.food_img);
            assertEquals(FLAGS[i], shadowOf(flag.getDrawable()).getCreatedFromResId());
            list.performItemClick(row, i, 0);
            assertEquals(CODES[i], pref("com.telribex.nft_locale"));
            summaries.add(languages.getString(R.string.summary));
        }
        // Twelve different summary strings show that each tap switched the resources to a
        // different language.
        assertEquals(CODES.length, summaries.size());
    }

    /** Banners: main and report screens rotate every 30 s; a tap opens the shown banner's link. */
    @Test
    public void bannersRotateAndOpenTheirLinksAndStoreButtonOpensStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A short idle lets the first banner be set; each further 30 s advances it by one.
        idle(10);
        assertEquals(1, shownBanner(main));
        assertEquals("http://www.vendor-one.example/Ad_Space/", tapBanner(main));
        idle(30000);
        assertEquals(2, shownBanner(main));
        assertEquals("http://www.hydroapp.example/", tapBanner(main));

        ArrayList<View> store = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(store, main.getString(R.string.visit_store),
                View.FIND_VIEWS_WITH_TEXT);
        store.get(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.gemstore.example", opened.getDataString());

        ReportActivity report = report().get();
        idle(10);
        assertEquals(1, shownBanner(report));
        assertEquals("http://www.acme-devices.example/Ad_Space/", tapBanner(report));
        idle(30000);
        assertEquals(2, shownBanner(report));
        assertEquals("http://www.sampleco.example/", tapBanner(report));
    }

    /** Banner rules: 6 wraps to 1 on both screens; a paused screen resumes with the next banner. */
    @Test
    public void bannersWrapAroundAndResumeAfterPause() {
        ActivityController<MainActivity> mainController =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // 10 ms plus five 30 s steps moves from banner 1 to banner 6.
        idle(10 + 5 * 30000);
        assertEquals(6, shownBanner(main));
        assertEquals("http://www.pulse-sensor.example", tapBanner(main));
        idle(30000);
        assertEquals(1, shownBanner(main));
        idle(30000);
        assertEquals(2, shownBanner(main));

        mainController.pause();
        idle(5 * 30000);
        // While paused, the banner does not advance: 150 s later it is still 2.
        assertEquals(2, shownBanner(main));
        mainController.resume();
        idle(10);
        // Resuming shows the next banner, 3, at once rather than after another 30 s.
        assertEquals(3, shownBanner(main));

        mainController.pause();
        ActivityController<ReportActivity> reportController = report();
        ReportActivity report = reportController.get();
        idle(10);
        // The report screen carries on from the main screen's count: main last showed 3, so the
        // report opens on 4, reaches 6 after two steps, then wraps to 1.
        assertEquals(4, shownBanner(report));
        idle(2 * 30000);
        assertEquals(6, shownBanner(report));
        assertEquals("http://www.sensor-lab.example", tapBanner(report));
        idle(30000);
        assertEquals(1, shownBanner(report));

        reportController.pause();
        mainController.resume();
        idle(10);
        // Back on the main screen the count continues from the report's 1, so it shows 2.
        assertEquals(2, shownBanner(main));
    }

    /** Rate prompt: asked at the third launch; Rate opens the store page and it never asks again. */
    @Test
    public void ratePromptAtThirdLaunchRateOpensStoreAndStopsAsking() {
        // The first two starts show no prompt; the third does.
        assertNull(launch());
        assertNull(launch());
        AlertDialog prompt = launch();
        assertNotNull(prompt);
        assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());
        answer(prompt, AlertDialog.BUTTON_POSITIVE);
        // The store page is started through the application context, not the activity.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telribex.nft", store.getDataString());
        // After Rate, four more starts stay silent.
        for (int i = 0; i < 4; i++) {
            assertNull(launch());
        }
    }

    /** Rate prompt rules: Later counts three launches anew, dismissing asks next launch, Never stops it. */
    @Test
    public void ratePromptLaterCountsAgainDismissAsksAgainNeverStops() {
        launch();
        launch();
        // Later resets the count: two silent starts follow, and the prompt returns on the third.
        answer(launch(), AlertDialog.BUTTON_NEUTRAL);
        assertNull(launch());
        assertNull(launch());
        AlertDialog again = launch();
        assertNotNull(again);
        // Cancelling the dialog without a button makes the very next start ask again.
        again.cancel();
        idle(0);
        AlertDialog next = launch();
        assertNotNull(next);
        // Never, the negative button, stops the prompt for the four starts that follow.
        answer(next, AlertDialog.BUTTON_NEGATIVE);
        for (int i = 0; i < 4; i++) {
            assertNull(launch());
        }
    }
}
