/*
 * Stand-in for the Micro QR writer of the zxing fork the app was built with (stock zxing 3.5.3 has
 * no Micro QR and no served package encodes it). It refuses every request with WriterException, so
 * QrCodeBitmap's own fallback (a toast and an empty bitmap) runs for barcode type 3.
 */
package com.google.zxing.microqr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public class MicroQRCodeWriter {
    /** Hint key for the Micro QR version (the fork's EncodeHintType.MICROQRCODE_VERSION). */
    public static final String MICROQRCODE_VERSION = "MICROQRCODE_VERSION";

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<?, ?> hints)
            throws WriterException {
        throw new WriterException("Micro QR is not available");
    }
}
