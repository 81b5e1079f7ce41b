/*
 * Builds the packet chain for printing one bitmap. printBitmap first runs applyOptions, which
 * starts a new buffer chain, resets the counters, converts margins to dots and queues the setting
 * packets. writeBitmap then rotates and encodes the image row by row, trims blank rows at the top
 * and bottom, and queues a raster header followed by the row data. finishPackage logs the totals.
 * applyOptions must run before writeBitmap and the set methods, since it creates the buffer that
 * addPacket writes to.
 */
package renvivel;

import android.graphics.Bitmap;
import android.os.Bundle;

import app.imaging.BitmapUtils;
import app.printer.PrintTask;

import com.brabevia.kmlib.kmcommon.device.PrinterParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class T20Session extends PrintSession {

    public T20Session(PrinterParam params) {
        super(params);
    }

    // Packs the encoded lines into packets of at most 512 bytes and queues them.
    private int sendLines(ArrayList<byte[]> list) {
        // Rows are joined until the next one would push the packet past 512 bytes. For example,
        // three 200-byte rows give a 400-byte packet and then a 200-byte packet. The method
        // returns the number of rows, not packets.
        if (list != null && list.size() != 0) {
            byte[] buffer = new byte[0];
            int bufferLength = 0;
            for (int i = 0; i < list.size(); i++) {
                byte[] data = list.get(i);
                if (data.length + bufferLength > 512) {
                    addPacket(new Packet((byte) 0, buffer));
                    buffer = new byte[0];
                    bufferLength = 0;
                }
                bufferLength += data.length;
                byte[] newBuffer = new byte[buffer.length + data.length];
                System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
                System.arraycopy(data, 0, newBuffer, buffer.length, data.length);
                buffer = newBuffer;
            }
            if (buffer.length > 0) {
                addPacket(new Packet((byte) 0, buffer));
            }
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean printBitmap(Bitmap bitmap, Bundle options, int offsetX, int offsetY) {
        applyOptions(options);
        // finishPackage runs only when writeBitmap reports success.
        return writeBitmap(bitmap, offsetX, offsetY) && finishPackage();
    }

    public boolean finishPackage() {
        // Points currentBuffer at the first buffer for a moment, then restores the last one so
        // that further addPacket calls continue the chain.
        Buffer last = currentBuffer;
        currentBuffer = firstBuffer;
        int bufferLength = currentBuffer.length;
        currentBuffer.length = headerLength;
        currentBuffer.length = bufferLength;
        currentBuffer = last;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Byte TWidth   : " + byteWidth);
            LOGGER.debug("Buffer Count : " + bufferCount);
            LOGGER.debug(" MaxSfDots   : " + maxSfDots);
            LOGGER.debug(" MaxLEDots   : " + maxLEDots);
            LOGGER.debug(" MinSfDots   : " + minSfDots);
            LOGGER.debug(" TotalDots   : " + totalDots);
            LOGGER.debug(" MaxLine     : " + maxLine);
            LOGGER.debug(" SumLines    : " + sumLines);
            LOGGER.debug(" MaxPrint    : " + maxPrint);
            LOGGER.debug(" SumPrints   : " + sumPrints);
        }
        // The byte total is logged at info level; the other statistics are logged only when debug
        // is enabled.
        LOGGER.info(" Total Bytes : " + totalBytes);
        LOGGER.info("End   BitmapPackage");
        return true;
    }

    public boolean writeBitmap(Bitmap bitmap, int offsetX, int offsetY) {
        if (bitmap == null) {
            return false;
        }

        // The rotated copy is used for the width calculations and row encoding below.
        Bitmap bm = BitmapUtils.rotateAndConvert(bitmap, rotation.ordinal(), Bitmap.Config.ARGB_8888);
        if (bm == null) {
            return false;
        }

        // Image width plus margins, rounded up to bytes and capped at the printer's byte width;
        // 300 dots with no margins gives 38.
        int byteTWidth = (bm.getWidth() + leftMargin + rightMargin + 7) / 8;
        int printerByteWidth = (printerWidth + 7) / 8;

        if (byteTWidth > printerByteWidth) {
            byteTWidth = printerByteWidth;
        }
        int imageByteWidth = (bm.getWidth() + 7) / 8;
        // byteWidth is lowered to the image's byte width when that is not larger, and is never
        // raised here. The new value stays on the session.
        if (imageByteWidth <= byteWidth) {
            byteWidth = imageByteWidth;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ArrayList<byte[]> lineDatas = new ArrayList<byte[]>();
        // Rounds down, unlike imageByteWidth, so 300 dots gives 37 here.
        int widthBytes = bm.getWidth() / 8;
        int height = bm.getHeight();
        // blank rows before the first printed row are skipped, blank rows between printed rows are kept
        int leadingBlankLines = 0;
        boolean leading = true;
        int pendingBlankLines = 0;
        int lastLeadingBlankRow = 0;
        try {
            byte[] printData;
            for (int n = 0; n < height; n++) {
                printData = PrintTask.encodeRow(bm, n);
                // A two-byte row starting with 21 counts as blank.
                if (printData.length == 2 && printData[0] == 21) {
                    // Leading blank rows are only counted, never written. lastLeadingBlankRow ends
                    // as the last row of that run.
                    if (leading) {
                        ++leadingBlankLines;
                        lastLeadingBlankRow = n;
                    } else {
                        ++pendingBlankLines;
                    }
                } else {
                    // Blank rows inside the image are held back and written only when a non-blank
                    // row follows, so blank rows at the bottom are never written. For rows B B X B
                    // X B B, leading is 2, the rows written are X, blank, X, and the two pending
                    // blanks are dropped.
                    for (; pendingBlankLines > 0; pendingBlankLines--) {
                        byte[] blankLine = PrintParamCommands.BLANK_LINE;
                        stream.write(blankLine);
                        lineDatas.add(blankLine);
                    }
                    stream.write(printData);
                    lineDatas.add(printData);
                    leading = false;
                }
            }

            // count the trailing blank rows
            int trailingBlankLines = 0;
            // Scans up from the bottom and stops above the leading run, so an all-blank image gets
            // 0 here and printLine 0. For the example above this finds 2, giving printLine 7 - 2 -
            // 2 = 3, which equals the rows written.
            for (int m = height - 1; m > lastLeadingBlankRow; m -= 1) {
                printData = PrintTask.encodeRow(bm, m);
                if (printData.length == 2 && printData[0] == 21) {
                    ++trailingBlankLines;
                } else {
                    break;
                }
            }
            int printLine = height - leadingBlankLines - trailingBlankLines;
            // Byte total of all rows written to the stream. buildRasterHeader receives it together
            // with the row count and the leading blank count, and the header packet is queued
            // before the row packets.
            int printBytes = stream.toByteArray().length;

            addPacket(new Packet((byte) 0, PrintTask.buildRasterHeader(printLine, leadingBlankLines,
                    widthBytes, 0, offsetY, offsetX, printBytes)));

            sendLines(lineDatas);

        } catch (IOException e) {
            return true;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // A final one-byte packet is queued after the rows.
        addPacket(new Packet((byte) 0, (byte) 12));
        return true;
    }

    /**
     * Each set method queues one 8-byte command that differs only in its sixth byte and carries
     * the value in the last byte. The cast keeps only the low 8 bits; applyOptions passes only
     * 0..255.
     */
    public void setGapType(int gapType) {
        byte[] cmd = {29, 40, 75, 3, 0, 51, 48, (byte) gapType};
        addPacket(new Packet((byte) 0, cmd));
    }

    public void setDensity(int density) {
        byte[] cmd = {29, 40, 75, 3, 0, 48, 48, (byte) density};
        addPacket(new Packet((byte) 0, cmd));
    }

    public void setQuality(int quality) {
        byte[] cmd = {29, 40, 75, 3, 0, 50, 48, (byte) quality};
        addPacket(new Packet((byte) 0, cmd));
    }

    public void setSpeed(int speed) {
        byte[] cmd = {29, 40, 75, 3, 0, 49, 48, (byte) speed};
        addPacket(new Packet((byte) 0, cmd));
    }

    public void applyOptions(Bundle options) {
        if (options == null) {
            // A missing bundle is treated as empty, so every option takes its default.
            options = new Bundle();
        }
        LOGGER.info("Start BitmapPackage");
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(options.toString());
            LOGGER.debug("PrinterDPI   : " + printerDpi);
            LOGGER.debug("PrinterWidth : " + printerWidth);
        }
        // Each call starts a fresh chain, so packets from earlier calls on this session are no
        // longer reachable from firstBuffer.
        currentBuffer = firstBuffer = new Buffer();
        bufferCount = 1;
        totalBytes = 0;

        // Each margin reads a 0.01 mm key first and converts it to dots as value / 100 mm times
        // dpi / 25.4. For example, 500 at 203 dpi is 5 mm, which rounds to 40 dots. Without that
        // key the pixel key is used, and with neither key the -1 default clamps to 0. leftMargin
        // is not set from options here.
        int value = options.getInt("RIGHT_MARGIN_01MM", -1);
        if (value < 0) {
            value = options.getInt("RIGHT_MARGIN_PX", -1);
        } else if (value >= 0) {
            value = Math.round((float) value / 100 * ((float) printerDpi / 25.4F));
        }
        rightMargin = Math.max(0, value);
        value = options.getInt("TOP_MARGIN_01MM", -1);
        if (value < 0) {
            value = options.getInt("TOP_MARGIN_PX", -1);
        } else if (value >= 0) {
            value = Math.round((float) value / 100 * ((float) printerDpi / 25.4F));
        }
        topMargin = Math.max(0, value);
        value = options.getInt("BOTTOM_MARGIN_01MM", -1);
        if (value < 0) {
            value = options.getInt("BOTTOM_MARGIN_PX", -1);
        } else if (value >= 0) {
            value = Math.round((float) value / 100 * ((float) printerDpi / 25.4F));
        }
        bottomMargin = Math.max(0, value);
        printMode = PrintMode.Line;
        yPosition = 0 + topMargin;
        // Three millimetres in dots, rounded: 203 dpi gives 24 entries.
        dotsBuffer = new int[(int) (3 * printerDpi / 25.4D + 0.5)];
        lineDots = 0;
        pendingDots = 0;
        maxSfDots = 0;
        maxLEDots = 0;
        minSfDots = 0;
        totalDots = 0;
        maxLine = 0;
        sumLines = 0;
        maxPrint = 0;
        sumPrints = 0;
        // Recorded before any setting packet is queued, so it is the length of a fresh buffer.
        headerLength = firstBuffer.length;
        value = options.getInt("PRINT_QUALITY", -1);
        if (value >= 0 && value <= 255) {
            setQuality(value);
        }
        value = options.getInt("PRINT_DENSITY", -1);
        if (value >= 0 && value <= 255) {
            setDensity(value);
        }
        value = options.getInt("PRINT_SPEED", -1);
        if (value >= 0 && value <= 255) {
            setSpeed(value);
        }
        value = options.getInt("GAP_TYPE", -1);
        if (value >= 0 && value <= 255) {
            setGapType(value);
        }
        value = options.getInt("PRINT_DIRECTION", -1);
        // An absent or negative direction means Normal; other values go through fromAngle.
        rotation = value >= 0 ? PrintSession.Rotation.fromAngle(value) : PrintSession.Rotation.Normal;
        LOGGER.debug("Direction    : " + rotation.toString());

        value = options.getInt("IMAGE_THRESHOLD", -1);
        // Only 1..254 are accepted; 0, 255 or an absent value fall back to 192.
        threshold = value > 0 && value < 255 ? value : 192;
        LOGGER.debug("Threshold    : " + threshold);
    }
}
