package com.brabevia.kmlib.kmprintsdk.cpcl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits print data into packets for the port.
 */
public class Tools {

    /**
     * data cut into pieces of at most packSize bytes, in order.
     */
    public static List<byte[]> addBytesToList(byte[] data, int packSize) {
        List<byte[]> list = new ArrayList<>();
        // The last piece holds the remainder: 10 bytes at packSize 4 give pieces of 4, 4 and 2.
        // Empty data gives an empty list. packSize must be above 0, or the loop never advances.
        for (int i = 0; i < data.length; i += packSize) {
            list.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + packSize)));
        }
        return list;
    }
}
