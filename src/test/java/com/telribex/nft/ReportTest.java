package com.telribex.nft;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import stubs.NutritionServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ReportTest.RealTabActivity.class, ReportTest.RealTabHost.class, ReportTest.RealTabSpec.class})
public class ReportTest {
    /** Robolectric's TabActivity/TabHost shadows build no tab views; these let the framework's own code run. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Stored as the scale address preference; with its colons turned to dashes it prefixes the
    // saved file names, and it appears unchanged in the log request paths.
    static final String MAC = "AA:BB:CC:DD:EE:FF";
    // Stored as the NFT_DATE preference before the report opens, so the report's saved file names
    // are fixed.
    static final String DATE = "2024-5-3=10;3;4=0";
    // Bundle keys of the summed nutrients, in the same order as the two per-100 g value arrays
    // below.
    static final String[] KEYS = {"kcal", "water", "protein", "lipid_total", "carbohydrate", "fiber", "sugar",
        "calcium", "potassium", "iron", "sodium", "vitamin_c", "vitamin_b6", "vitamin_b12", "vitamin_a_iu",
        "vitamin_a_rae", "vitamin_e", "fat_saturated", "fat_monounsaturated", "fat_polyunsaturated", "cholesterol"};
    // Per-100 g values for food 1002; ICE_CREAM holds those for food 1701, and the summary test
    // scales both by grams / 100.
    static final double[] CROISSANT = {406, 23.2, 8.2, 21, 45.8, 2.6, 11.26, 37, 118, 2.03, 467, 0.2, 0.058, 0.16,
        744, 206, 0.84, 11.659, 5.506, 1.092, 67};
    static final double[] ICE_CREAM = {207, 61, 3.5, 11, 23.6, 0.7, 21.22, 128, 199, 0.09, 80, 0.6, 0.048, 0.39,
        421, 118, 0.3, 6.79, 2.969, 0.451, 44};

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx());
    }

    // Tries up to 200 times, 50 ms apart (about 10 s), idling the main looper between tries; it
    // returns null if nothing arrived and leaves the check to the caller.
    static <T> T poll(Supplier<T> s) throws InterruptedException {
        T v = null;
        for (int i = 0; i < 200 && (v = s.get()) == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return v;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Walks the view tree depth first and clicks every Button whose text equals the label;
    // children are still visited after a click.
    static void click(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
            v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            click(((ViewGroup) v).getChildAt(i), label);
        }
    }

    // The name is the address with dashes, an underscore, the date and the extension, inside the
    // Telribex folder on external storage.
    static File saved(String date, String ext) {
        return new File(Environment.getExternalStorageDirectory(), "Telribex/AA-BB-CC-DD-EE-FF_" + date + ext);
    }

    /** Robolectric's networks have no type names; a device's have. */
    static void wifi(boolean on) {
        // TYPE_MOBILE is 0 and TYPE_WIFI is 1, so the type indexes names directly; mobile is
        // always reported down, and Wi-Fi is up only when on is true.
        String[] names = {"MOBILE", "WIFI"};
        for (int type = ConnectivityManager.TYPE_MOBILE; type <= ConnectivityManager.TYPE_WIFI; type++) {
            boolean up = on && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up);
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(ctx().getSystemService(ConnectivityManager.class)).setNetworkInfo(type, info);
        }
    }

    static MainActivity startMain() {
        // Network, an enabled Bluetooth adapter and the saved scale address are set before the
        // main screen is created, which is when it reads them.
        wifi(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        prefs().edit().putString("MAC_ADDR", MAC).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Weighs the grams, presses Record and hands back the picker's choice. */
    static void record(MainActivity main, int grams, String name, double foodId) {
        main.rawReading = grams;
        main.findViewById(R.id.button_record).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // startActivityForResult fills both shadow queues, so this also pops the plain queue;
        // otherwise a later getNextStartedActivity, such as summary's, would return the picker.
        assertEquals(picker, shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_item_name", name)
                .putExtra("selected_item_index", 1).putExtra("selected_item_food_id", foodId));
    }

    static FoodDbActivity summary(MainActivity main) {
        main.findViewById(R.id.button_summary).performClick();
        // The intent Summary started is used to build the FoodDbActivity that it would launch.
        return Robolectric.buildActivity(FoodDbActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static ReportActivity report(Bundle totals) {
        prefs().edit().putString("MAC_ADDR", MAC).putString("NFT_DATE", DATE).commit();
        return Robolectric.buildActivity(ReportActivity.class,
                new Intent(ctx(), ReportActivity.class).putExtra("Final Total Values", totals)).setup().get();
    }

    /** Summary saves the record, loads and logs each food, and reports their summed nutrients. */
    @Test
    public void summaryRecordsLoadsLogsAndReportsTheSum() throws Exception {
        NutritionServer.start();
        NutritionServer.clear();
        MainActivity main = startMain();
        record(main, 60, "Croissant, butter", 1002);
        record(main, 150, "Vanilla ice cream", 1701);
        List<Runnable> held = new ArrayList<>();
        // Async tasks are held instead of run, so the record file can be checked and a location
        // fix supplied before any food lookup starts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        FoodDbActivity db = summary(main);
        String date = prefs().getString("NFT_DATE", null);
        // The record file is written at once, with CRLF line ends and one name/0/0/grams line per
        // row.
        assertEquals("ITEM/SHEET_ID/ROW_ID/MASS_IN_G\r\nCroissant, butter/0/0/60\r\nVanilla ice cream/0/0/150\r\n",
                Files.readString(saved(date, ".txt").toPath()));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(13.4);
        here.setLatitude(52.5);
        shadowOf(db.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(getMainLooper()).idle();
        // Restores the real executor and runs the held tasks on it, so lookups and logging hit the
        // stub server.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        Intent report = poll(() -> shadowOf(db).getNextStartedActivity());
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(db.isFinishing());
        assertFalse(db.loadingDialog.isShowing());

        // Each log path holds the food name with spaces turned to underscores, then longitude
        // 13.4, the grams and latitude 52.5.
        String log = "/nutriplusdb/log/" + MAC + "/%s/" + date + "/13.4/%d/52.5";
        assertEquals(Arrays.asList("/nutriplusmlci/output/getfooddetail/en/1002/type.xml",
                String.format(log, "Croissant,_butter", 60), "/nutriplusmlci/output/getfooddetail/en/1701/type.xml",
                String.format(log, "Vanilla_ice_cream", 150)), NutritionServer.requests());
        Bundle totals = report.getBundleExtra("Final Total Values");
        assertEquals(210, totals.getInt("total_mass"));
        for (int i = 0; i < KEYS.length; i++) {
            // Totals are scaled by grams / 100: kcal is 406 * 0.6 + 207 * 1.5 = 243.6 + 310.5 =
            // 554.1, which the report shows as "554.10".
            assertEquals(KEYS[i], CROISSANT[i] * 0.6 + ICE_CREAM[i] * 1.5, totals.getFloat(KEYS[i]), 0.01);
        }
        assertEquals("554.10", text(Robolectric.buildActivity(ReportActivity.class, report).setup().get(),
                R.id.nft_calories_val));
    }

    /**
     * An empty list goes straight to a zero report; without network a reminder closes;
     * with the database unreachable a notice closes it and no report opens.
     */
    @Test
    public void summaryOfEmptyListOrWithoutNetwork() throws Exception {
        MainActivity main = startMain();
        // With no recorded rows the summary finishes at once and starts a report whose mass and
        // every nutrient are zero.
        FoodDbActivity empty = summary(main);
        assertTrue(empty.isFinishing());
        Bundle totals = shadowOf(empty).getNextStartedActivity().getBundleExtra("Final Total Values");
        assertEquals(0, totals.getInt("total_mass"));
        for (String key : KEYS) {
            assertEquals(key, 0f, totals.getFloat(key), 0f);
        }

        record(main, 60, "Croissant, butter", 1002);
        wifi(false);
        FoodDbActivity offline = summary(main);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reminder", shadowOf(reminder).getTitle().toString());
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(offline.isFinishing());
        // Offline, the loading dialog is never created, so the field stays null.
        assertNull(offline.loadingDialog);

        wifi(true);
        // With the server stopped the lookup fails; finally restarts it so the stub is running
        // again after this test.
        NutritionServer.stop();
        try {
            FoodDbActivity unreachable = summary(main);
            poll(() -> unreachable.isFinishing() ? unreachable : null);
            assertEquals("An internet connection is needed.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(unreachable).getNextStartedActivity());
        } finally {
            NutritionServer.start();
        }
    }

    /** The facts with their truncated % daily values, the details list, feedback, picture and Back. */
    @Test
    public void reportShowsValuesDetailsFeedbackSavesPictureAndGoesBack() throws Exception {
        // Only four values are set; every other key is absent and reads as zero.
        Bundle totals = new Bundle();
        totals.putInt("total_mass", 350);
        totals.putFloat("kcal", 500f);
        totals.putFloat("water", 1850f);
        totals.putFloat("lipid_total", 10.99f);
        totals.putFloat("calcium", 250f);
        ReportActivity report = report(totals);
        assertEquals("Per 350 g", text(report, R.id.nft_mass));
        assertEquals("500.00", text(report, R.id.nft_calories_val));
        assertEquals("19 %", text(report, R.id.nft_fat_per));
        assertEquals("25 %", text(report, R.id.nft_calcium_val));

        ListView details = report.findViewById(R.id.listview222);
        // The details list has 23 rows; row 2 is water, shown in grams with a three-decimal third
        // column.
        assertEquals(23, details.getAdapter().getCount());
        HashMap water = (HashMap) details.getAdapter().getItem(2);
        assertEquals("Water 1850.0 g 50.000", water.get("First") + " " + water.get("Second") + " " + water.get("Third"));
        assertEquals("25.000", ((HashMap) details.getAdapter().getItem(3)).get("Third"));

        // Tab 2 holds the feedback buttons; Report shows a notice dialog and Email starts an
        // ACTION_SEND intent.
        report.tabHost.setCurrentTab(2);
        report.findViewById(R.id.bt_report).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The report will be available soon.", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        report.findViewById(R.id.bt_email).performClick();
        Intent mail = shadowOf((Activity) report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@acme-devices.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Creating the report saves a JPEG picture 700 pixels wide under the report's file name.
        assertEquals(700, ImageIO.read(saved(DATE, ".jpg")).getWidth());

        report.findViewById(R.id.button_back).performClick();
        assertTrue(report.isFinishing());
        // Back finishes the report and slides it out to the right.
        assertEquals(R.anim.push_right_in, shadowOf((Activity) report).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_right_out, shadowOf((Activity) report).getPendingTransitionExitAnimationResourceId());
    }

    static GreenMail startMail(String password) {
        // The single user's login and address are the same; sendToWithoutNetworkOrRefusedMail
        // gives it another password, so the mail is refused.
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        mail.setUser("support@mailer.example", "support@mailer.example", password);
        return mail;
    }

    static EmailActivity send(Intent intent) {
        // Fills the recipient field, then clicks every "Send" button in the window.
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
        ((EditText) email.findViewById(R.id.et_email)).setText("me@home.example");
        click(email.getWindow().getDecorView(), "Send");
        return email;
    }

    /** Send to mails the report picture and record, says so, closes and remembers the address. */
    @Test
    public void sendToMailsPictureAndRecordAndRemembersAddress() throws Exception {
        GreenMail server = startMail("PASSWORD_PLACEHOLDER");
        try {
            wifi(true);
            ReportActivity report = report(new Bundle());
            String record = "ITEM/SHEET_ID/ROW_ID/MASS_IN_G\r\nCroissant, butter/0/0/60\r\n";
            Files.writeString(saved(DATE, ".txt").toPath(), record);
            // "Send to" on the report starts the EmailActivity that is built next from that
            // intent.
            click(report.getWindow().getDecorView(), "Send to");
            EmailActivity email = send(shadowOf((Activity) report).getNextStartedActivity());
            assertEquals("The email was sent", poll(ShadowToast::getTextOfLatestToast));
            assertTrue(email.isFinishing());

            MimeMessage[] got = server.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("me@home.example", got[0].getAllRecipients()[0].toString());
            MimeMultipart parts = (MimeMultipart) got[0].getContent();
            // Three parts: the body, then the JPEG picture, then the record text file.
            assertEquals(3, parts.getCount());
            assertEquals(saved(DATE, ".jpg").getName(), parts.getBodyPart(1).getFileName());
            assertEquals(saved(DATE, ".txt").getName(), parts.getBodyPart(2).getFileName());
            assertEquals(record, new String(parts.getBodyPart(2).getInputStream().readAllBytes()));
            // A new EmailActivity prefills the address that was saved after the successful send.
            assertEquals("me@home.example", text(Robolectric.buildActivity(EmailActivity.class).setup().get(), R.id.et_email));
        } finally {
            server.stop();
        }
    }

    /** No network gives a notice; a refused mail says so; the progress closes after 10 s. */
    @Test
    public void sendToWithoutNetworkOrRefusedMail() throws Exception {
        wifi(false);
        // Offline, sending shows a "Notice" dialog and saves no address.
        send(new Intent());
        assertEquals("Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(prefs().getString("NFT_EMAIL", null));

        wifi(true);
        GreenMail server = startMail("another password");
        try {
            EmailActivity email = send(new Intent());
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals("The email was not sent", poll(ShadowToast::getTextOfLatestToast));
            // A refused mail leaves the email screen open, with nothing received by the server.
            assertFalse(email.isFinishing());
            assertEquals(0, server.getReceivedMessages().length);
            // The progress dialog is still showing at 9.9 s of looper time and closes at 10 s.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9900));
            assertTrue(progress.isShowing());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertFalse(progress.isShowing());
        } finally {
            server.stop();
        }
    }

    /** LocationFinder: the first fix wins; with none, after 20 s the newest last known one, or null. */
    @Test
    public void locationFinderFallsBackToNewestLastKnown() throws Exception {
        List<Location> found = new ArrayList<Location>();
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationFound(Location location) {
                found.add(location);
            }
        };
        // No provider is enabled and no fix is known, so after 20 s the callback gets null.
        new LocationFinder().startLocating(ctx(), callback);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(Arrays.asList((Location) null), found);

        LocationManager lm = ctx().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location[] at = {new Location(LocationManager.GPS_PROVIDER), new Location(LocationManager.NETWORK_PROVIDER),
            new Location(LocationManager.GPS_PROVIDER)};
        for (int i = 0; i < 3; i++) {
            // Fix times of 1000, 2000 and 3000 ms; the network fix at[1] is newer than the GPS one
            // at[0].
            at[i].setTime(1000 * (i + 1));
        }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at[0]);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at[1]);
        new LocationFinder().startLocating(ctx(), callback);
        // No live fix arrives, so nothing is reported before 20 s; then the newer last known fix,
        // at[1], is.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(19900));
        assertEquals(1, found.size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(at[1], found.get(1));

        new LocationFinder().startLocating(ctx(), callback);
        // A live fix is reported at once, and the extra 30 s brings no second, timed-out callback.
        shadowOf(lm).simulateLocation(at[2]);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList(null, at[1], at[2]), found);
    }
}
