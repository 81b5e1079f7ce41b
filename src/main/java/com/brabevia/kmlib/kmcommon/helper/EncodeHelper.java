/*
 * Builds barcode images from a text string with the ZXing MultiFormatWriter. The caller stores
 * content, then calls setBarcodeFormat, which picks the ZXing format and may rewrite the stored
 * content with padding, check digits or start and stop characters; content must be non-null by
 * then because that method reads its length. getDataMatrix encodes the stored content with hints
 * built from the chosen format and options, then drops empty rows above and below the ink. encode
 * and encodeAsBitmap turn that matrix into a Bitmap cropped to its dark pixels. The background
 * colour is a static field, so setBackgroundColor changes the bitmaps of every instance.
 */
package com.brabevia.kmlib.kmcommon.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Locale;

public class EncodeHelper{
    private static final String TAG = "EncodeHelper";
    /**
     * Set modules are painted this colour, and getBitmapByBitMatrix finds the dark area by
     * comparing each pixel with it.
     */
    private static final int mPaintColor = Color.BLACK;
    /**
     * Static and mutable, so a change through setBackgroundColor on any instance also affects the
     * static getBitmapByBitMatrix and every other instance.
     */
    private static int mBackgroundColor = Color.WHITE;
    /**
     * Created on the first getDataMatrix call and reused afterwards.
     */
    private MultiFormatWriter mWriter;

    /**
     * Sent as the ERROR_CORRECTION hint only when the format is QR_CODE.
     */
    private ErrorCorrectionLevel mQRcodeErrorLevel = ErrorCorrectionLevel.M;
    /**
     * Left null until set; sent with the PDF417 error level only when the format is PDF_417.
     */
    private Compaction mPDF417Compaction;
    private int mPDF417ErrorLevel;
    /**
     * Sent as the MARGIN hint for every format.
     */
    private int mMargin = 0;


    /**
     * setBarcodeFormat may rewrite this in place, so getContent afterwards can differ from what
     * was stored.
     */
    private String mContent;
    /**
     * Sent as the CHARACTER_SET hint; UTF-8 until setEncoding replaces it.
     */
    private String mEncoding ="UTF-8";

    /**
     * Character sets that checkCharset tests against when setBarcodeFormat chooses a 1D format
     * automatically.
     */
    public static final String NUM_CHARSET = "0123456789";
    public static final String CODE_39_CHARSET = NUM_CHARSET + "ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";
    public static final String CODE_93_CHARSET = NUM_CHARSET + "ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%abcd";
    public static final String CODEBAR_CHARSET = NUM_CHARSET + "-$:/.+ABCD";
    /**
     * QR_CODE until setBarcodeFormat runs, so encoding without calling it yields a QR code.
     */
    private BarcodeFormat mBarcodeFormat = BarcodeFormat.QR_CODE;
    private SymbolShapeHint mSymbolShapeHint = SymbolShapeHint.FORCE_NONE;
    /**
     * TYPE_MIN adds no MIN_SIZE hint for Data Matrix.
     */
    private EMinSizeType mMinSizeType = EMinSizeType.TYPE_MIN;


    /**
     * Content may be null here, but setBarcodeFormat reads its length, so a non-null value must be
     * set before that call.
     */
    public EncodeHelper(String content) {
        this.mContent = content;
    }


    public void setContent(String content) {
        // A null argument is ignored and the old content kept; any other value replaces it.
        // Changing content does not redo the rewriting or format choice of setBarcodeFormat, so
        // call it again after a change.
        if(content == null) return;
        if(mContent == null) {
            mContent = content;
        } else if(!mContent.equals(content)) {
            mContent = content;
        }
    }

    public String getContent() {
        return mContent;
    }

    public void setEncoding(String encoding) {
        // A null argument throws here because checkEncoding calls equals on it; the stored value
        // is the argument itself, not the result of this call.
        checkEncoding(encoding);
        if (!mEncoding.equals(encoding)) {
            // AUTO is resolved against the content present now: content holding € gives UTF-8 and
            // plain ASCII gives ISO-8859-1. Later content changes keep that result, so set the
            // content first.
            if (encoding.equals(EncodeConstans.ENCODING_AUTO))
                mEncoding = guessEncodingByText(mContent);
            else
                mEncoding = encoding;
            Log.i(TAG, "Func : setEncoding() ------ mEncoding = " + mEncoding);
        }
    }

    /**
     * Returns UTF-8 for any name other than GBK, ISO-8859-1 or UTF-8, so AUTO maps to UTF-8.
     */
    private String checkEncoding(String encoding) {
        if (!encoding.equals(EncodeConstans.ENCODING_GBK)
                && !encoding.equals(EncodeConstans.ENCODING_GBK)
                && !encoding.equals(EncodeConstans.ENCODING_ISO8859)
                && !encoding.equals(EncodeConstans.ENCODING_UTF8)
                ) {
            encoding = EncodeConstans.ENCODING_UTF8;
        }
        return encoding;
    }


    /**
     * Encoding names setEncoding understands; AUTO makes it guess from the content.
     */
    public interface EncodeConstans {
         String ENCODING_GBK = "GBK";
         String ENCODING_UTF8 = "UTF-8";
         String ENCODING_ISO8859 = "ISO-8859-1";
         String ENCODING_AUTO = "AUTO";
    }

    public void setBackgroundColor(boolean isPaintColorInvert) {
        // True gives white with zero alpha, a fully transparent background; false gives opaque
        // white.
        if(isPaintColorInvert) {
            mBackgroundColor = 0x00FFFFFF;
        } else {
            mBackgroundColor = Color.WHITE;
        }
    }


    public ErrorCorrectionLevel getmQRcodeErrorLevel() {
        return mQRcodeErrorLevel;
    }

    public void setmQRcodeErrorLevel(ErrorCorrectionLevel mQRcodeErrorLevel) {
        this.mQRcodeErrorLevel = mQRcodeErrorLevel;
    }

    public Compaction getmPDF417Compaction() {
        return mPDF417Compaction;
    }

    public void setmPDF417Compaction(Compaction mPDF417Compaction) {
        this.mPDF417Compaction = mPDF417Compaction;
    }

    public int getmPDF417ErrorLevel() {
        return mPDF417ErrorLevel;
    }

    /**
     * Stored as given and sent as the ERROR_CORRECTION hint only when the format is PDF_417.
     */
    public void setmPDF417ErrorLevel(int mPDF417ErrorLevel) {
        this.mPDF417ErrorLevel = mPDF417ErrorLevel;
    }

    public int getMargin() {
        return mMargin;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }


    /**
     * Sent as the DATA_MATRIX_SHAPE hint only for DATA_MATRIX.
     */
    public void setSymbolShapeHint(SymbolShapeHint symbolShapeHint) {
        mSymbolShapeHint = symbolShapeHint;
    }

    /**
     * TYPE_AUTO makes setEncodeParam add a square MIN_SIZE hint for DATA_MATRIX, derived from the
     * requested size.
     */
    public void setMinSizeType(EMinSizeType minSizeType) {
        mMinSizeType = minSizeType;
    }

    public BitMatrix getMinDataMatrix() {
        // Zero for both dimensions passes the negative check in getDataMatrix; with TYPE_AUTO the
        // Data Matrix MIN_SIZE hint becomes 0 by 0.
        return getDataMatrix(0,0);
    }

    public BitMatrix getDataMatrix(int width, int height) {
        // Stays null if the encoder throws; if a later step throws, the uncropped encoder result
        // is returned instead.
        BitMatrix result = null;
        // Negative sizes and a null format give null without encoding; zero is allowed.
        if(width < 0 || height< 0) return null;
        if(mBarcodeFormat == null) return null;
        HashMap<EncodeHintType, Object> hints = setEncodeParam(width,height);
        if(mWriter ==null) mWriter = new MultiFormatWriter();

        try {
            Log.i("123","mContent:"+mContent);
            result = mWriter.encode(mContent, mBarcodeFormat,width,height, hints);
            // The top-left and bottom-right set bits give the first and last rows holding ink. The
            // copy below keeps the full width but only those rows, so ink on rows 4 to 45 gives a
            // matrix 42 rows tall, row y taken from row 4 + y.
            int[] br = result.getBottomRightOnBit();
            int[] tl = result.getTopLeftOnBit();

            Log.i(TAG,String.format("result br[0]: %s ,br[1]: %s,tl[0]: %s,tl[1]: %s",
                    br[0],br[1],tl[0],tl[1]));
            // keep only the rows between the first and last set bit
            BitMatrix res = new BitMatrix(result.getWidth(),br[1]-tl[1]+1);
            res.clear();
            for (int y = 0; y < res.getHeight(); y++) {
                for (int x = 0; x < res.getWidth(); x++) {
                    if(result.get(x,tl[1] + y)) {
                        res.set(x, y);
                    }
                }
            }

            result = res;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }



    /**
     * width and height matter only for Data Matrix with TYPE_AUTO; every format gets the encoding
     * and margin, plus its own error-correction, compaction or shape entries.
     */
    private HashMap<EncodeHintType, Object> setEncodeParam(int width,int height) {
        HashMap<EncodeHintType,Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, mEncoding);
        hints.put(EncodeHintType.MARGIN, mMargin);
        if(mBarcodeFormat == BarcodeFormat.QR_CODE){
            hints.put(EncodeHintType.ERROR_CORRECTION, mQRcodeErrorLevel);
        } else if (mBarcodeFormat == BarcodeFormat.PDF_417) {

            hints.put(EncodeHintType.ERROR_CORRECTION, mPDF417ErrorLevel);
            hints.put(EncodeHintType.PDF417_COMPACTION, mPDF417Compaction);
        } else if (mBarcodeFormat == BarcodeFormat.DATA_MATRIX) {
            hints.put(EncodeHintType.DATA_MATRIX_SHAPE, mSymbolShapeHint);
            if(mMinSizeType == EMinSizeType.TYPE_AUTO) {
                // The smaller side, capped at 144, becomes a square minimum size; width 300 and
                // height 200 give 144, width 100 and height 120 give 100.
                int size = width < height ?width : height;

                int max = 144;
                if(size > max) {
                    size = max;
                }
                hints.put(EncodeHintType.MIN_SIZE, new Dimension(size, size));
            }
        }
        return hints;
    }

    public Bitmap encode(int width, int height){
        // No scaling happens here, so Data Matrix stays at its encoded size; null when
        // getDataMatrix fails or the matrix has no dark pixels.
        BitMatrix result = getDataMatrix(width, height);
        Bitmap bmp = null;
        if(result != null) {
            bmp = getBitmapByBitMatrix(result);
        }
        return bmp;
    }

    public Bitmap encodeAsBitmap(int width,int height) {
            BitMatrix result = getDataMatrix(width, height);
        if(result == null) return null;
        // Only Data Matrix is scaled, by the smaller whole-number ratio of requested to matrix
        // size, and only when both ratios are at least 2. Width 200, height 150 and a 20 by 18
        // matrix give ratios 10 and 8, so scale 8 and a 160 by 144 matrix.
        if(mBarcodeFormat == BarcodeFormat.DATA_MATRIX) {
            int x = width/result.getWidth();
            int y = height/result.getHeight();
            int scale = 1;
            if(x> 1 && y> 1) {
                scale = x < y? x: y;
                result = enLargeBitmatrix( result,scale, scale, mBarcodeFormat);
            }
        }
        Bitmap bmp = getBitmapByBitMatrix(result);
        return bmp;
    }

    /**
     * Paints every bit into an ARGB pixel array while recording the first dark pixel's row and
     * column and the largest dark column and row, then cuts the bitmap to that rectangle. Returns
     * null when no bit is set or when bitmap creation throws an exception.
     */
    public static Bitmap getBitmapByBitMatrix(BitMatrix bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int offset = 0;
        int[] pixels = new int[w*h];
        int left = 0, top = 0, right = 0, bottom = 0;
        boolean is_top_set = false;
        for (int y = 0; y < h; y++) {
            offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bm.get(x, y) ? mPaintColor : mBackgroundColor;
                if(pixels[offset + x]==mPaintColor) {
                    if(!is_top_set) {
                        top = y;
                        left = x;
                        is_top_set = true;
                    }
                    if(x>right) {
                        right = x;
                    }
                    if(y>bottom) {
                        bottom = y;
                    }
                }
            }
        }
        if(!is_top_set){
            return null;
        }

        try {
            Bitmap tmp_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            tmp_bmp.setPixels(pixels, 0, w,0,0,w,h);
            // Dark pixels first found at column 2 of row 0 and reaching column 97 and row 41 give
            // a 96 by 42 bitmap.
            Bitmap res_bm = Bitmap.createBitmap(tmp_bmp, left, top, right-left+1, bottom-top+1);
            return res_bm;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each set bit becomes an xScale by yScale block, so the result is the input size times the
     * scales. Negative scales become 1, and both at 1 returns the same matrix object.
     */
    public static BitMatrix enLargeBitmatrix(BitMatrix matrix, int xScale, int yScale, BarcodeFormat format) {
        if (xScale < 0) {
            xScale = 1;
        }
        if (yScale < 0) {
            yScale = 1;
        }
        if(xScale == 1 && yScale == 1) {
            return matrix;
        }
        // QR codes use the smaller scale on both axes to keep modules square; a 25 by 25 matrix
        // with scales 4 and 3 becomes 75 by 75.
        if(format == BarcodeFormat.QR_CODE) {
            if(xScale > yScale) {
                xScale  = yScale;
            } else {
                yScale = xScale;
            }
        }
        int width = matrix.getWidth()*xScale;
        int height = matrix.getHeight()*yScale;
        BitMatrix res = new BitMatrix(width, height);
        res.clear();
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if(matrix.get(x, y)) {
                    res.setRegion(x*xScale, y*yScale, xScale, yScale);
                }
            }
        }
        return res;

    }

    /**
     * Keeps the top-left bit of each xScale by yScale block and drops leftover columns or rows
     * from integer division; a 76 by 75 matrix shrunk by 3 becomes 25 by 25, reading (0,0), (3,0)
     * and so on. Negative scales become 1, and both at 1 returns the same matrix.
     */
    public static BitMatrix shrinkBitMatrix(BitMatrix matrix, int xScale, int yScale) {
        if (xScale < 0) {
            xScale = 1;
        }
        if (yScale < 0) {
            yScale = 1;
        }
        if(xScale == 1 && yScale == 1) {
            return matrix;
        }

        int width = matrix.getWidth()/xScale;
        int height = matrix.getHeight()/yScale;
        BitMatrix res = new BitMatrix(width, height);
        res.clear();
        for (int y = 0; y < res.getHeight(); y++) {
            for (int x = 0; x < res.getWidth(); x++) {
                if(matrix.get(x*xScale, y*yScale)) {
                    res.set(x, y);
                }
            }
        }
        return res;

    }

    // maps the numeric barcode type code to the barcode type
    public  String setBarcodeFormat(int barcodeFormat) {
        // Codes not listed, including 0, fall through to automatic 1D selection; 24 and 30 both
        // give CODE_39.
        EBarcodeType barcodeType = EBarcodeType.BARCODE_1D_AUTO;
        switch (barcodeFormat) {
            case 24:
            case 30:
                barcodeType = EBarcodeType.CODE_39;
                break;
            case 27:
                barcodeType = EBarcodeType.CODE_93;
                break;
            case 28:
                barcodeType = EBarcodeType.CODE_128;
                break;
            case 26:
                barcodeType = EBarcodeType.CODEBAR;
                break;
            case 25:
                barcodeType = EBarcodeType.ITF;
                break;
            case 20:
                barcodeType = EBarcodeType.UPC_A;
                break;
            case 21:
                barcodeType = EBarcodeType.UPC_E;
                break;
            case 22:
                barcodeType = EBarcodeType.EAN_13;
                break;
            case 23:
                barcodeType = EBarcodeType.EAN_8;
                break;
            case 29:
                barcodeType = EBarcodeType.ISBN;
                break;
            case 41:
                barcodeType = EBarcodeType.QR_CODE;
                break;
            case 42:
                barcodeType = EBarcodeType.DATA_MATRIX;
                break;
            case 43:
                barcodeType = EBarcodeType.PDF_417;
                break;
            default:
                break;
        }
        return setBarcodeFormat(barcodeType);
    }


    /**
     * Sets mBarcodeFormat and may rewrite mContent; the return value always equals mContent after
     * the call. Types with no case, such as AZTEC, leave both format and content as they were.
     */
    public String setBarcodeFormat(EBarcodeType barcodeFormat) {
        int len = 0;
        String text = null;
        char check = (char)0;
        len = mContent.length();
        switch (barcodeFormat) {
            case CODE_39:
            case ECODE39:
                // The content stays upper-cased even when it falls back to CODE_128. The pattern
                // leaves out space and asterisk, so "ab12" becomes CODE_39 "AB12" while "AB 12"
                // goes to CODE_128.
                mContent = mContent.toUpperCase(Locale.getDefault());
                if (mContent.matches("[0-9A-Z-.$/+%]+")) {
                    mBarcodeFormat = BarcodeFormat.CODE_39;
                } else {
                    mBarcodeFormat = BarcodeFormat.CODE_128;
                }
                text = mContent;
                break;

            case CODE_93:
                mBarcodeFormat = BarcodeFormat.CODE_39;
                text = mContent;
                break;
            case CODE_128:
                mBarcodeFormat = BarcodeFormat.CODE_128;
                text = mContent;
                break;
            case EAN_8:
            case EAN_13:
                // Digit-only content: 13 or more digits stay as EAN_13; 9 to 12 and 1 to 5 digits
                // are zero-padded to 12 and given a check digit, so 123456789 becomes
                // 0001234567895. Lengths 6 to 8 are padded the same way for EAN_13 requests, while
                // EAN_8 requests keep EAN_8, padding 6 digits to 7 and adding a check digit to 7
                // digits. Content with any other character leaves the format unchanged.
                if ( isPureDigit(mContent) ) {
                    if (len >= 13) {
                        mBarcodeFormat = BarcodeFormat.EAN_13;
                    } else if (len <=12 && len > 8) {
                        mBarcodeFormat = BarcodeFormat.EAN_13;
                        mContent = "000000000000".substring(0, 12 - len) + mContent;
                        mContent = modifyEAN_13CheckCode(mContent);
                    } else if (len <= 5) {

                        mBarcodeFormat = BarcodeFormat.EAN_13;
                        mContent = "000000000000".substring(0, 12 - len) + mContent;
                        mContent = modifyEAN_13CheckCode(mContent);
                    } else {
                        if (barcodeFormat == EBarcodeType.EAN_13) {

                            mBarcodeFormat = BarcodeFormat.EAN_13;
                            mContent = "000000000000".substring(0, 12 - len) + mContent;
                            mContent = modifyEAN_13CheckCode(mContent);
                        } else {
                            mBarcodeFormat = BarcodeFormat.EAN_8;
                            if (len == 7) {
                                mContent = modifyEAN_8CheckCode(mContent);
                            } else if (len == 6) {
                                mContent = "0"+mContent;
                                mContent = modifyEAN_8CheckCode(mContent);
                            }
                        }
                    }
                    text = mContent;
                    break;
                } else {
                    text = mContent;
                    break;
                }
            case UPC_E:
                mBarcodeFormat = BarcodeFormat.UPC_E;
                // Eight or more characters are cut to the first eight; six get a leading 0; one to
                // five are left-padded with zeros to seven, so 123 becomes 0000123.
                if (mContent.length() >= 8) {
                    mContent = mContent.substring(0, 8);
                    break;
                }
                int length = mContent.length();
                if(length == 7){
                    check = mContent.charAt(0);
                    // A value whose first character is not 0 or 1 gets its first character
                    // replaced by 0.
                    if (check == '0' || check == '1');
                    else {
                        mContent = "0" + mContent.substring(1);
                    }
                    break;
                }
                if(length == 6) {

                    mContent = "0" + mContent;
                    break;
                }
                if(length < 6) {
                    mContent = "000000".substring(0, 7 - mContent.length()) + mContent;
                }
                break;
            case UPC_A:
                mBarcodeFormat = BarcodeFormat.UPC_A;
                // Twelve or more characters are cut to twelve; shorter content is left-padded with
                // zeros to eleven, so 12345 becomes 00000012345.
                if (mContent.length() >= 12) {

                    mContent = mContent.substring(0, 12);
                    break;
                }
                if (mContent.length() < 12) {

                    mContent = "000000000000".substring(0, 11 - mContent.length()) + mContent;
                }
                break;
            case ITF:

                // An odd number of digits gets a leading 0 so the count is even, since ITF encodes
                // digits in pairs; 12345 becomes 012345. Content with other characters is left as
                // is and sent to CODE_128.
                if (mContent.matches("[0-9]+")) {

                    mBarcodeFormat = BarcodeFormat.ITF;
                    if ((mContent.length() & 0x01) == 0x01) {
                        mContent = "0" + mContent;
                    }
                    break;
                }

                mBarcodeFormat = BarcodeFormat.CODE_128;
                break;
            case ISBN:
                if (mContent.matches("[0-9]+")) {
                    // A 13-digit value not starting with 978 or 979 leaves the previous format in
                    // place, as do 11, 12 or more than 13 digits.
                    if (mContent.length() == 13) {
                        String str = mContent.substring(0, 3);
                        if (!str.equals("978") && !str.equals("979")) {
                            break;
                        }
                        mBarcodeFormat = BarcodeFormat.EAN_13;
                    } else {
                        // Up to ten digits are zero-padded to ten and prefixed with 978, so 7111
                        // becomes 9780000007111.
                        if (mContent.length() <= 10) {
                            mContent = "0000000000".substring(0, 10 - mContent.length()) + mContent;
                            mContent = "978" + mContent;

                            mBarcodeFormat = BarcodeFormat.EAN_13;
                        }
                    }
                    text = mContent;
                    break;
                } else {
                    text = mContent;
                    mBarcodeFormat = BarcodeFormat.CODE_128;

                }
                break;
            case CODEBAR:
                // Content outside this character set goes to CODE_128 unchanged.
                if (mContent.matches("[0-9-$:/.+ABCD]+")) {

                    mBarcodeFormat = BarcodeFormat.CODABAR;
                    // A start of A to D is added when missing, and a stop of T when no stop
                    // character ends the content, so 123 becomes A123T.
                    char start = mContent.charAt(0);
                    char end = mContent.charAt(mContent.length() - 1);
                    if (start != 'A' && start != 'B' && start != 'C' && start != 'D') {
                        mContent = "A" + mContent;
                    }
                    if (end != 'T' && end != 'N' && end != '*' && end != 'E'
                            && end != 'A' && end != 'B' && end != 'C' && end != 'D') {
                        mContent = mContent + "T";
                    }
                    break;
                } else {

                    mBarcodeFormat = BarcodeFormat.CODE_128;
                    break;
                }
            case QR_CODE:
                mBarcodeFormat = BarcodeFormat.QR_CODE;
                break;
            case PDF_417:
                mBarcodeFormat = BarcodeFormat.PDF_417;
                break;
            case DATA_MATRIX:
                mBarcodeFormat = BarcodeFormat.DATA_MATRIX;
                break;
            case BARCODE_1D_AUTO:
                // All-digit content picks by length: 8 gives EAN_8, 13 gives EAN_13, other lengths
                // up to 80 give ITF when even and CODE_39 when odd, longer gives CODE_128. So
                // 12345 becomes CODE_39, and empty content counts as all-digit with length 0,
                // giving ITF.
                if ( checkCharset(mContent, NUM_CHARSET)) {
                    if(mContent.length()==8) {

                        mBarcodeFormat = BarcodeFormat.EAN_8;
                    }else
                    if(mContent.length()==13) {

                        mBarcodeFormat = BarcodeFormat.EAN_13;
                    } else
                    if (mContent.length() <= 80) {
                        if (mContent.length() % 2 == 0) {

                            mBarcodeFormat= BarcodeFormat.ITF;
                        } else {

                            mBarcodeFormat = BarcodeFormat.CODE_39;
                        }
                    } else {

                        mBarcodeFormat = BarcodeFormat.CODE_128;
                    }
                } else

                if (checkCharset(mContent, CODEBAR_CHARSET)) {

                    // The middle span excludes the first and last characters, and content shorter
                    // than 2 characters throws here.
                    if ( checkCharset(mContent.substring(1, mContent.length() - 1), NUM_CHARSET)

                            && ( mContent.startsWith("A") || mContent.startsWith("B")
                            || mContent.startsWith("C") || mContent.startsWith("D") )

                            && ( mContent.endsWith("T") || mContent.endsWith("N")
                            || mContent.endsWith("*") || mContent.endsWith("E") )
                            ) {

                        // A123T qualifies here; A12 fails the stop test and, lying within the Code
                        // 39 set, becomes CODE_39 below.
                        mBarcodeFormat = BarcodeFormat.CODABAR;
                    } else if ( checkCharset(mContent, CODE_39_CHARSET)) {

                        mBarcodeFormat = BarcodeFormat.CODE_39;
                    } else {

                        mBarcodeFormat = BarcodeFormat.CODE_128;
                    }
                } else

                if (checkCharset(mContent, CODE_39_CHARSET)) {

                    mBarcodeFormat = BarcodeFormat.CODE_39;
                } else {

                    // Lower-case letters are in none of the sets checked above, so content such as
                    // "abc" ends up as CODE_128.
                    mBarcodeFormat = BarcodeFormat.CODE_128;
                }
                text = mContent;
                break;
            default:
                break;
        }

        if(text == null) {
            text = mContent;
        }

        return text;
    }

    public BarcodeFormat getmBarcodeFormat() {
        return mBarcodeFormat;
    }





    /**
     * Returns UTF-8 as soon as any character is above 0xFF, otherwise ISO-8859-1; "café" gives
     * ISO-8859-1 because é is 0xE9, "€5" gives UTF-8, and empty text gives ISO-8859-1.
     */
    public static String guessEncodingByText(CharSequence str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c > 0xFF) {
                return "UTF-8";
            }
        }
        return "ISO-8859-1";
    }

    /**
     * Null and empty give false; otherwise true only when every character is an ASCII digit 0 to
     * 9, the scan stopping at the first other character.
     */
    private static boolean isPureDigit(String str) {
        boolean bRet = false;
        if( str == null || str.equals("")) {
            return bRet;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if((c >= '0') && (c <= '9')) {
                count++;
            } else {
                break;
            }
        }
        if(count == str.length()){
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Thirteen or more characters come back unchanged; otherwise the first twelve digits are
     * summed with weight 1 at even positions and 3 at odd ones, and (10 - sum mod 10) mod 10 is
     * appended. For 000123456789 the sums are 20 and 25, 20 + 75 = 95, giving check digit 5. Input
     * must have at least twelve characters.
     */
    private static String modifyEAN_13CheckCode(String str) {
        if(str.length() >= 13){
            return str;
        }
        int sum1 = 0;
        int sum2 = 0;
        int modulo = 0;
        for (int i = 0; i < 12; i+=2) {
            char c = str.charAt(i);
            sum1 = sum1 + (c -'0');
        }
        for (int i = 1; i < 12; i+=2) {
            char c = str.charAt(i);
            sum2 = sum2 + (c -'0');
        }
        modulo = (sum2 *3 + sum1)% 10;
        modulo = (10 - modulo)%10;
        str = str.substring(0, 12) + modulo;
        return str;
    }

    /**
     * Only seven-character input is changed; digits at even positions weigh 3 and odd ones 1, and
     * (10 - sum mod 10) mod 10 is appended. For 1234567, 3 × 16 + 12 = 60, so the result is
     * 12345670.
     */
    private static String modifyEAN_8CheckCode(String str) {
        if(str.length() != 7){
            return str;
        }
        int sum1 = 0;
        int sum2 = 0;
        int modulo = 0;
        for (int i = 0; i < 7; i+=2) {
            char c = str.charAt(i);
            sum1 = sum1 + (c -'0');
        }
        for (int i = 1; i < 7; i+=2) {
            char c = str.charAt(i);
            sum2 = sum2 + (c -'0');
        }
        modulo = (sum2 + sum1 * 3)% 10;
        modulo = (10 - modulo)%10;
        str = str + modulo;
        return str;
    }

    /**
     * Null gives false and empty gives true; otherwise every character must appear somewhere in
     * charset.
     */
    public static boolean checkCharset(String str, String charset) {
        if(str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if(charset.indexOf(c) == -1){
                return false;
            }
        }

        return true;
    }

}
