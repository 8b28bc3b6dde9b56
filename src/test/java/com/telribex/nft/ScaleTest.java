/*
 * Robolectric tests that drive the scale screens through shadowed Bluetooth. A shared socket
 * shadow stands in for the scale: the tests feed it text lines and drain the bytes the app writes
 * to it. `MainActivity` is started, pointed at a device through the scan-screen result, and then
 * watched through its `connected`, `bonding` and thread-pool fields while helper methods poll the
 * main looper. The tests also cover `DiscoveryActivity`, `DeviceListActivity`, `ScaleConnection`
 * and `HexUtil`, and each test leaves the scale silent and the app's reader threads finished so
 * the next test starts clean.
 */
package com.telribex.nft;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
import static android.bluetooth.BluetoothDevice.BOND_BONDED;
import static android.bluetooth.BluetoothDevice.BOND_NONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import codec.HexUtil;
import database.ScaleConnection;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    /**
     * The scale's address; `picked` always hands back this one, so every connection in these tests
     * goes through the socket shadow made in `bluetoothOn`.
     */
    static final String MAC = "00:11:22:33:AA:BB";
    static final String OTHER = "00:11:22:33:CC:DD";
    BluetoothAdapter adapter;
    ShadowBluetoothSocket scale;

    @Before
    public void bluetoothOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The app's socket for this MAC and SPP UUID is driven through this same shadow, since the
        // tests' `scaleSends` and `written` reach what the app reads and writes.
        scale = shadowOf(adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(AppConstants.sppUuid));
    }

    @After
    public void scaleGoesQuiet() throws Exception {
        // Closing the feeder ends the scale's input stream, which makes the app's reader see a
        // dropped link; the poll then waits until no pool thread is busy, so a reader does not run
        // into the next test.
        scale.getInputStreamFeeder().close();
        poll(() -> ((ThreadPoolExecutor) MainActivity.threadPool).getActiveCount() == 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tries up to 250 times with 20 ms sleeps, about 5 s, running main-looper tasks after each
     * sleep so that UI updates posted by background threads land; it returns quietly on timeout,
     * so callers assert afterwards.
     */
    static void poll(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String display(MainActivity main) {
        return text(main, R.id.reading) + " " + text(main, R.id.unit);
    }

    static String storedMac(Activity a) {
        return PreferenceManager.getDefaultSharedPreferences(a).getString("MAC_ADDR", null);
    }

    BluetoothDevice device(String mac, String name, int bond) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(bond);
        return d;
    }

    static Intent found(BluetoothDevice d, int rssi) {
        return new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
    }

    static Intent bondState(int state) {
        return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
    }

    /**
     * Mimics the extras the scan screen returns for the scale; `bond` is "bonded" or the app's
     * not-bonded string, which decides whether the app pairs before connecting.
     */
    static Intent picked(String bond) {
        return new Intent().putExtra("MAC", MAC).putExtra("NAME", "Scale").putExtra("COD", "")
                .putExtra("RSSI", "-40").putExtra("DEVICE_TYPE", "BR/EDR").putExtra("BOND", bond);
    }

    static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until `MainActivity` has finished its Bluetooth start-up before a test clicks
        // anything.
        poll(() -> main.keepBluetoothOn);
        return main;
    }

    /** The user taps Connect and the scan screen hands back the device. */
    static void choose(MainActivity main, Intent device) {
        main.findViewById(R.id.button_connect_channel).performClick();
        // The scan screen is never run here; its started intent is answered directly with
        // RESULT_OK and the given extras.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, device);
    }

    static MainActivity connected() throws InterruptedException {
        MainActivity main = startMain();
        choose(main, picked("bonded"));
        poll(() -> main.connected);
        return main;
    }

    void scaleSends(String lines) throws Exception {
        scale.getInputStreamFeeder().write(lines.getBytes("US-ASCII"));
        scale.getInputStreamFeeder().flush();
    }

    /**
     * Reads every byte pending in the output sink as two uppercase hex digits, so each call
     * returns only what the app wrote since the previous call; for example, bytes FB FA 00 3C 00
     * give "FBFA003C00".
     */
    String written() throws Exception {
        InputStream sink = scale.getOutputStreamSink();
        StringBuilder hex = new StringBuilder();
        while (sink.available() > 0) {
            hex.append(String.format("%02X", sink.read()));
        }
        return hex.toString();
    }

    /**
     * Polls first because readings arrive on a background thread; the assert reports the last
     * shown text if the wait times out.
     */
    static void showsWeight(MainActivity main, String shown) throws InterruptedException {
        poll(() -> shown.equals(display(main)));
        assertEquals(shown, display(main));
    }

    /**
     * Items are chosen by position in the unit dialog; from the tests, 0 is g, 1 kg, 2 lb, 3 oz
     * and 4 ml.
     */
    static void pickUnit(MainActivity main, int item) {
        main.findViewById(R.id.button_unit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static void showsDisconnected(MainActivity main) {
        assertFalse(main.connected);
        assertNull(main.appPool.scaleConnection);
        assertEquals("disconnected", text(main, R.id.status));
        assertEquals("connect", text(main, R.id.button_connect_channel));
    }

    /** The texts of a scan row: name, MAC, class, signal, type, bond. */
    static String shown(ViewGroup row) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            s.append(((TextView) row.getChildAt(i)).getText()).append('|');
        }
        return s.toString();
    }

    /** Connect scans, lists found devices, connects the tapped bonded scale; again disconnects. */
    @Test
    public void connectScansPicksBondedScaleAndDisconnectsAgain() throws Exception {
        MainActivity main = startMain();
        BluetoothDevice mine = device(MAC, "Scale", BOND_BONDED);
        shadowOf(mine).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(mine).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, 0x1f00)));
        main.findViewById(R.id.button_connect_channel).performClick();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(30, scan.requestCode);
        DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class, scan.intent).setup().get();
        discovery.sendBroadcast(found(mine, -40));
        BluetoothDevice other = device(OTHER, "Other", BOND_NONE);
        shadowOf(other).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        discovery.sendBroadcast(found(other, -70));
        discovery.sendBroadcast(new Intent(ACTION_DISCOVERY_FINISHED));
        idle();

        ListView list = discovery.findViewById(R.id.paired_devices);
        // The discovery list's order is not fixed, so the index of the scale's row is looked up by
        // its MAC.
        int at = MAC.equals(((Map) list.getAdapter().getItem(0)).get("MAC")) ? 0 : 1;
        ViewGroup row = (ViewGroup) list.getAdapter().getView(at, null, list);
        // The device class built from 0x1f00 is shown as "1f00"; the other device has no class
        // set, so its class cell is empty.
        assertEquals("Scale|" + MAC + "|1f00|-40|BLE|bonded|", shown(row));
        assertEquals("Other|" + OTHER + "||-70|Dual mode|not bonded|", shown((ViewGroup) list.getAdapter().getView(1 - at, null, list)));
        list.performItemClick(row, at, at);
        assertTrue(discovery.isFinishing());
        // Robolectric does not pass results between activities, so the discovery screen's result
        // code and intent are handed to `MainActivity` by hand.
        shadowOf(main).receiveResult(scan.intent, shadowOf(discovery).getResultCode(), shadowOf(discovery).getResultIntent());
        assertEquals("BLE", main.deviceInfo.get("DEVICE_TYPE"));

        poll(() -> main.connected);
        assertEquals("connected", text(main, R.id.status));
        assertEquals("disconnect", text(main, R.id.button_connect_channel));
        assertEquals(MAC, storedMac(main));
        scaleSends("125\r\n");
        showsWeight(main, "125 g");
        main.findViewById(R.id.button_connect_channel).performClick();
        showsDisconnected(main);
    }

    /** An unbonded scale is paired first and connected once the bond is made. */
    @Test
    public void unbondedScaleIsPairedThenConnected() throws Exception {
        MainActivity main = startMain();
        BluetoothDevice d = device(MAC, "Scale", BOND_NONE);
        // Lets `createBond` succeed on the shadow, so the app's pairing request moves the bond
        // state to bonded.
        shadowOf(d).setCreatedBond(true);
        choose(main, picked(main.getString(R.string.bluetooth_bond_nothing)));
        poll(() -> d.getBondState() == BOND_BONDED);
        // The bond alone does not connect; the app waits for the bond-state broadcast sent next.
        assertFalse(main.connected);
        main.sendBroadcast(bondState(BOND_BONDED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        poll(() -> main.connected);
        assertEquals("connected", text(main, R.id.status));
    }

    /** A refused pairing and a failed connection say so and stay disconnected. */
    @Test
    public void refusedBondAndFailedConnectionStayDisconnected() throws Exception {
        MainActivity main = startMain();
        shadowOf(device(MAC, "Scale", BOND_NONE)).setCreatedBond(true);
        choose(main, picked(main.getString(R.string.bluetooth_bond_nothing)));
        // This broadcast carries no device extra, yet the app still treats it as a refused pairing
        // and stops bonding.
        main.sendBroadcast(bondState(BOND_NONE));
        poll(() -> !main.bonding);
        assertEquals("Pairing with the scale failed", ShadowToast.getTextOfLatestToast());
        showsDisconnected(main);

        // Closing this socket closes the one the app connects through, so the next connection
        // attempt fails.
        adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(AppConstants.sppUuid).close();
        choose(main, picked("bonded"));
        poll(() -> !main.progressDialog.isShowing());
        assertEquals("Could not connect to the scale", ShadowToast.getTextOfLatestToast());
        showsDisconnected(main);
        // A failed connection stores no MAC.
        assertNull(storedMac(main));
    }

    /** Live grams, switched to lb (command sent), the unit remembered at the next start. */
    @Test
    public void liveWeightInChosenUnitIsRemembered() throws Exception {
        MainActivity main = connected();
        scaleSends("125\r\n");
        showsWeight(main, "125 g");
        pickUnit(main, 2);
        // The current reading is converted at once: 125 g × 0.0022046 ≈ 0.2756 lb, shown to four
        // decimals.
        assertEquals("0.2756 lb", display(main));
        assertEquals("FBFBFD3C00", written());
        scaleSends("250\r\n");
        // 250 g × 0.0022046 ≈ 0.5512 lb.
        showsWeight(main, "0.5512 lb");
        // A fresh start has no reading yet but still shows the remembered lb unit with four
        // decimals.
        assertEquals("0.0000 lb", display(startMain()));
    }

    /** Each unit's conversion and command; kg and an unchanged unit send nothing. */
    @Test
    public void unitsConvertAndCommandTheScale() throws Exception {
        MainActivity main = connected();
        scaleSends("1234\r\n");
        showsWeight(main, "1234 g");
        // The three arrays run in step: kg sends nothing; oz sends a command; oz again is
        // unchanged and sends nothing; ml and g send their own commands. 1234 g × 0.035274 ≈
        // 43.528 oz, and ml shows the gram number unchanged.
        String[] shown = {"1.234 kg", "43.528 oz", "43.528 oz", "1234 ml", "1234 g"};
        String[] sent = {"", "FBFBFE3C00", "", "FBFBF93C00", "FBFBFB3C00"};
        int[] units = {1, 3, 3, 4, 0};
        for (int i = 0; i < units.length; i++) {
            pickUnit(main, units[i]);
            assertEquals(shown[i], display(main));
            // `shown[i]` is the failure message, so it names the step that sent the wrong bytes.
            assertEquals(shown[i], sent[i], written());
        }
    }

    /** Signed whole lines read, others skipped; a dropped link shows disconnected. */
    @Test
    public void scaleLinesAreParsedUntilTheLinkDrops() throws Exception {
        MainActivity main = connected();
        // "12.5" and "ERR" are skipped, and " -40 " is read despite its spaces, so after all three
        // lines the display settles on -40.
        scaleSends("12.5\r\nERR\r\n -40 \r\n");
        showsWeight(main, "-40 g");
        scale.getInputStreamFeeder().close();
        poll(() -> !main.connected);
        showsDisconnected(main);
    }

    /** Tare sends FB FA 00 3C 00, shows 0 and fades the tare label out. */
    @Test
    public void tareZeroesAndFadesLabel() throws Exception {
        MainActivity main = connected();
        scaleSends("300\r\n");
        showsWeight(main, "300 g");
        // The tare button has no id used here; it is found as the first child of the unit button's
        // parent.
        Button tare = (Button) ((ViewGroup) main.findViewById(R.id.button_unit).getParent()).getChildAt(0);
        assertEquals("Tare", tare.getText().toString());
        tare.performClick();
        assertEquals("FBFA003C00", written());
        assertEquals("0 g", display(main));
        View label = main.findViewById(R.id.tare);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(1f, label.getAlpha(), 0.05f);
        // After 2.5 s the label is about half faded; after 5.5 s in all it is hidden with alpha 0.
        // Each alpha check allows ±0.05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0.5f, label.getAlpha(), 0.05f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals(0f, label.getAlpha(), 0f);
    }

    /** Bluetooth off at start asks to turn it on (request 21); refusing closes the app. */
    @Test
    public void bluetoothOffAtStartAsksAndRefusalCloses() throws Exception {
        // Bluetooth is switched off before the activity is built, so start-up takes the
        // enable-request path.
        shadowOf(adapter).setEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The enable request may be started after `setup` returns, so the test polls for it.
        poll(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertEquals(21, ask.requestCode);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertEquals("Bluetooth was not enabled. Leaving.", ShadowToast.getTextOfLatestToast());
    }

    /** Bluetooth turned off while connected shows the scale disconnected. */
    @Test
    public void bluetoothTurnedOffDisconnects() throws Exception {
        MainActivity main = connected();
        shadowOf(adapter).setEnabled(false);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        showsDisconnected(main);
    }

    /** Paired devices listed, Scan adds found unpaired ones, a tap returns the address. */
    @Test
    public void deviceListReturnsTappedAddress() throws Exception {
        BluetoothDevice paired = device(MAC, "Scale", BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Paired rows are plain strings of name, newline and MAC.
        assertEquals("Scale\n" + MAC, ((ListView) screen.findViewById(R.id.paired_devices)).getAdapter().getItem(0));

        screen.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        screen.sendBroadcast(found(device(OTHER, "Other", BOND_NONE), -70));
        // The already-paired scale is found again during the scan but is not added to the
        // new-devices list, hence the count of 1 below.
        screen.sendBroadcast(found(paired, -40));
        screen.sendBroadcast(new Intent(ACTION_DISCOVERY_FINISHED));
        idle();
        ListView newList = screen.findViewById(R.id.new_devices);
        assertEquals(1, newList.getAdapter().getCount());
        assertEquals("Other\n" + OTHER, newList.getAdapter().getItem(0));

        newList.performItemClick(newList.getAdapter().getView(0, null, newList), 0, 0);
        assertTrue(screen.isFinishing());
        // Tapping a device also stops discovery before the address is returned under
        // `deviceAddressKey`.
        assertFalse(adapter.isDiscovering());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(OTHER, shadowOf(screen).getResultIntent().getStringExtra(AppConstants.deviceAddressKey));
    }

    /** With no paired device the list says so, and tapping that row returns nothing. */
    @Test
    public void deviceListNonePaired() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView pairedList = screen.findViewById(R.id.paired_devices);
        assertEquals("No devices have been paired", pairedList.getAdapter().getItem(0));
        // The placeholder row is not a device, so tapping it leaves the screen open and sets no
        // result.
        pairedList.performItemClick(pairedList.getAdapter().getView(0, null, pairedList), 0, 0);
        assertFalse(screen.isFinishing());
    }

    /** The scale link sends and receives, and fails once closed; HexUtil takes only hex pairs. */
    @Test
    public void scaleLinkAndHexRules() throws Exception {
        ScaleConnection link = new ScaleConnection(MAC);
        assertTrue(link.open());
        assertTrue(link.isConnected());
        // `sendHex` returns the number of bytes written, 5 here, and −1 once the link is closed.
        assertEquals(5, link.sendHex("FBFA003C00", new byte[] {(byte) 0xfb, (byte) 0xfa, 0, 0x3c, 0}));
        assertEquals("FBFA003C00", written());
        scaleSends("125\r\n-3\r\n");
        // Lines are split on CRLF and returned without the line ending.
        assertEquals("125", link.readLine());
        assertEquals("-3", link.readLine());
        link.close();
        assertFalse(link.isConnected());
        assertEquals(-1, link.sendHex("FBFA003C00", new byte[5]));
        assertNull(link.readLine());
        // The shared socket is closed now, so a new link to the same MAC cannot open.
        assertFalse(new ScaleConnection(MAC).open());

        // Upper and lower case are both accepted; null, the empty string, an odd length such as
        // "FBF" and a non-hex character all fail.
        assertTrue(HexUtil.isHex("FBFA003C00") && HexUtil.isHex("fbfa"));
        for (String notHex : new String[] {null, "", "FBF", "FBXA"}) {
            assertFalse(notHex, HexUtil.isHex(notHex));
        }
    }
}
