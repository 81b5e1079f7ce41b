/*
 * Prints a bitmap on a T10-protocol printer: connect opens an RFCOMM socket, print turns the
 * bitmap into frames and streams them, and disconnect closes everything and resets the state.
 * print asks for the status, then repeatedly asks for the free buffer size and writes as much of
 * the page as fits, and finally waits for the pages-printed reply. Replies come through
 * awaitReply, which appends incoming bytes to the shared received buffer and lets takeFrame cut
 * one complete BB frame off its front at a time. All traffic blocks the calling thread.
 */
package app.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.imaging.Logger;
import app.imaging.ThreadUtils;
import app.printer.T10PackageOutputStream.T10DataPackage;
import app.printer.state.ConnectionState;
import app.printer.state.PrintActivity;
import app.printer.state.PrinterState;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;

import printer.callback.PrinterCallback;
import renvivel.PrinterCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Driver of the T10-protocol models (names with T10 or D20) over the serial port profile. A page
 * is the command list PrintTaskData builds from the bitmap and the job options, each command a
 * frame AA cmd len data ~sum; the printer answers in BB frames: 70 its status, 77 its free buffer
 * in 512-byte blocks, 5B the pages printed.
 */
@SuppressLint("MissingPermission")
public class D20Driver extends PrinterBase {

    private static final byte CMD_STATUS = 0x70;
    private static final byte CMD_BUFFER = 0x77;
    private static final byte CMD_PAGES_PRINTED = 0x5B;
    /**
     * Wait for the answer to a status or buffer query.
     */
    private static final int REPLY_TIMEOUT = 3000;
    /**
     * Longer wait for the pages-printed reply after the last part is sent.
     */
    private static final int PAGE_TIMEOUT = 10000;

    /** Dots per row, and rows per 3 mm for the page statistics. */
    private static final int LABEL_WIDTH = PrinterCommand.DEVICE_INFO.printerWidth;
    /**
     * At 203 dpi, for example: 203 / 25.4 * 3 = 23.98, rounded to 24 rows.
     */
    private static final int LINES_OF_3MM = Math.round(PrinterCommand.DEVICE_INFO.printerDPI / 25.4f * 3);

    /**
     * volatile so getState on another thread sees the latest value while connect or print runs.
     */
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Bytes read but not yet taken as a frame; it persists between awaitReply calls, so a reply
     * split across reads is still assembled.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public D20Driver(Context context, PrinterCallback callback) {
        super(context, callback);
    }

    @Override
    public boolean connect(PrinterDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false without touching an existing connection when the device, its address or an
        // enabled adapter is missing.
        if (device == null || device.getAddr() == null || adapter == null || !adapter.isEnabled()) return false;
        // Any earlier socket is closed first, so one driver holds at most one connection.
        disconnect();
        state = ConnectionState.Connecting;
        try {
            // A running search is stopped first because it slows down socket connection.
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(device.getAddr()).createRfcommSocketToServiceRecord(BluetoothUtil.SPP_UUID);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
            state = ConnectionState.Connected;
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.logError("D20Driver", "connect: " + e);
            // Clears the half-built socket and sets the state back to Disconnected.
            disconnect();
            return false;
        }
    }

    @Override
    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Logger.logError("D20Driver", "close: " + e);
        }
        socket = null;
        input = null;
        output = null;
        state = ConnectionState.Disconnected;
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    /**
     * Sends one page once the printer reports ready, in parts that fit its free buffer, and
     * returns when the printer reports the page printed.
     */
    @Override
    public boolean print(Bitmap bitmap, Bundle args) {
        if (bitmap == null || state != ConnectionState.Connected) return false;
        setActivity(PrintActivity.Preparing);
        if (args == null) args = new Bundle();
        // Options missing from args are passed as -1, except direction (0) and copies (1); the
        // four fixed arguments are always -1 here.
        PrintTaskData task = new PrintTaskData(bitmap, args.getInt("PRINT_DENSITY", -1), args.getInt("PRINT_SPEED", -1),
                args.getInt("PRINT_QUALITY", -1), args.getInt("GAP_TYPE", -1), -1, -1, -1, -1,
                args.getInt("PRINT_DIRECTION", 0), args.getInt("PRINT_COPIES", 1), args.getInt("IMAGE_THRESHOLD", -1));
        // Each element is cast to T10DataPackage below, so the list must hold only those.
        List<?> commands = task.buildPageCommands(LABEL_WIDTH, LINES_OF_3MM);
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        for (Object c : commands) {
            byte[] frame = ((T10DataPackage) c).toBytes();
            page.write(frame, 0, frame.length);
        }
        // The whole page is encoded before any byte is sent, so the buffer loop can slice one flat
        // array.
        byte[] data = page.toByteArray();
        try {
            setActivity(PrintActivity.Printing);
            T10DataPackage status = ask(CMD_STATUS);
            // The first status byte must map to P_IsReady; any other state, or no reply within
            // REPLY_TIMEOUT, ends the job before data is sent.
            if (status == null || PrinterState.fromStatusCode(status.data[0]) != PrinterState.P_IsReady) return false;
            int sent = 0;
            while (sent < data.length) {
                T10DataPackage free = ask(CMD_BUFFER);
                if (free == null) return false;
                // Free space is counted in 512-byte blocks: a reply of 4 allows 2048 bytes in this
                // round.
                int room = free.readCode(new app.imaging.HexUtils(0), (short) 0) * 512;
                if (room <= 0) {
                    // A full buffer is asked about again after 200 ms.
                    ThreadUtils.sleep(200);
                    continue;
                }
                // A 5000-byte page with 2048 free writes 2048, and the next round continues from
                // offset 2048.
                int n = Math.min(room, data.length - sent);
                output.write(data, sent, n);
                output.flush();
                sent += n;
            }
            // Success needs a 5B reply within PAGE_TIMEOUT; frames with other commands that arrive
            // meanwhile are skipped.
            return awaitReply(CMD_PAGES_PRINTED, PAGE_TIMEOUT) != null;
        } catch (IOException e) {
            Logger.logError("D20Driver", "print: " + e);
            // An I/O error drops the connection, so the state no longer says Connected.
            disconnect();
            return false;
        } finally {
            // Runs on every exit from the try block, including the early false returns, so the
            // activity goes back to NoPrinting.
            setActivity(PrintActivity.NoPrinting);
        }
    }

    private T10DataPackage ask(byte cmd) throws IOException {
        // The query frame is built from the command alone, and its reply is matched by the same
        // command byte.
        output.write(T10DataPackage.fromParts(null, cmd, null).toBytes());
        output.flush();
        return awaitReply(cmd, REPLY_TIMEOUT);
    }

    /** Reads BB frames until one with the given command arrives; null on timeout. */
    private T10DataPackage awaitReply(byte cmd, int timeout) throws IOException {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            int n = input.available();
            if (n > 0) {
                byte[] buf = new byte[n];
                // read may return fewer bytes than are available; only those n are kept, and n
                // also tells the sleep check below whether anything came.
                n = input.read(buf, 0, n);
                received.write(buf, 0, n);
            }
            T10DataPackage reply = takeFrame();
            if (reply != null && reply.cmd == cmd) return reply;
            // Sleeps only when no frame was taken and nothing was read, so frames already buffered
            // are drained without delay.
            if (reply == null && n <= 0) ThreadUtils.sleep(10);
        }
        return null;
    }

    private T10DataPackage takeFrame() {
        byte[] in = received.toByteArray();
        int start = 0;
        while (start < in.length && in[start] != (byte) 0xBB) start++;
        // Four bytes are needed before the length can be read: BB, the command and up to two
        // length bytes.
        if (in.length - start < 4) return null;
        int len = PacketUtils.combine(in[start + 2], in[start + 3]);
        // len 10 gives 3 + 1 + 10 = 14 bytes; len 200 needs a two-byte field (200 ≥ 192), giving 3
        // + 2 + 200 = 205.
        int frameLen = 3 + PacketUtils.lengthSize(len) + len;
        if (in.length - start < frameLen) return null;
        byte[] frame = new byte[frameLen];
        System.arraycopy(in, start, frame, 0, frameLen);
        // received is rebuilt from the bytes after the frame, so the skipped bytes and the frame
        // are consumed and later bytes wait for the next call.
        received.reset();
        received.write(in, start + frameLen, in.length - start - frameLen);
        return T10DataPackage.parse(frame, frameLen);
    }
}
