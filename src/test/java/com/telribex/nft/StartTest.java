/*
 * StartTest shares waitForNextScreen with StartApp so both reach the main screen the same way.
 */
package com.telribex.nft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Waits for the splash timer's ticks until DoorActivity starts its next screen. */
    static Intent waitForNextScreen(DoorActivity door) throws InterruptedException {
        Intent next = null;
        // Tries at most 100 times, 100 ms apart, so the wait ends after about ten seconds and
        // returns null if nothing was started.
        for (int i = 0; i < 100 && next == null; i++) {
            // Real time has to pass for the timer, and idle() then runs whatever was queued on the
            // main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(door).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashOpensMainScreenWithTitleRowAndGrams() throws Exception {
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        Intent next = waitForNextScreen(door);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.listview);
        // Right after start the list holds one row, the header whose First column is "#".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("#", ((java.util.HashMap) list.getAdapter().getItem(0)).get("First"));
        // The unit starts as grams with a reading of 0.
        assertEquals("g", ((TextView) main.findViewById(R.id.unit)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.reading)).getText().toString());
    }
}
