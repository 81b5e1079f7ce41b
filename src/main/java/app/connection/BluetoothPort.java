/*
 * Carries printer bytes over an RFCOMM socket while a state code moves between connected, failed
 * and closed, and each change is posted to the handler. open builds the socket and both streams,
 * read polls the input stream until bytes arrive or the timeout passes, write sends and flushes,
 * and close drops the socket and streams. A read that fails while the state is still connected
 * goes through dropped, which closes the port and returns -3. Callers can then tell a link that
 * broke from a port that was never open.
 */
package app.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import app.imaging.Logger;
import app.printer.BluetoothUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Printer port over a classic Bluetooth RFCOMM socket to the serial port profile. Connection state
 * is reported to the optional handler as message what codes 101 (connected), 102 (failed) and 103
 * (closed).
 */
public class BluetoothPort implements PrinterPort {

    private static final String TAG = "BluetoothPort";
    private final BluetoothDevice device;
    private final Handler handler;
    /**
     * Starts as closed (103), so a new port reports not connected, and the first successful open
     * posts 101.
     */
    private int state = 103;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    public BluetoothPort(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    /**
     * Connects the socket; an open port stays as it is, so open may be called again.
     */
    @Override
    public boolean open() {
        if (connected()) return true;
        // Clears any socket and streams left from an earlier attempt before a new socket is built;
        // a state still at 101 posts 103 here.
        close();
        try {
            socket = device.createRfcommSocketToServiceRecord(BluetoothUtil.SPP_UUID);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            setState(101);
            return true;
        } catch (IOException | SecurityException e) {
            Logger.logError(TAG, "open failed: " + e);
            // close runs before setState(102), so the failure code is the last message posted;
            // once the state is 102, close leaves it there.
            close();
            setState(102);
            return false;
        }
    }

    @Override
    public boolean open(String address, int port) {
        // This port takes its device in the constructor, so the address form always reports
        // failure.
        return false;
    }

    @Override
    public synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Logger.logError(TAG, "close: " + e);
        }
        socket = null;
        inputStream = null;
        outputStream = null;
        // A failed state (102) is kept through close, so it changes only when a later open
        // succeeds.
        if (state != 102) setState(103);
    }

    @Override
    public boolean connected() {
        // The state must say connected and the socket must still exist and report connected; a
        // socket cleared by close, or a state of 102 or 103, gives false.
        return state == 101 && socket != null && socket.isConnected();
    }

    @Override
    public int read(byte[] buffer) {
        // With timeout 0 the wait loop returns 0 on its first pass when nothing is pending.
        return read(buffer, 0);
    }

    @Override
    public int read(byte[] buffer, int timeout) {
        // Read once into a local, so a close on another thread between the checks cannot replace
        // the stream during this call.
        InputStream in = inputStream;
        if (in == null) return -1;
        try {
            long end = System.currentTimeMillis() + timeout;
            while (in.available() <= 0) {
                // A port closed while waiting becomes an IOException, which the catch maps to -1
                // or -3.
                if (!connected()) throw new IOException("socket closed");
                if (System.currentTimeMillis() >= end) return 0;
                // Polls every 5 ms; a timeout of 100 gives about 20 checks before 0 is returned.
                Thread.sleep(5);
            }
            // Asks for no more than is pending and no more than the buffer holds.
            return in.read(buffer, 0, Math.min(in.available(), buffer.length));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        } catch (IOException e) {
            Logger.logError(TAG, "read: " + e);
            // -3 only when the state was still connected, meaning the link broke under an open
            // port; a read after close gives -1.
            return dropped() ? -3 : -1;
        }
    }

    /** A link that broke while open (not closed by close()) closes the port. */
    private synchronized boolean dropped() {
        if (state != 101) return false;
        close();
        return true;
    }

    @Override
    public int write(byte[] data) {
        OutputStream out = outputStream;
        // -3 when no stream is open; -1 when the write itself fails.
        if (out == null) return -3;
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Logger.logError(TAG, "write: " + e);
            return -1;
        }
        return data.length;
    }

    private synchronized void setState(int newState) {
        if (state != newState) {
            state = newState;
            // Posts only on a real change, so repeated close calls send a single 103 message.
            if (handler != null) handler.obtainMessage(newState).sendToTarget();
        }
    }
}
