/*
 * Writes printer settings as framed packets whose type byte is an ASCII letter. writeSettings
 * reads each setting from a Bundle and appends a letter-plus-value packet only when the key holds
 * a non-negative value, then always appends 'O' and 'w'. checkInitSequence appends parameterless
 * packets for a fixed list of letters ending with 'w'. Both return false at the first packet that
 * does not fit, leaving the earlier ones in the buffer.
 */
package renvivel;

import android.os.Bundle;

public final class SettingsCommands extends PrinterCommand
{
    public static final byte CHECK_SEQUENCE[] = {
            (byte) 'x',
            (byte) 'y',
            (byte) 'z',
            (byte) '|',
            (byte) 'q',
            (byte) 'r',
            (byte) 'C',
            (byte) 'D',
            (byte) 'F',
            (byte) 'B',
            (byte) 'E',
            (byte) 'G',
            (byte) 'H',
            (byte) 'I',
            (byte) 'R',
            (byte) 'W',
            (byte) 'Y',
    };

    protected static boolean checkInitSequence(CommandBuffer buffer)
    {
        // Each appendByte builds a type-only packet, framed as 0xAA, letter, length 0 and
        // checksum, so every letter takes 4 bytes; the 19 letters here use 76.
        if (!buffer.appendByte((byte) 'x')) return false;
        if (!buffer.appendByte((byte) 'y')) return false;
        if (!buffer.appendByte((byte) 'z')) return false;
        if (!buffer.appendByte((byte) '|')) return false;
        if (!buffer.appendByte((byte) '}')) return false;
        if (!buffer.appendByte((byte) 'q')) return false;
        if (!buffer.appendByte((byte) 'r')) return false;

        if (!buffer.appendByte((byte) 'F')) return false;
        if (!buffer.appendByte((byte) 'C')) return false;
        if (!buffer.appendByte((byte) 'D')) return false;
        if (!buffer.appendByte((byte) 'B')) return false;
        if (!buffer.appendByte((byte) 'E')) return false;
        if (!buffer.appendByte((byte) 'G')) return false;
        if (!buffer.appendByte((byte) 'H')) return false;
        if (!buffer.appendByte((byte) 'I')) return false;
        if (!buffer.appendByte((byte) 'R')) return false;
        if (!buffer.appendByte((byte) 'W')) return false;
        if (!buffer.appendByte((byte) 'Y')) return false;

        if (!buffer.appendByte((byte) 'w')) return false;
        return true;
    }

    public static boolean writeSettings(Bundle setting, CommandBuffer buffer)
    {
        // 打印质量
        final int printQuality = setting.getInt("PRINT_QUALITY", -1);
        if (printQuality >= 0) {
            // The letter becomes the packet type with a one-byte value, 5 bytes in the buffer; a
            // value above 255 keeps only its low byte.
            if (!buffer.appendBytePair((byte) 'F', (byte) printQuality)) return false;
        }

        // 打印机浓度
        final int density = setting.getInt("PRINT_DENSITY", -1);
        if (density >= 0) {
            if (!buffer.appendBytePair((byte) 'C', (byte) density)) return false;
        }

        // 打印机速度
        final int speed = setting.getInt("PRINT_SPEED", -1);
        if (speed >= 0) {
            if (!buffer.appendBytePair((byte) 'D', (byte) speed)) return false;
        }

        // 间隙类型
        final int gaptype = setting.getInt("GAP_TYPE", -1);
        if (gaptype >= 0) {
            if (!buffer.appendBytePair((byte) 'B', (byte) gaptype)) return false;
        }

        // 间隙长度
        final int gaplen = setting.getInt("GAP_LENGTH", -1);
        if (gaplen >= 0) {
            // Uses the compressed short form, so this payload is one byte below 192 and two bytes
            // from 192 upward.
            if (!buffer.appendShort((byte) 'E', (short) gaplen, true)) return false;
        }

        // 卷标纸电机模式
        final int motorMode = setting.getInt("MOTOR_MODE", -1);
        if (motorMode >= 0) {
            if (!buffer.appendBytePair((byte) 'G', (byte) motorMode)) return false;
        }

        // 自动关机
        final int autoPowerOff = setting.getInt("AUTO_POWEROFF", -1);
        if (autoPowerOff >= 0) {
            if (!buffer.appendShort((byte) 'H', (short) autoPowerOff, true)) return false;
        }

        // 语言
        final int language = setting.getInt("LANGUAGE", -1);
        if (language >= 0) {
            if (!buffer.appendBytePair((byte) 'I', (byte) language)) return false;
        }

        // 'O' and 'w' are appended even when no setting is present, so the smallest output is
        // these two 4-byte packets.
        if (!buffer.appendByte((byte) 'O')) return false;

        if (!buffer.appendByte((byte) 'w')) return false;

        return true;
    }
}
