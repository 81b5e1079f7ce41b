/*
 * Collects the shared codes used by the printer command classes: gap types, quality, motor modes,
 * languages, directions, status replies, page control, device and address types, along with range
 * limits and defaults. CommandT10 and CommandT20 extend it, so their code uses these constants
 * unqualified. The Default_ values are gathered into one PrinterParam, built when the class is
 * initialised, that bundles device type, identity strings, head geometry, print settings and
 * capability lists.
 */
package com.brabevia.kmlib.kmprintAsync;

import com.brabevia.kmlib.kmcommon.device.PrinterParam;

public class Command {
    /**
     * Gap type codes run 0 to 4, and GAP_UNSET shares its value with MAX_GAP_TYPE, so a
     * MIN_GAP_TYPE..MAX_GAP_TYPE range check accepts the unset marker as valid.
     */
    public static final int GAP_NONE = 0;
    public static final int GAP_HOLE = 1;
    public static final int GAP_GAP = 2;
    public static final int GAP_BLACK = 3;
    public static final int GAP_UNSET = 4;
    public static final int MAX_GAP_TYPE = 4;

    public static final int PRINT_QUALITY_LOW = 0;
    public static final int PRINT_QUALITY_MID = 1;
    public static final int PRINT_QUALITY_HIGH = 2;

    /**
     * Motor mode codes are not consecutive, so MIN_MOTOR_MODE bounds them only from below and no
     * maximum is declared; matching a mode means comparing with these exact values.
     */
    public static final int MOTOR_MODE_AUTO = 0x00;
    public static final int MOTOR_MODE_ECONOMICAL = 0x0C;
    public static final int MOTOR_MODE_MAX_POWER = 0x16;
    public static final int MOTOR_MODE_MIN_SOUND = 0x74;

    public static final int LANGUAGE_ENGLISH = 0x01;
    public static final int LANGUAGE_CHINESE = 0x11;

    /**
     * Direction codes are 0 to 3, while the angle constants and MIN/MAX_PRINT_DIRECTION (0 to 270)
     * are in degrees: DIR_ROTATELEFT90 is 3 as a code but 270 as an angle.
     */
    public static final int DIR_HORIZONTAL = 0x00;
    public static final int DIR_ROTATERIGHT90 = 0x01;
    public static final int DIR_ROTATE180 = 0x02;
    public static final int DIR_ROTATELEFT90 = 0x03;

    public static final int DIR_ROTATERIGHT90_ANGLE = 90;
    public static final int DIR_ROTATE180_ANGLE = 180;
    public static final int DIR_ROTATELEFT90_ANGLE = 270;

    /**
     * Status codes are typed byte so they compare directly with single bytes from a reply; all are
     * below 0x80, so none becomes negative.
     */
    public static final byte KMIP_PRINTABLE = 0x00;
    public static final byte KMIP_ISPRINTING = 0x01;
    public static final byte KMIP_ISROTATING = 0x02;
    public static final byte KMIP_NOJOB = 0x0A;
    public static final byte KMIP_PAGENOTREADY = 0x0B;
    public static final byte KMIP_ENVNOTREADY = 0x14;
    public static final byte KMIP_VOLTOOLOW = 0x1E;
    public static final byte KMIP_VOLTOOHIGH = 0x1F;
    public static final byte KMIP_TPHNOTFOUND = 0x20;
    public static final byte KMIP_TPHTOOHOT = 0x21;
    public static final byte KMIP_COVEROPENED = 0x22;
    public static final byte KMIP_NOPAPER = 0x23;
    public static final byte KMIP_TPHOPENED = 0x24;

    public static final byte PAGE_CONTROL_GO_TO_NEXT_GAP = 0x01;
    public static final byte PAGE_CONTROL_STOP_PRINT_AND_MOTOR = 0x02;

    /**
     * Only direction, density, speed and quality get an upper limit here; gap type, motor mode,
     * gap length, auto power-off and language have only a lower bound of 0.
     */
    public static final int MIN_PRINT_DIRECTION = 0;
    public static final int MAX_PRINT_DIRECTION = 270;
    public static final int MIN_PRINT_DENSITY = 0;
    public static final int MAX_PRINT_DENSITY = 19;
    public static final int MIN_PRINT_SPEED = 0;
    public static final int MIN_PRINT_QUALITY = 0;
    public static final int MAX_PRINT_SPEED = 4;
    public static final int MAX_PRINT_QUALITY = 2;
    public static final int MIN_GAP_TYPE = 0;
    public static final int MIN_MOTOR_MODE = 0;
    public static final int MIN_GAP_LEN = 0;
    public static final int MIN_AUTO_POWEROFF = 0;
    public static final int MIN_LANGUAGE = 0;

    /**
     * Each default lies inside its range: density 5 of 0-19, speed 2 of 0-4, quality MID (1) of
     * 0-2.
     */
    public static final int DEFAULT_PRINT_DIRECTION = DIR_HORIZONTAL;
    public static final int DEFAULT_PRINT_DENSITY = 5;
    public static final int DEFAULT_PRINT_SPEED = 2;
    public static final int DEFAULT_PRINT_QUALITY = PRINT_QUALITY_MID;
    public static final int DEFAULT_GAP_TYPE = GAP_GAP;
    public static final int DEFAULT_MOTOR_MODE = MOTOR_MODE_AUTO;
    public static final int DEFAULT_GAP_LEN = 300;
    public static final int DEFAULT_AUTO_POWEROFF = 15;
    public static final int DEFAULT_LANGUAGE = LANGUAGE_CHINESE;
    /**
     * The Default_ group repeats the DEFAULT_ values and adds identity strings, DPI and a head
     * width of 384 dots, which equals CommandT20.MAX_WIDTH of 48 bytes times 8.
     */
    public static final String Default_DeviceName = "IDXXX-XXXXXXXX";
    public static final String Default_DeviceVersion = "1.0";
    public static final String Default_SoftwareVersion = "1.0.2015.108";
    public static final String Default_DeviceAddress = "";
    public static final int Default_DeviceAddrType = 0;
    /**
     * Refers to DEVICE_TYPE_HEAT_SENSITIVE, declared further down; this works because that field
     * is a compile-time constant and is inlined, so it reads 0x02 rather than an uninitialised 0.
     */
    public static final int Default_DeviceType = Command.DEVICE_TYPE_HEAT_SENSITIVE;
    public static final int Default_PrinterDPI = 203;
    public static final int Default_PrinterWidth = 384;
    public static final int Default_PrintCPCL = 0;
    public static final int Default_PrintDensity = Command.DEFAULT_PRINT_DENSITY;
    public static final int Default_PrintSpeed = Command.DEFAULT_PRINT_SPEED;
    public static final int Default_PrintQuality = Command.DEFAULT_PRINT_QUALITY;
    public static final int Default_GapType = Command.GAP_GAP;
    public static final int Default_MotorMode = Command.MOTOR_MODE_AUTO;
    public static final int Default_GapLen = Command.DEFAULT_GAP_LEN;
    public static final int Default_AutoPowerOff = Command.DEFAULT_AUTO_POWEROFF;
    public static final int Default_Language = Command.DEFAULT_LANGUAGE;
    /**
     * Capability lists hold a subset of each code set: two of the five gap types, and three of the
     * four motor modes, without MOTOR_MODE_MIN_SOUND.
     */
    public static final int[] Default_CapGapType = {Command.GAP_NONE, Command.GAP_GAP};
    public static final int[] Default_CapMotorMode = {Command.MOTOR_MODE_AUTO, Command.MOTOR_MODE_MAX_POWER, Command.MOTOR_MODE_ECONOMICAL};
    public static final int[] Default_CapLanguage = {Command.LANGUAGE_CHINESE, Command.LANGUAGE_ENGLISH};

    /**
     * Arguments are passed by position and most are int, so swapping two would still compile;
     * their order has to follow the PrinterParam constructor's parameter list.
     */
    public static final PrinterParam Default_PrinterParam =
            new PrinterParam(
                    Default_DeviceType,

                    Default_DeviceName,
                    Default_DeviceVersion,
                    Default_SoftwareVersion,
                    Default_DeviceAddress,
                    Default_DeviceAddrType,
                    Default_PrinterDPI,
                    Default_PrintCPCL,
                    Default_PrinterWidth,
                    Default_PrintDensity,
                    Default_PrintSpeed,
                    Default_PrintQuality,
                    Default_GapType,
                    Default_GapLen,
                    Default_MotorMode,
                    Default_AutoPowerOff,
                    Default_Language,
                    Default_CapGapType,
                    Default_CapMotorMode,
                    Default_CapLanguage
            );

    /**
     * Printer types lie in 0x01 up to DEVICE_TYPE_PRINTER_MAX (0x3F); the consumable-writer and
     * other-device codes sit above that range.
     */
    public static final int DEVICE_TYPE_INVALID_VALUE   = 0x00;
    public static final int DEVICE_TYPE_HEAT_TRANSFER   = 0x01;
    public static final int DEVICE_TYPE_HEAT_SENSITIVE  = 0x02;
    public static final int DEVICE_TYPE_PRINTER_MAX     = 0x3F;
    public static final int DEVICE_TYPE_CONSUMABLE_WRITER = 0xF0;
    public static final int DEVICE_TYPE_OTHER_DEVICE        = 0xFF;

    public static final int DEVICE_ADDRTYPE_UNKNOWN     = 0x00;

    /**
     * Type and mask share 0xF0: masking 0xF3 gives 0xF0, equal to the type, while masking
     * DEVICE_ADDRTYPE_BOLU_BLE (0x14) gives 0x10.
     */
    public static final int DEVICE_ADDRTYPE_WIFI_TYPE   = 0xF0;
    public static final int DEVICE_ADDRTYPE_WIFI_MASK   = 0xF0;

    public static final int DEVICE_ADDRTYPE_BOLU_2_0    = 0x10;
    public static final int DEVICE_ADDRTYPE_BOLU_BLE    = 0x14;
}
