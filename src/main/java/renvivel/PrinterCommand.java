package renvivel;

import com.brabevia.kmlib.kmcommon.device.PrinterParam;

public class PrinterCommand {

    public final static int[] DEFAULT_PARAMS_1 = new int[]{0, 2};

    public final static int[] DEFAULT_PARAMS_2 = new int[]{0, 22, 12};

    public final static int[] DEFAULT_PARAMS_3 = new int[]{17, 1};

    /**
     * Fixed device description. Sessions built from it take their dpi and print width from its dpi
     * and printWidth fields.
     */
    public final static PrinterParam DEVICE_INFO = new PrinterParam(2, "IDXXX-XXXXXXXX", "1.0", "1.0.2015.108", "", 0, 203, 0, 384, 5, 2, 1, 2, 300, 0, 15, 17, DEFAULT_PARAMS_1, DEFAULT_PARAMS_2, DEFAULT_PARAMS_3);
}
