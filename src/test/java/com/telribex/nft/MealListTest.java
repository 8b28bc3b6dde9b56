/*
 * Robolectric tests for the meal list screen and its three-level food picker, run against a stub
 * nutrition server with Wi-Fi reported up. Helpers fake a scale reading and a Record press, open
 * picker screens and wait for their loading dialog to close, and find the activity a screen
 * started by its class and request code. They then copy each child's result back to its caller, so
 * a food choice travels level by level into the main list. Checks read rows through the list
 * adapter, joining the four columns with "|". The main looper is paused, so every click is
 * followed by idling it before state is read.
 */
package com.telribex.nft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.NutritionServer;

@RunWith(RobolectricTestRunner.class)
public class MealListTest {

    /**
     * Every test starts the stub server and reports Wi-Fi as connected; the offline test turns
     * Wi-Fi off again itself.
     */
    @Before
    public void serverAndNetwork() {
        NutritionServer.start();
        ReportTest.wifi(true);
    }

    /**
     * Runs every task queued on the paused main looper, so handler messages and the effects of
     * clicks take place before the test reads state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), and idles the main looper each round so that
     * loader results posted from background threads get delivered; the final assert fails the test
     * if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The intent the caller started for cls (other starts skipped); null if none. */
    private static Intent nextFor(Activity caller, Class<?> cls, int requestCode) {
        // Idling first lets any start that a click posted be recorded before the queue is read.
        idle();
        IntentForResult started;
        // Drains the shadow's started-for-result queue; starts for other classes are consumed and
        // dropped, so a later call will not see them.
        while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (new ComponentName(caller, cls).equals(started.intent.getComponent())) {
                // A start of the right class with another request code fails the test instead of
                // being skipped.
                assertEquals(requestCode, started.requestCode);
                return started.intent;
            }
        }
        return null;
    }

    /**
     * Passes the child's result code and data to the caller's result handling, then idles so the
     * caller reacts; callers hand back innermost first, so each screen has its child's answer
     * before its own result is read.
     */
    private static void handBack(Activity caller, Intent started, Activity child) {
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Opens a picker screen and waits until its loading dialog is gone. */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        // setup() runs create, start and resume; the latest dialog is taken to be the loading
        // dialog shown while the picker fetches its rows.
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /**
     * Builds the extras a level-2 screen reads: the category name, its id as a double, and locale
     * "en".
     */
    private static Intent category(String name, double id) {
        return new Intent().putExtra(AppConstants.selectedItemCategoryKey, name)
                .putExtra(AppConstants.selectedItemCategoryIdKey, id).putExtra(AppConstants.localeKey, "en");
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The scale reports grams (as ReadDataTask does), then the user presses Record. */
    private static void record(MainActivity main, int grams) {
        main.rawReading = grams;
        main.setUnit(main.indexUnit);
        main.findViewById(R.id.button_record).performClick();
    }

    /**
     * Records a row, then cancels the picker that Record opened with request code 9, so the row
     * keeps the placeholder name "Item" and an empty kcal column.
     */
    private static void recordAndBackOut(MainActivity main, int grams) {
        record(main, grams);
        shadowOf(main).receiveResult(nextFor(main, ItemSelectActivity.class, 9), Activity.RESULT_CANCELED, null);
    }

    private static ListView list(Activity a) {
        // The main screen and the picker screens use different list view ids, so the id is chosen
        // by activity type.
        return a.findViewById(a instanceof MainActivity ? R.id.listview : R.id.item_select_listview);
    }

    private static void tap(Activity a, int position) {
        ListView list = list(a);
        // performItemClick needs a row view, so one is inflated from the adapter for that
        // position; idling then lets any activity start or posted work run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** The four columns the meal list shows for a row. */
    private static String shown(MainActivity main, int row) {
        // Row 0 is the title row "#|Mass|Item|Calories" and recorded rows start at 1; a row of 80
        // g with no food yields "1|80 g|Item|", the trailing empty field being the kcal column.
        View view = list(main).getAdapter().getView(row, null, list(main));
        String text = "";
        for (int id : new int[] {R.id.FirstText, R.id.SecondText, R.id.ThirdText, R.id.FourthText}) {
            text += (id == R.id.FirstText ? "" : "|") + ((TextView) view.findViewById(id)).getText();
        }
        return text;
    }

    /**
     * Lets each test script the level-2 screen, including a trip to level 3, before pick hands the
     * results back; it may throw because level-3 steps wait on the server.
     */
    interface Level2 {
        void choose(ItemSelectActivity2 screen) throws Exception;
    }

    /** Taps a category at level 1, chooses at level 2, and hands each result back to its caller. */
    private static void pick(MainActivity main, Intent toPicker, int categoryRow, Level2 level2) throws Exception {
        // Level 1 is opened with the very intent the main screen started, so handBack can later
        // match it; tapping a category must start level 2 with request code 22.
        ItemSelectActivity p1 = open(ItemSelectActivity.class, toPicker);
        tap(p1, categoryRow);
        Intent toLevel2 = nextFor(p1, ItemSelectActivity2.class, 22);
        ItemSelectActivity2 p2 = open(ItemSelectActivity2.class, toLevel2);
        level2.choose(p2);
        handBack(p1, toLevel2, p2);
        handBack(main, toPicker, p1);
    }

    /** Record adds a row with the scale's weight; the food picked fills its name and kcal. */
    @Test
    public void recordAddsWeighedRowAndPickedFoodFillsNameAndKcal() throws Exception {
        MainActivity main = main();
        record(main, 80);
        assertEquals("1|80 g|Item|", shown(main, 1));

        // Row 10 is Meats (two fixed rows come before the 13 categories), and level-2 row 1 is its
        // first food; 200.00 kcal for 80 g means 250 kcal per 100 g.
        pick(main, nextFor(main, ItemSelectActivity.class, 9), 10, p2 -> tap(p2, 1));
        assertEquals("1|80 g|Beef, ground, 85% lean, cooked|200.00 kcal", shown(main, 1));
    }

    /** The picker lists "add a category", "scan barcode", then the server's 13 categories with their icons. */
    @Test
    public void pickerListsFixedRowsThenCategoriesWithIcons() throws Exception {
        // Level 1 needs no extras; 15 rows are expected, being the 2 fixed rows plus 13
        // categories.
        ItemSelectActivity p = open(ItemSelectActivity.class, new Intent());
        String[] names = {"Add a category", "Scan a barcode", "Bakery", "Beans", "Beverage", "Cereal", "Dairy",
            "Fruit", "Ingredients", "Ice cream", "Meats", "Oils", "Snacks", "Specialty", "Vegetable"};
        assertEquals(names.length, list(p).getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            FoodItem item = (FoodItem) list(p).getAdapter().getItem(i);
            assertEquals(names[i], item.getName());
            // Category rows take their icons from the activity's categoryIcons, offset by the two
            // fixed rows; getCreatedFromResId shows which drawable resource each image was built
            // from.
            int icon = i == 0 ? R.drawable.star_gold : i == 1 ? R.drawable.scan_app_icon : p.categoryIcons[i - 2];
            assertEquals(names[i], icon, shadowOf(item.getImage()).getCreatedFromResId());
        }
    }

    /** A subcategory opens level 3, whose wheel jumps to a letter; its food reaches the main list level by level. */
    @Test
    public void levelThreePickReachesMainListThroughEachLevel() throws Exception {
        MainActivity main = main();
        record(main, 150);
        // Row 7 is Fruit, and its level-2 row 1 is the Berries sub-category, which opens level 3
        // rather than returning a food.
        pick(main, nextFor(main, ItemSelectActivity.class, 9), 7, p2 -> {
            tap(p2, 1);
            Intent toLevel3 = nextFor(p2, ItemSelectActivity3.class, 22);
            ItemSelectActivity3 p3 = open(ItemSelectActivity3.class, toLevel3);
            // 'S' - 'A' is 18, so the wheel is dragged up 18 rows to S, and level 3 must then
            // select row 3.
            drag(p3.findViewById(R.id.alphabet), 'S' - 'A');
            assertEquals(3, list(p3).getSelectedItemPosition());
            tap(p3, 3);
            handBack(p2, toLevel3, p3);
            // Once level 3 hands back its food, level 2 must be finishing, passing the choice
            // straight on to level 1.
            assertTrue(p2.isFinishing());
        });
        // 48.00 kcal for 150 g means 32 kcal per 100 g.
        assertEquals("1|150 g|Strawberries, raw|48.00 kcal", shown(main, 1));
    }

    /** A finger drags the wheel up by that many rows (a fifth of its height each) and lifts. */
    private static void drag(View wheel, int rows) {
        // Event times are just the loop index in ms; for rows = 2 the events are DOWN at y =
        // 2*row+10, MOVE at row+10, MOVE at 10 and UP at 10, a total upward move of 2*row pixels.
        int row = wheel.getHeight() / 5;
        for (int i = 0; i <= rows + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > rows ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 10, (rows - Math.min(i, rows)) * row + 10, 0));
        }
        idle();
    }

    /** Rule of job 3: a letter jumps to its first row, else to the next letter's; A and trailing empty letters to the top. */
    @Test
    public void wheelLetterJumpsToRecordedFirstRow() throws Exception {
        // rows: 0 Add an item, 1 Berries, 2 Citrus, 3 Apple, 4 Banana, 5 Cherries, 6 Mango, 7 Peach, 8 Watermelon
        wheelRows(category("Fruit", 6), new int[][] {{'B', 1}, {'C', 2}, {'D', 6}, {'M', 6}, {'N', 7}, {'W', 8}, {'Z', 0}, {'B', 1}, {'A', 0}});
        // rows: 0 Add an item, 1 Cheese (sub-category), 2 Butter, salted, 3 Milk, whole, 4 Yogurt, plain
        wheelRows(category("Dairy", 5), new int[][] {{'B', 2}, {'C', 1}, {'D', 3}, {'N', 4}, {'Z', 0}});
    }

    /**
     * Sets each letter's wheel index directly (A is 0), idles, and checks the list's selected
     * position, naming the letter on failure; for Fruit, D and E to L have no rows, so D selects
     * Mango at row 6.
     */
    private static void wheelRows(Intent category, int[][] letterRow) throws Exception {
        ItemSelectActivity2 p2 = open(ItemSelectActivity2.class, category);
        WheelView wheel = p2.findViewById(R.id.alphabet);
        for (int[] c : letterRow) {
            wheel.setCurrentItem(c[0] - 'A');
            idle();
            assertEquals(String.valueOf((char) c[0]), c[1], list(p2).getSelectedItemPosition());
        }
    }

    /** Rule of jobs 2 and 3: the loaders decode the server's names and ids; a failed answer is an empty message. */
    @Test
    public void loadersParseServerXmlAndReportFailure() throws Exception {
        // Each message is copied because the looper recycles the original once handleMessage
        // returns.
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        // Loads Vegetable (id 13) in "en"; the category loader gets the locale "en/none", whose
        // load the test expects to fail and to report as a message with a null obj.
        new SubCategoryLoader(handler, 13, "en", "Vegetable").execute();
        new CategoryListLoader(handler, "en/none").execute();
        waitFor(() -> got.size() == 2);
        CategoryItemsResult vegetable = (CategoryItemsResult) got.get(0).obj;
        NamedValue leafy = (NamedValue) vegetable.getSubCategories().get(0);
        // Ids and energy arrive as doubles, so an id of 17 prints as "17.0".
        assertEquals("Leafy greens 17.0", leafy.getName() + " " + leafy.getValue());
        NutritionRecord jalapeno = (NutritionRecord) vegetable.getFoodItems().get(2);
        assertEquals("Jalapeño peppers, raw 29.0 2203", jalapeno.getName() + " " + jalapeno.getEnergy() + " " + jalapeno.getFoodId());
        assertNull(got.get(1).obj);

        Intent broken = category("Fruit", 6).putExtra(AppConstants.localeKey, "en/none");
        ItemSelectActivity2 failed = open(ItemSelectActivity2.class, broken);
        // A failed level-2 load leaves only the fixed "Add an item" row.
        assertEquals(1, list(failed).getAdapter().getCount());
    }

    /** Without a network each picker level shows the reminder, whose OK closes it. */
    @Test
    public void noNetworkReminderClosesEachLevel() throws Exception {
        // With Wi-Fi off and the server's request list cleared, the final check shows that no
        // level asked the server for anything.
        ReportTest.wifi(false);
        NutritionServer.clear();
        Intent toLevel3 = new Intent().putExtra(AppConstants.selectedItemSubcategoryKey, "Berries")
                .putExtra(AppConstants.selectedItemSubcategoryIdKey, 14.0).putExtra(AppConstants.localeKey, "en");
        Class[] levels = {ItemSelectActivity.class, ItemSelectActivity2.class, ItemSelectActivity3.class};
        Intent[] intents = {new Intent(), category("Fruit", 6), toLevel3};
        for (int i = 0; i < 3; i++) {
            // The raw Class array needs a cast; level 1 gets no extras, level 2 a category, level
            // 3 a sub-category name and id.
            Activity screen = (Activity) Robolectric.buildActivity(levels[i], intents[i]).setup().get();
            AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("An internet connection is needed.", shadowOf(reminder).getMessage().toString());
            // Pressing the reminder's OK must finish that level's screen.
            reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(screen.isFinishing());
        }
        assertTrue(NutritionServer.requests().isEmpty());
    }

    /** Tapping a recorded row reopens the picker for that row; the title row opens nothing. */
    @Test
    public void tappingRecordedRowReopensPickerForThatRow() throws Exception {
        // Two rows are left unnamed: 80 g in row 1 and 40 g in row 2.
        MainActivity main = main();
        recordAndBackOut(main, 80);
        recordAndBackOut(main, 40);
        tap(main, 0);
        assertNull(nextFor(main, ItemSelectActivity.class, 9));

        tap(main, 1);
        // Category row 2 is Bakery and its level-2 row 3 is White bread; 212.80 kcal for 80 g is
        // 266 per 100 g, and only row 1 changes.
        pick(main, nextFor(main, ItemSelectActivity.class, 9), 2, p2 -> tap(p2, 3));
        assertEquals("1|80 g|White bread|212.80 kcal", shown(main, 1));
        assertEquals("2|40 g|Item|", shown(main, 2));
    }

    /** Delete marks rows tapped (tap again unmarks, Cancel drops marks); Confirm removes exactly them, renumbers. */
    @Test
    public void deleteRemovesMarkedRowsAndRenumbers() throws Exception {
        // Four rows of 10, 20, 30 and 40 g.
        MainActivity main = main();
        for (int g = 10; g <= 40; g += 10) {
            recordAndBackOut(main, g);
        }
        Button delete = main.findViewById(R.id.button_delete);
        Button clear = main.findViewById(R.id.button_clear);
        delete.performClick();
        assertEquals("Confirm", delete.getText().toString());
        assertEquals("Cancel", clear.getText().toString());
        tap(main, 4);
        // In delete mode Clear acts as Cancel, so it drops the mark on row 4 and opens no confirm
        // dialog.
        clear.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        // Row 2 is tapped twice and ends unmarked, leaving rows 1 and 3 (10 g and 30 g) to remove.
        for (int row : new int[] {3, 1, 2, 2}) {
            tap(main, row);
        }
        delete.performClick();
        // Three rows are the title plus the 20 g and 40 g rows, now numbered 1 and 2.
        assertEquals(3, main.rows.size());
        assertEquals("#|Mass|Item|Calories", shown(main, 0));
        assertEquals("1|20 g|Item|", shown(main, 1));
        assertEquals("2|40 g|Item|", shown(main, 2));
    }

    /** Clear asks first; No keeps the list, OK empties it to its title row. */
    @Test
    public void clearAsksThenNoKeepsAndOkEmptiesList() throws Exception {
        MainActivity main = main();
        recordAndBackOut(main, 10);
        recordAndBackOut(main, 20);
        View clear = main.findViewById(R.id.button_clear);
        clear.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear the whole list?", shadowOf(ask).getTitle().toString());
        // The negative button is No; the list must keep its title and both rows.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, main.rows.size());

        clear.performClick();
        // The neutral button is the OK that empties the list back to its title row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("#|Mass|Item|Calories", shown(main, 0));
    }
}
