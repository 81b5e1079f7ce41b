/*
 * Renders a two-dimensional barcode (QR, Data Matrix, PDF417 or Micro QR) into a bitmap sized in
 * print pixels. buildBitmap turns the stored integer settings into a zxing format, charset and
 * error-correction level. create2DImage then runs the matching writer, and bitmapFromBitMatrix
 * paints the module matrix into pixels, stretching it to the target box when asked. Back in
 * buildBitmap, a logo may be drawn over the centre of a plain QR code. The result is centred on a
 * canvas at least as large as the requested size, and the base class rotation and mirroring run
 * last.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.brabevia.kmlib.kmcommon.common.KMToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.microqr.MicroQRCodeWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class DrawsBarcode2d extends DrawsBase {

	private final int version;
	private final int encoding;
	private final int errorCorrectionLevel;
	private final int margin;
	/**
	 * Nonzero lets bitmapFromBitMatrix stretch the code, without its blank border, to the full
	 * target size.
	 */
	private final int autoexpand;
	/**
	 * 0 gives an opaque white background, 1 a fully transparent one, and any other value is used
	 * directly as the ARGB background colour in bitmapFromBitMatrix.
	 */
	private final int bktransparent;
	private final Bitmap logoBmp;
	private final int barcodeType;

	/**
	 * Display labels for the encoding choice, parallel to vals; index 0 (auto) falls back to UTF-8
	 * in buildBitmap.
	 */
	private static final String[] names = new String[] { "自动", "UTF-8", "GBK",
			"ISO-8859-1" };
	private static final int[] vals = new int[] { 0, 1, 2, 3, };

	public static String[] encodenames() {
		return names;
	}

	public static int[] encodevals() {
		return vals;
	}

	public DrawsBarcode2d(float m_width, float m_height, int m_rotation,
			int m_mirror, float printDpi, String m_str, int barcodeType,
			int encoding, int version, int errorCorrectionLevel, int margin,
			int autoexpand, int bktransparent, Bitmap logoBmp) {
		super(m_width, m_height, m_rotation, m_mirror, printDpi);
		
		this.barcodeType = barcodeType;
		this.m_data = m_str;
		this.encoding = encoding;
		this.version = version;
		this.errorCorrectionLevel = errorCorrectionLevel;
		this.margin = margin;
		this.autoexpand = autoexpand;
		this.bktransparent = bktransparent;
		this.logoBmp = logoBmp;

	}

	@Override
	public Bitmap buildBitmap() {
		BarcodeFormat barcodeFmt; // 二维码类型
		switch (barcodeType) {
		case 1:
			barcodeFmt = BarcodeFormat.DATA_MATRIX;
			break;
		case 2:
			barcodeFmt = BarcodeFormat.PDF_417;
			break;
		case 3: // Micro QR: create2DImage picks its writer by barcodeType
			barcodeFmt = BarcodeFormat.QR_CODE;
			break;
		case 0:
		default:
			barcodeFmt = BarcodeFormat.QR_CODE;
			break;
		}

		// Encoding 0 and any unknown value both map to UTF-8, so the charset is never left unset.
		String charset;
		switch (encoding) {
		case 1:
			charset = "utf-8";
			break;
		case 2:
			charset = "gbk";
			break;
		case 3:
			charset = "iso-8859-1";
			break;
		case 0:
		default:
			charset = "utf-8";
			break;
		}

		// Values 0 to 2 pick L, M and Q; 3 and anything else give H. The logo sizing below
		// switches on the same integer.
		ErrorCorrectionLevel ecl;
		switch (errorCorrectionLevel) {
		case 0:
			ecl = ErrorCorrectionLevel.L;
			break;
		case 1:
			ecl = ErrorCorrectionLevel.M;
			break;
		case 2:
			ecl = ErrorCorrectionLevel.Q;
			break;
		default:
			ecl = ErrorCorrectionLevel.H;
			break;
		}
		// width and height are print pixels from DrawsBase, truncated to int for the writer. A
		// null result (empty data, unsupported format or encode error) leads to a blank bitmap
		// below.
		Bitmap BitMap = create2DImage(m_data, (int) width, (int) height,
				barcodeFmt, charset, margin, autoexpand, version, ecl);

		if (BitMap != null) {
			int w = BitMap.getWidth();
			int h = BitMap.getHeight();
			// Only plain QR (type 0) gets a logo. It is scaled into a square centred on the code
			// that grows with the correction level, and both axes are taken from w; e.g. w = 200
			// at M gives 84..116, a 32-pixel square.
			if (barcodeType == 0 && logoBmp != null) {
				// 添加Logo图片
				Rect srcRect = new Rect(0, 0, logoBmp.getWidth(),
						logoBmp.getHeight());
				Rect dstRect;
				switch (errorCorrectionLevel) {
				case 1: // M
					dstRect = new Rect((int) (w * 0.42), (int) (w * 0.42),
							(int) (w * 0.58), (int) (w * 0.58));
					break;
				case 2: // Q
					dstRect = new Rect((int) (w * 0.37), (int) (w * 0.37),
							(int) (w * 0.63), (int) (w * 0.63));
					break;
				case 3: // H
					dstRect = new Rect((int) (w * 0.35), (int) (w * 0.35),
							(int) (w * 0.65), (int) (w * 0.65));
					break;
				case 0: // L
				default:
					dstRect = new Rect((int) (w * 0.46), (int) (w * 0.46),
							(int) (w * 0.54), (int) (w * 0.54));
					break;
				}

				Canvas canvas = new Canvas(BitMap);
				canvas.drawBitmap(logoBmp, srcRect, dstRect, null);
			}

			// The canvas grows to fit a code larger than requested, so it is not clipped. A
			// 250×250 code on a 300×300 request is drawn at offset 25 on each side.
			if (width < w)
				width = w;
			if (height < h)
				height = h;

			originBmp = Bitmap.createBitmap((int) width, (int) height,
					Config.ARGB_8888);
			Canvas canvas = new Canvas(originBmp);
			canvas.drawBitmap(BitMap, (int) ((width - w) / 2),
					(int) ((height - h) / 2), null);
		} else {
			originBmp = Bitmap.createBitmap((int) width, (int) height,
					Config.ARGB_8888);
		}

		// Must run after originBmp is set, since doRotateAndMirror derives rotatedBmp from it.
		super.doRotateAndMirror();
		return originBmp;
	}

	private Bitmap create2DImage(String barcodeData, int width, int height,
			BarcodeFormat barcodeFmt, String charset, int margin,
			int autoexpand, int version, ErrorCorrectionLevel errorCorrection) {

		// Micro QR arrives here as QR_CODE, so it passes this check.
		if (barcodeFmt != BarcodeFormat.QR_CODE
				&& barcodeFmt != BarcodeFormat.DATA_MATRIX
				&& barcodeFmt != BarcodeFormat.PDF_417)
			return null;

		try {
			// Null or empty data returns null without a toast.
			if (barcodeData == null || "".equals(barcodeData) || barcodeData.length() < 1) {
				return null;
			}

			// 配置参数
			BitMatrix bitMatrix = null;
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// zxing's BarcodeFormat has no Micro QR, so type 3 is told apart by barcodeType.
			if (barcodeType == 3) { // MicroQR
				Hashtable<String, Object> microHints = new Hashtable<String, Object>();
				// The Micro QR version hint is fixed at 3, and the charset, margin and correction
				// settings are not passed to this writer.
				microHints.put(MicroQRCodeWriter.MICROQRCODE_VERSION, 3);
				bitMatrix = new MicroQRCodeWriter().encode(barcodeData,
						barcodeFmt, width, height, microHints);
			} else switch (barcodeFmt) {
			case QR_CODE: { // 二维码
				hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
				hints.put(EncodeHintType.CHARACTER_SET, charset);
				hints.put(EncodeHintType.MARGIN, margin);
				// A version of 0 or less leaves the choice of QR version to the writer.
				if (version > 0)
					hints.put(EncodeHintType.QR_VERSION, version);
				bitMatrix = new QRCodeWriter().encode(barcodeData, barcodeFmt,
						width, height, hints);
				break;
			}
			// Data Matrix and PDF417 receive the empty hints table, so charset, margin and
			// correction level do not reach them.
			case DATA_MATRIX: { // Data Matrix
				bitMatrix = new DataMatrixWriter().encode(barcodeData,
						barcodeFmt, width, height, hints);
				break;
			}
			case PDF_417: { // PDF417
				bitMatrix = new PDF417Writer().encode(barcodeData, barcodeFmt,
						width, height, hints);
				break;
			}
			}

			return bitmapFromBitMatrix(bitMatrix, width, height, margin);

		} catch (final Exception e) {
			KMToast.show("数据有误：" + e.getMessage());
		}

		return null;
	}

	/**
	 * Dark modules become opaque black and light ones the background colour. During the row-by-row
	 * scan, findst, istx and isty record the first dark module, which marks where printing starts
	 * in the first row that has any.
	 */
	private Bitmap bitmapFromBitMatrix(BitMatrix matrix, int w, int h, int margin) {
		int matrixWidth = matrix.getWidth();
		int matrixHeight = matrix.getHeight();
		int[] pixels = new int[matrixWidth * matrixHeight];
		int bkidx;
		boolean findst = false;
		int istx = 0, isty = 0;
		if(bktransparent == 0)
			bkidx = 0xffffffff;
		else if(bktransparent == 1)
			bkidx = 0x00000000;
		else
			bkidx = bktransparent;

		for (int y = 0; y < matrixHeight; y++) {
			for (int x = 0; x < matrixWidth; x++) {
				if (matrix.get(x, y)) {
					pixels[y * matrixWidth + x] = 0xff000000;
					if(!findst) {
						findst = true;
						istx = x;
						isty = y;
					}
				} else {
					pixels[y * matrixWidth + x] = bkidx;
				}
			}
		}

		Bitmap newBmp = Bitmap.createBitmap(matrixWidth, matrixHeight,
				Config.ARGB_8888);
		newBmp.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth,
				matrixHeight);

		// Runs when enabled and the matrix is smaller than the target or has a blank left border.
		// The source rectangle trims istx columns from both left and right and isty rows from top
		// and bottom, then stretches the rest into the target inset by margin; e.g. a 100-wide
		// matrix with istx 4 copies columns 4 to 96.
		if(autoexpand != 0 && (matrixWidth < w || matrixHeight < h || istx > 0)) {	// 自动展开
			Bitmap bmpFull = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpFull);
			canvas.drawBitmap(newBmp, new Rect(istx, isty,
					matrixWidth-istx, matrixHeight-isty),
					new Rect(margin, margin, w-margin, h-margin), null);
			// Only bmpFull is returned, so the unscaled bitmap is released here.
			newBmp.recycle();

			return bmpFull;
		}

		return newBmp;
	}
}
