package database;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.telribex.nft.AppConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The Bluetooth serial (RFCOMM) link to the scale at one MAC address. The scale sends text lines
 * of one signed whole number of grams ("125\r\n"); the app writes command bytes to it.
 */
public class ScaleConnection {
    private final String mac;
    private BluetoothSocket socket = null;
    private InputStream in = null;
    private OutputStream out = null;
    private BufferedReader reader = null;

    /** 0x01 hex, 0x02 text. */
    public byte inputMode = 0x02;
    /** 0x01 hex, 0x02 text. */
    public byte outputMode = 0x02;

    public ScaleConnection(String mac) {
        super();
        this.mac = mac;
    }

    /**
     * Connects an RFCOMM socket to the scale with the serial port profile UUID and keeps its
     * streams. Returns false when the connection fails.
     */
    public boolean open() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            // The scale must offer a serial port profile service for this socket to connect.
            socket = device.createRfcommSocketToServiceRecord(AppConstants.sppUuid);
            // connect blocks until the link is up or fails, so it must not run on the main thread.
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // The lines hold only digits, a sign and a line end, so ASCII decoding is enough.
            reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
            return true;
        } catch (IOException e) {
            // Closing here clears every field, so isConnected is false and later reads return
            // null.
            close();
            return false;
        }
    }

    /**
     * Closes the socket, which ends a read waiting on it.
     */
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // the link is gone either way
            }
        }
        // The fields are cleared even if close threw, so the object always ends up in the closed
        // state.
        socket = null;
        in = null;
        out = null;
        reader = null;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void setInputMode(byte mode) {
        inputMode = mode;
    }

    public void setOutputMode(byte mode) {
        outputMode = mode;
    }

    /**
     * Writes the command bytes (hex is their text form). Returns the count written, -1 on
     * failure.
     */
    public int sendHex(String hex, byte[] bytes) {
        // This is null before open and after close.
        if (out == null) {
            return -1;
        }
        try {
            out.write(bytes);
            out.flush();
            // Only bytes is written. The hex text is not sent.
            return bytes.length;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Waits for the next line the scale sends, without its line end. Null when the link is
     * closed or drops.
     */
    public String readLine() {
        // The reader is copied to a local first, so a close on another thread between the check
        // and the read cannot cause a NullPointerException.
        BufferedReader r = reader;
        if (r == null) {
            return null;
        }
        try {
            // readLine strips the line end, so "125\r\n" gives "125". It returns null at the end
            // of the stream.
            return r.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
