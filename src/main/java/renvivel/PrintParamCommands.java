/*
 * Holds fixed printer command byte sequences and turns print settings from a Bundle into commands
 * in a CommandBuffer. Every command is appended as a type-0 packet, so its bytes are sent raw.
 * writeDensitySpeed appends density, speed and gap-type commands only for keys that hold a
 * non-negative value, then a real-time status query. It returns false at the first command that
 * does not fit, leaving the earlier commands in the buffer.
 */
package renvivel;

import android.os.Bundle;

public final class PrintParamCommands extends PrinterCommand
{
    /**
     * These arrays begin 0x10, 0x07, unlike the REALTIME_STATUS_n arrays, which begin 0x10, 0x04;
     * only the last byte differs between them.
     */
    public static final byte[] REALTIME_STATUS_TYPE_1 = new byte[] {
            (byte)0x10,
            (byte)0x07,
            (byte)0x01,
    };

    public static final byte[] REALTIME_STATUS_TYPE_3 = new byte[] {
            (byte)0x10,
            (byte)0x07,
            (byte)0x03,
    };
    public static final byte[] REALTIME_STATUS_TYPE_4 = new byte[] {
            (byte)0x10,
            (byte)0x07,
            (byte)0x04,
    };
    public static final byte[] CANCEL_PRINT = new byte[] {
            (byte)0x10,
            (byte)0x05,
            (byte)0x01,
    };

    /**
     * Appends the three bytes of REALTIME_STATUS_1 raw and returns false if the buffer has no room
     * for them.
     */
    static boolean checkRealtimeStatus(CommandBuffer buffer)
    {
        if (!buffer.appendCommand((byte) 0, REALTIME_STATUS_1)) return false;
        return true;
    }

    /** 浓度速度 */
    public static boolean writeDensitySpeed(Bundle setting, CommandBuffer buffer)
    {
        // A missing key gives the default -1, so an absent setting adds nothing. The value is cast
        // to a byte, so only its low 8 bits are sent.
        final int density = setting.getInt("PRINT_DENSITY", -1);
        // The density, speed and gap-type commands differ only in their sixth byte (72, 73, 81)
        // and in the value byte at the end.
        final byte[] cmdDensity = new byte[]{
                (byte) 29,
                (byte) 40,
                (byte) 75,
                (byte) 0,
                (byte) 3,
                (byte) 72,
                (byte) 72,
                (byte) density,
        };
        if (density >= 0) {
            // Returning at the first failure leaves any earlier commands in the buffer, so false
            // can mean a partly written sequence.
            if (!buffer.appendCommand((byte) 0, cmdDensity)) return false;
        }

        final int speed = setting.getInt("PRINT_SPEED", -1);
        final byte[] cmdSpeed = new byte[]{
                29,
                40,
                75,
                0,
                (byte) 3,
                (byte) 73,
                (byte) 72,
                (byte) speed,
        };
        if (speed >= 0) {
            if (!buffer.appendCommand((byte) 0, cmdSpeed)) return false;
        }

        final int gapType = setting.getInt("GAP_TYPE", -1);
        final byte[] cmdGapType = new byte[]{
                29,
                40,
                75,
                0,
                3,
                81,
                72,
                (byte) gapType
        };
        if (gapType >= 0) {
            if (!buffer.appendCommand((byte) 0, cmdGapType)) return false;
        }

        // The status query always goes last, after whatever settings were written.
        return checkRealtimeStatus(buffer);
    }

    /**
     * 16, 4 is 0x10, 0x04 in decimal, followed by an index from 1 to 4.
     */
    public final static byte[] REALTIME_STATUS_1 = new byte[]{16, 4, 1};
    public final static byte[] REALTIME_STATUS_2 = new byte[]{16, 4, 2};
    public final static byte[] REALTIME_STATUS_3 = new byte[]{16, 4, 3};
    public final static byte[] REALTIME_STATUS_4 = new byte[]{16, 4, 4};

    /**
     * The three info queries differ only in their sixth byte: 0x31, 0x32 or 0x33.
     */
    public final static byte[] PRINTER_INFO_1 = new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x31, 0x30};
    public final static byte[] PRINTER_INFO_2 = new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x30};
    public final static byte[] PRINTER_INFO_3 = new byte[]{0x1D, 0x28, 0x48, 0x02, 0x00, 0x33, 0x30};

    public final static byte[] BLANK_LINE = new byte[]{0x15, 0x01};

    public final static byte[] FORM_FEED = new byte[] { 0x0C };

    /**
     * All SETTING_QUERY arrays share their first ten bytes, except that SETTING_QUERY_89 has 0x06
     * where the others have 0x02. Each one's last byte equals the number in its name, e.g. 0x50 is
     * 80.
     */
    public static final byte[] SETTING_QUERY_80 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x50
    };

    public static final byte[] SETTING_QUERY_81 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x51
    };

    public static final byte[] SETTING_QUERY_82 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x52
    };

    public static final byte[] SETTING_QUERY_83 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x53
    };

    public static final byte[] SETTING_QUERY_84 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x54
    };

    public static final byte[] SETTING_QUERY_85 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x55
    };

    public static final byte[] SETTING_QUERY_86 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x56
    };

    public static final byte[] SETTING_QUERY_87 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x57
    };

    public static final byte[] SETTING_QUERY_88 = new byte[]{
            0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x02, 0x10, 0x58
    };

    public static final byte[] SETTING_QUERY_89 = new byte[]{0x10, 0x1B, 0x10, 0x1B, 0x20, 0x16, 0x09, 0x30, 0x06, 0x10, 0x59};
}
