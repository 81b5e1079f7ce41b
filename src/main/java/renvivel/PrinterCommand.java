/*
 * Fixed device description: a PrinterParam built from constants together with the supported
 * gap-type, motor-mode and language arrays.
 */
package renvivel;

import com.brabevia.kmlib.kmcommon.device.PrinterParam;

public class PrinterCommand {

    public final static int[] SUPPORTED_GAP_TYPES = new int[]{0, 2};

    public final static int[] SUPPORTED_MOTOR_MODES = new int[]{0, 22, 12};

    public final static int[] SUPPORTED_LANGUAGES = new int[]{17, 1};

    public final static PrinterParam DEVICE_INFO = new PrinterParam(2, "IDXXX-XXXXXXXX", "1.0", "1.0.2015.108", "", 0, 203, 0, 384, 5, 2, 1, 2, 300, 0, 15, 17, SUPPORTED_GAP_TYPES, SUPPORTED_MOTOR_MODES, SUPPORTED_LANGUAGES);
}
