/*
 * Lists barcode types a caller can request; EncodeHelper.setBarcodeFormat maps many of them to a
 * ZXing format.
 */
package com.brabevia.kmlib.kmcommon.helper;

public enum EBarcodeType {
    AZTEC,
    CODEBAR,
    CODE_39,
    ECODE39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    ISBN,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    BARCODE_1D_AUTO,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    NONE,
}
