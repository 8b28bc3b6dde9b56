/*
 * Robolectric tests of the food picker's barcode and suggestion paths. They cover a scan that
 * fills a main-screen row and the summary, and an unknown barcode submitted with two photos to a
 * mail chooser. They also check the no-network and no-database notices, and suggestion forms
 * mailed through a local GreenMail SMTP server. setUp starts the stub nutrition server, registers
 * an activity that answers the scan intent, and turns network and Bluetooth on. Lookups answer
 * from background work, so tests poll with waitFor while idling the main looper. They chain
 * record, picker, scan and receiveResult to move a result from screen to screen.
 */
package com.telribex.nft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.NutritionServer;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    private GreenMail mail;

    @Before
    public void setUp() {
        NutritionServer.start();
        // Cleared before every test, so one test's requests or state do not carry into the next.
        NutritionServer.clear();
        // Without an activity that matches the SCAN action with the default category, the picker's
        // scan intent would resolve to nothing. Registering one lets row 1 start it.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(scanner);
        pm.addIntentFilterForActivity(scanner, filter);
        // Network and Bluetooth are on by default; tests that need the network off switch it off
        // themselves.
        ReportTest.wifi(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void stopMail() {
        // JUnit makes a new instance per test, so mail is null unless that test called startMail.
        if (mail != null) {
            mail.stop();
        }
    }

    /** Runs the mail server, with the app's account under password. */
    private void startMail(String password) {
        // Plain SMTP on port 25 of the loopback address. Starting it again with a different
        // password makes the app's login fail.
        mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("support@mailer.example", "support@mailer.example", password);
        mail.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so
        // handlers posted by background work run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static void click(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.item_select_listview)).performItemClick(null, position, 0);
    }

    /** Opens the food picker with its 13 categories loaded. */
    private static ItemSelectActivity picker(Intent intent) throws InterruptedException {
        ItemSelectActivity picker = Robolectric.buildActivity(ItemSelectActivity.class, intent).setup().get();
        // 15 rows are the two fixed rows, suggest (row 0) and scan (row 1), plus the thirteen
        // categories ItemHandler adds.
        waitFor(() -> picker.adapter.getCount() == 15);
        return picker;
    }

    /** Picker row 1 runs the scanner app, which reads code; waits for the lookup to close the picker. */
    private static void scan(ItemSelectActivity picker, String code) throws InterruptedException {
        click(picker, 1);
        IntentForResult scan = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(0x0000c0de, scan.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // Delivers the scanner's reply straight to the picker, which then looks the code up.
        shadowOf(picker).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        // The picker finishing marks the lookup's answer as handled, found or not.
        waitFor(picker::isFinishing);
    }

    /** Record on the main screen: a new row for the weight shown, and the picker (request 9). */
    private static IntentForResult record(MainActivity main) {
        main.findViewById(R.id.button_record).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, pick.requestCode);
        // Cleared so later getNextStartedActivity calls see only activities started after this
        // one.
        shadowOf(main).clearNextStartedActivities();
        return pick;
    }

    /** A scanned known barcode fills the new row with the food and its kcal, and counts in the summary. */
    @Test
    public void knownBarcodeFillsRowWithScaledKcal() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 80 with unit 0 makes the shown weight "80 g", which the recorded row copies.
        main.rawReading = 80;
        main.setUnit(0);
        IntentForResult pick = record(main);
        ItemSelectActivity picker = picker(pick.intent);
        scan(picker, "4006381333931");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result to the main screen as the answer to request 9.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        HashMap row = (HashMap) main.listView.getAdapter().getItem(1);
        assertEquals("80 g", row.get("Second"));
        assertEquals("Orange juice", row.get("Third"));
        // 36.00 kcal for 80 g is 0.45 kcal per gram, or 45 per 100 g. The summary's total below
        // must equal it.
        assertEquals("36.00 kcal", row.get("Fourth"));
        shadowOf(main).clearNextStartedActivities();
        FoodDbActivity db = ReportTest.summary(main);
        // The report starts only after every food has been loaded and logged, so it is polled for.
        Intent report = ReportTest.poll(() -> shadowOf(db).getNextStartedActivity());
        assertEquals(36.0, report.getBundleExtra("Final Total Values").getFloat("kcal"), 0.01);
    }

    /** An unknown barcode, submitted: two photos, then the mail app gets both and the barcode. */
    @Test
    public void unknownBarcodePhotosGoToMailApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult pick = record(main);
        ItemSelectActivity picker = picker(pick.intent);
        scan(picker, "9999999999999");
        // Result code 27 marks a barcode with no food; its result intent carries the barcode back
        // to the main screen.
        assertEquals(27, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(pick.intent, 27, shadowOf(picker).getResultIntent());

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No food found for barcode 9999999999999\n Submit this food item to us?",
                shadowOf(ask).getMessage().toString());
        // The neutral button agrees to submit, which starts the camera screen for result 28
        // through SubmitFoodListener.
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult shoot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(28, shoot.requestCode);
        shadowOf(main).clearNextStartedActivities();

        TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class, shoot.intent).setup().get();
        // The title tells the user which of the two photos to take.
        assertEquals("1. Take Food Item Photo", camera.getTitle().toString());
        View shutter = camera.findViewById(R.id.button_capture);
        shutter.performClick();
        assertEquals("2. Take Nutrition Facts Table photo", camera.getTitle().toString());
        assertFalse(camera.isFinishing());
        // photo files are named by the second; the user takes the second photo later
        long second = System.currentTimeMillis() / 1000;
        // Waits for the clock to reach the next second, so the second photo's file name differs
        // from the first's.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
        shutter.performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent photos = shadowOf(camera).getResultIntent();
        Uri food = (Uri) photos.getExtras().get(AppConstants.foodPhoto1Key);
        Uri table = (Uri) photos.getExtras().get(AppConstants.foodPhoto2Key);
        // Distinct URIs that both name existing files show that two separate photos were saved.
        assertNotEquals(food, table);
        assertTrue(new File(food.getPath()).isFile());
        assertTrue(new File(table.getPath()).isFile());

        shadowOf(main).receiveResult(shoot.intent, Activity.RESULT_OK, photos);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("9999999999999", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Both photos go as streams in the order taken, with the barcode as the subject.
        assertEquals(Arrays.asList(food, table), send.getExtras().get(Intent.EXTRA_STREAM));

        // after a restart the photos can come back before onResume
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).create().start().get();
        shadowOf(restarted).clearNextStartedActivities();
        restarted.onActivityResult(28, Activity.RESULT_OK, photos);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(restarted).getNextStartedActivity().getAction());
    }

    /** Lookup rules: no network gives a reminder and no request, no database a notice; "No Thanks" only closes the offer. */
    @Test
    public void noNetworkRemindsAndNoThanksCloses() throws Exception {
        // With no network, setup shows a dialog, which is dismissed here so the next latest dialog
        // is the scan's reminder.
        ReportTest.wifi(false);
        ItemSelectActivity picker = Robolectric.buildActivity(ItemSelectActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(picker, 1);
        IntentForResult scan = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reminder", shadowOf(reminder).getTitle().toString());
        assertEquals("An internet connection is needed.", shadowOf(reminder).getMessage().toString());
        // Gives any lookup that might have started time to reach the server, then checks that none
        // did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NutritionServer.requests().isEmpty());

        ReportTest.wifi(true);
        // Network on but server stopped, so the lookup fails with a toast and the picker stays
        // open. The finally block restarts the server so later tests find it running.
        NutritionServer.stop();
        try {
            shadowOf(picker).receiveResult(scan.intent, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", "4006381333931"));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            NutritionServer.start();
        }
        assertEquals("An internet connection is needed.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult pick = record(main);
        // Feeds a not-found result straight to the main screen. The negative button must close the
        // offer and start nothing.
        shadowOf(main).receiveResult(pick.intent, 27, new Intent().putExtra(AppConstants.foodBarcodeKey, "123"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the suggestion form from intent, fills it in and presses Submit. */
    private static NewCategoryOrItemActivity submit(Intent intent, String email, String text) {
        NewCategoryOrItemActivity form = Robolectric.buildActivity(NewCategoryOrItemActivity.class, intent)
                .setup().get();
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_description)).setText(text);
        ArrayList<View> found = new ArrayList<>();
        // The Submit button is found by its shown text.
        form.getWindow().getDecorView().findViewsWithText(found, "Submit", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return form;
    }

    /** Picker row 0 suggests a category; the form mails it, toasts and closes. */
    @Test
    public void suggestCategoryMailsIt() throws Exception {
        startMail("PASSWORD_PLACEHOLDER");
        ItemSelectActivity picker = picker(new Intent());
        // Row 0 of the category picker opens the form for a new category.
        click(picker, 0);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(NewCategoryOrItemActivity.class.getName(), next.getComponent().getClassName());
        NewCategoryOrItemActivity form = submit(next, "ann@home.example", "Soups");

        assertEquals("Describe the new category you would like to see:",
                ((TextView) form.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("The email was sent", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        MimeMessage[] got = mail.getReceivedMessages();
        assertEquals(1, got.length);
        // The subject carries the sender's address the user typed. Sender and recipient are both
        // the app's own account.
        assertEquals("[Telribex] New Category From ann@home.example", got[0].getSubject());
        assertEquals("support@mailer.example", got[0].getFrom()[0].toString());
        assertEquals("support@mailer.example", got[0].getAllRecipients()[0].toString());
        assertEquals("Sender:\r\nann@home.example\r\n\r\nDescription:\r\nSoups", got[0].getContent().toString().trim());
    }

    /** Mail rules: an item names its category; a refused login keeps the form; no network gives a notice. */
    @Test
    public void itemSubjectAndFailedSends() throws Exception {
        startMail("PASSWORD_PLACEHOLDER");
        ItemSelectActivity picker = picker(new Intent());
        // Row 7 is category index 5, which the assertion below shows to be Fruit.
        click(picker, 7);
        IntentForResult fruit = shadowOf(picker).getNextStartedActivityForResult();
        ItemSelectActivity2 items = Robolectric.buildActivity(ItemSelectActivity2.class, fruit.intent).setup().get();
        // The progress dialog closing means ItemHandler2 has handled the category load.
        waitFor(() -> !items.progressDialog.isShowing());
        // Row 0 of a category's list suggests a new item and passes the category name as
        // FoodCategory.
        click(items, 0);
        Intent next = shadowOf(items).getNextStartedActivity();
        assertEquals("Fruit", next.getStringExtra("FoodCategory"));
        NewCategoryOrItemActivity form = submit(next, "bo@home.example", "Kiwi");
        assertEquals("Describe the new food item you would like to see:",
                ((TextView) form.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("[Telribex] New Fruit Item From bo@home.example", mail.getReceivedMessages()[0].getSubject());

        // A restart with another password makes the app's login fail; the form stays open so the
        // user can retry.
        mail.stop();
        startMail("another password");
        form = submit(next, "bo@home.example", "Kiwi");
        assertEquals("The email was not sent", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // With no network the form shows a Notice dialog instead of sending and stays open.
        ReportTest.wifi(false);
        form = submit(next, "bo@home.example", "Kiwi");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(notice).getTitle().toString());
        assertEquals("An internet connection is needed.", shadowOf(notice).getMessage().toString());
        assertFalse(form.isFinishing());
    }
}
