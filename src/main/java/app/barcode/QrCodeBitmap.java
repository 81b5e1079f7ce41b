/*
 * Turns text into a 2D code bitmap: QR, Data Matrix, PDF417 or Micro QR. generate maps the integer
 * format, charset and error-correction settings to zxing values, and encodeMatrix picks a writer
 * and builds the BitMatrix. toBitmap turns the matrix into pixels, optionally cropping the border
 * and rescaling to the target size. generate then lays a logo over QR codes, centres the result on
 * a canvas at least the requested size, and runs applyTransforms. A failure leaves a blank canvas
 * of the requested size.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.imaging.ToastUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.microqr.MicroQRCodeWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 生成二维码的图片
 */

public class QrCodeBitmap extends ImageBase {
    /**
     * Format codes are 0 QR, 1 Data Matrix, 2 PDF417 and 3 Micro QR. charset 2 and 3 select GBK
     * and ISO-8859-1, and anything else selects UTF-8. errorCorrection 0 to 2 select L, M and Q,
     * and anything else selects H. margin is passed as the QR margin hint and reused as a pixel
     * inset when cropping, and a nonzero cropEnabled turns cropping on.
     */
    private final int format, charset, qrVersion, errorCorrection, margin, cropEnabled;
    /**
     * 0 gives a white background, 1 a transparent one, and any other value is used directly as the
     * ARGB background colour; set modules are always black.
     */
    private final int invertColor;
    private final Bitmap logo;
    private static final String[] encodingNames = {"自动", "UTF-8", "GBK", "ISO-8859-1"};
    /**
     * Parallel to encodingNames; code 0 has no case in generate and falls to the UTF-8 default.
     */
    private static final int[] encodingCodes = {0, 1, 2, 3};

    public QrCodeBitmap(float w, float h, int rotation, int mirror, float dpi, String text
            , int format, int charset, int qrVersion, int errorCorrection, int margin, int crop, int blackWhiteInverted, Bitmap logo) {
        super(w, h, rotation, mirror, dpi);
        this.format = format;
        this.text = text;
        this.charset = charset;
        this.qrVersion = qrVersion;
        this.errorCorrection = errorCorrection;
        this.margin = margin;
        this.cropEnabled = crop;
        this.invertColor = blackWhiteInverted;
        this.logo = logo;
    }

    // 将矩阵转换成图片
    private Bitmap toBitmap(BitMatrix matrix, int width, int height, int margin) {
        int srcWidth = matrix.getWidth(), srcHeight = matrix.getHeight();
        int[] pixels = new int[srcWidth * srcHeight];
        int WHITE = 0xffffffff, BLACK = 0xff000000;  // ARGB
        // 其它取值直接作为背景色
        int targetBG = invertColor;
        switch (invertColor) {
            case 1:
                targetBG = 0x00000000; // 透明
                break;
            case 0:
                targetBG = WHITE;
                break;
        }
        // 从边缘来裁剪图片的有效数据
        int left = 0, top = 0;
        boolean meetNotWhite = false;
        for (int h = 0; h < srcHeight; h++) {
            for (int w = 0; w < srcWidth; w++) {
                if (matrix.get(w, h)) {
                    if (!meetNotWhite) {
                        top = h;
                        left = w;
                        meetNotWhite = true;
                    }
                    pixels[h * srcWidth + w] = BLACK;
                } else {
                    pixels[h * srcWidth + w] = targetBG;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        // Cropping runs only when it is enabled and the matrix is either smaller than the target
        // or has a blank left border. The source rectangle trims left columns and top rows from
        // both sides: with a 200-pixel matrix, left 16, and a 300-pixel target with margin 4,
        // source x 16 to 184 is scaled into x 4 to 296.
        if (this.cropEnabled != 0 && (srcWidth < width || srcHeight < height || left > 0)) {
            // 重新缩放
            Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            canvas.drawBitmap(bitmap, new Rect(left, top, srcWidth - left, srcHeight - top)
                    , new Rect(margin, margin, width - margin, height - margin), null);
            bitmap.recycle();
            return dst;
        }
        return bitmap;
    }

    //根据数据生成二维码图片
    private Bitmap encodeMatrix(String contents, int width, int height
            , BarcodeFormat format, String charset, int margin, int crop, int qrVersion, ErrorCorrectionLevel errorCorrectionLevel) {
        // Micro QR also passes this check, because generate leaves its format as QR_CODE.
        if (format != BarcodeFormat.QR_CODE && format != BarcodeFormat.DATA_MATRIX && format != BarcodeFormat.PDF_417) {
            return null;
        }
        try {
            if (contents == null || "".equals(contents) || contents.length() < 1) {
                return null;
            }
            BitMatrix matrix = null;
            // 配置参数
            Hashtable hints = new Hashtable();
            // zxing's BarcodeFormat has no Micro QR, so code 3 is told apart by this.format.
            if (this.format == 3) {
                MicroQRCodeWriter microQr = new MicroQRCodeWriter();
                // Only the QR branch adds error-correction, charset, margin and version hints.
                // Micro QR gets just this fixed version, and the Data Matrix and PDF417 writers
                // get an empty table.
                hints.put(MicroQRCodeWriter.MICROQRCODE_VERSION, 3);
                matrix = microQr.encode(contents, format, width, height, hints);
            } else switch (format) {
                case DATA_MATRIX:
                    DataMatrixWriter dataMatrixWriter = new DataMatrixWriter();
                    matrix = dataMatrixWriter.encode(contents, format, width, height, hints);
                    break;
                case PDF_417:
                    PDF417Writer pdf417Writer = new PDF417Writer();
                    matrix = pdf417Writer.encode(contents, format, width, height, hints);
                    break;
                default://二维码
                    QRCodeWriter writer = new QRCodeWriter();
                    // 二维码的纠错级别：L、M、Q、H
                    hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
                    hints.put(EncodeHintType.CHARACTER_SET, charset); // 设置字符编码方式
                    hints.put(EncodeHintType.MARGIN, margin); // 设置空白边距的宽度
                    // A qrVersion of 0 or less leaves the choice of version to zxing.
                    if (qrVersion > 0) {
                        hints.put(EncodeHintType.QR_VERSION, qrVersion); // 自定义二维码版本
                    }
                    matrix = writer.encode(contents, format, width, height, hints);
            }
            return toBitmap(matrix, width, height, margin);
        } catch (Exception e) {
            // Any writer error, such as content that does not fit the chosen version, is shown to
            // the user and becomes null, which generate treats as a blank image.
            ToastUtil.show("数据有误：" + e.getMessage());
            return null;
        }
    }

    public Bitmap generate() {
        BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
        switch (format) {
            case 0:
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
            case 1:
                barcodeFormat = BarcodeFormat.DATA_MATRIX;
                break;
            case 2:
                barcodeFormat = BarcodeFormat.PDF_417;
                break;
            case 3: // Micro QR: encodeMatrix picks its writer by this.format
                break;
        }
        String encodeName = "utf-8";  // 默认使用UTF-8编码
        switch (charset) {
            case 1:
            default:
                encodeName = "utf-8";
                break;
            case 2:
                encodeName = "gbk";
                break;
            case 3:
                encodeName = "iso-8859-1";
                break;
        }
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.H;
        switch (errorCorrection) {
            case 0:
                errorCorrectionLevel = ErrorCorrectionLevel.L;
                break;
            case 1:
                errorCorrectionLevel = ErrorCorrectionLevel.M;
                break;
            case 2:
                errorCorrectionLevel = ErrorCorrectionLevel.Q;
                break;
            case 3:
            default:
                errorCorrectionLevel = ErrorCorrectionLevel.H;
                break;
        }
        Bitmap bitmap = encodeMatrix(this.text, (int) this.width, (int) this.height, barcodeFormat, encodeName, margin, cropEnabled, qrVersion, errorCorrectionLevel);
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
            // The logo covers a centred square whose side grows with error correction: 8% of the
            // width for L or other values, 16% for M, 26% for Q and 30% for H. Both axes use the
            // width, so with width 300 and H the box spans 105 to 195 in x and in y.
            if (this.format == 0 && logo != null) {
                Rect rectSrc = new Rect(0, 0, logo.getWidth(), logo.getHeight()), rectDst;
                switch (errorCorrection) {
                    case 1:
                        rectDst = new Rect((int) (bitmapWidth * 0.42), (int) (bitmapWidth * 0.42), (int) (bitmapWidth * 0.58), (int) (bitmapWidth * 0.58));
                        break;
                    case 2:
                        rectDst = new Rect((int) (bitmapWidth * 0.37), (int) (bitmapWidth * 0.37), (int) (bitmapWidth * 0.63), (int) (bitmapWidth * 0.63));
                        break;
                    case 3:
                        rectDst = new Rect((int) (bitmapWidth * 0.35), (int) (bitmapWidth * 0.35), (int) (bitmapWidth * 0.65), (int) (bitmapWidth * 0.65));
                        break;
                    default:
                        rectDst = new Rect((int) (bitmapWidth * 0.46), (int) (bitmapWidth * 0.46), (int) (bitmapWidth * 0.54), (int) (bitmapWidth * 0.54));
                }
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(logo, rectSrc, rectDst, null);
            }
            // The canvas only grows to fit the code, never shrinks, and the code is centred on it:
            // a 300-pixel code on a 320-pixel canvas is drawn at x 10.
            if (this.width < bitmapWidth) {
                this.width = bitmapWidth;
            }
            if (this.height < bitmapHeight) {
                this.height = bitmapHeight;
            }
            this.bitmap = Bitmap.createBitmap((int) this.width, (int) this.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.bitmap);
            canvas.drawBitmap(bitmap, (int) ((this.width - bitmapWidth) / 2.0f)
                    , (int) ((this.height - bitmapHeight) / 2.0f), null);
        } else {// 否则生成空的位图
            // Null from encodeMatrix leaves a fully transparent canvas of the requested size.
            this.bitmap = Bitmap.createBitmap((int) this.width, (int) this.height, Bitmap.Config.ARGB_8888);
        }
        // Transforms run on the final padded bitmap, so the rotation and flip apply to the whole
        // canvas.
        super.applyTransforms();
        return this.bitmap;
    }
}
