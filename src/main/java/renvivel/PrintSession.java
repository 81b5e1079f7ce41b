/*
 * Base state for turning a bitmap into a linked chain of command buffers for a printer. Subclasses
 * implement printBitmap and call addPacket, which appends to currentBuffer and links a new Buffer
 * when the current one refuses a packet. Callers walk the result with getFirstBuffer and then
 * getNext until it returns null. firstBuffer and currentBuffer must be set before the first
 * addPacket.
 */
package renvivel;

import android.graphics.Bitmap;
import android.os.Bundle;

import app.imaging.Logger2;

import com.brabevia.kmlib.kmcommon.device.PrinterParam;

public abstract class PrintSession {
    public static final Logger2 LOGGER = Logger2.get("Bluetooth.BitmapPackage");

    protected int printerDpi;
    protected int printerWidth;

    protected int byteWidth = 48;

    protected Rotation rotation = Rotation.Normal;

    protected PrintMode printMode;

    protected int yPosition;
    protected int lineDots;
    protected int pendingDots;
    protected int[] dotsBuffer;
    protected int threshold = 192;

    protected byte[] buffer;

    protected int maxSfDots = 0;
    protected int maxLEDots = 0;
    protected int minSfDots = 0;
    protected int totalDots = 0;

    protected int leftMargin = 0;
    protected int rightMargin = 0;
    protected int topMargin = 0;
    protected int bottomMargin = 0;

    protected int maxLine = 0;
    protected int sumLines = 0;
    protected int maxPrint = 0;
    protected int sumPrints = 0;

    protected int headerLength;
    protected int bufferCount;
    protected int totalBytes;

    public PrintSession(PrinterParam params) {
        this.printerDpi = params.printerDPI;
        this.printerWidth = params.printerWidth;
        // Rounds the dot width up to whole bytes: 384 dots gives 48 and 385 gives 49.
        byteWidth = (printerWidth + 7) / 8;
        printMode = PrintMode.None;
    }

    protected class Buffer extends CommandBuffer {
        Buffer next = null;
    }

    protected Buffer firstBuffer;
    protected Buffer currentBuffer;

    public CommandBuffer getFirstBuffer() {
        return firstBuffer;
    }

    public CommandBuffer getNext(CommandBuffer buffer) {
        // Returns null at the end of the chain and for any buffer that is not a Buffer of this
        // chain type.
        return buffer instanceof Buffer ? ((Buffer)buffer).next : null;
    }

    public abstract boolean printBitmap(Bitmap bitmap, Bundle options, int offsetX, int offsetY);

    protected void addPacket(Packet packet) {
        // A false result from appendPacket means the packet did not fit, so a fresh buffer is
        // linked and the packet goes there. totalBytes counts the packet either way.
        if (!currentBuffer.appendPacket(packet)) {
            currentBuffer.next = new Buffer();
            currentBuffer = currentBuffer.next;
            bufferCount++;
            currentBuffer.appendPacket(packet);
        }
        totalBytes += packet.totalLength();
    }

    @Override
    public String toString() {
        return "Buffer Count : " + bufferCount + ", Total Bytes : " + totalBytes;
    }

    public enum Rotation {
        Normal,
        Right90,
        Rotate180,
        Left90;

        public static Rotation fromAngle(int value) {
            // Negative angles are first folded into 0..360: -90 gives 270 (Left90) and -360 gives
            // 360, which reduces to Normal. 450 reduces to 90 (Right90). Values 1, 2 and 3 act as
            // quarter-turn counts, and anything else, such as 45, gives Normal.
            int v = value < 0 ? 360 - (-value % 360) : value;
            switch (v % 360) {
                case 1:
                case 90:
                    return Right90;
                case 2:
                case 180:
                    return Rotate180;
                case 3:
                case 270:
                    return Left90;
                default:
                    return Normal;
            }
        }
    }

    protected enum PrintMode {
        None,
        Line,
        Print
    }
}
