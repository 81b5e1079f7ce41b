/*
 * Turns one bitmap and a set of printer settings into an ordered list of T10Package.T10DataPackage
 * objects for a single page. buildPageData first emits a fixed opening package and one package for
 * each setting that is not negative. It then rotates and center-crops the bitmap and sends its
 * height and byte width. getColorLineList thresholds the bitmap into 1-bit rows, buildStatsBlock
 * summarises them in one package, and the rows follow run-length encoded before a closing package.
 * Every field except mPages is final; the class also offers clone-based copying and pixel-level
 * equality.
 */
package com.brabevia.kmlib.kmcommon.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brabevia.kmlib.kmcommon.common.KMBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class TaskDataT10 implements Parcelable, Cloneable {
    static {
        new TaskDataT10();
    }

    public static final Parcelable.Creator<TaskDataT10> CREATOR = new Parcelable.Creator<TaskDataT10>() {
        @Override
        public TaskDataT10[] newArray(int size) {
            return new TaskDataT10[size];
        }

        @Override
        public TaskDataT10 createFromParcel(Parcel source) {
            return null;
        }
    };
    private final Bitmap m_bmp;
    /**
     * In buildPageData, a negative value for any of the settings below means the matching package
     * is left out entirely; mThreshold instead falls back to 192 when negative.
     */
    private final int mPrintDensity;
    private final int mSpeed;
    private final int mPrintQuality;
    private final int mGapType;
    private final int mGapLen;
    private final int mMotorMode;
    private final int mAutoPowerOff;
    private final int mLanguage;
    private final int mPrintDirection;
    /**
     * Not read by buildPageData; it only takes part in equals and toString.
     */
    protected int mPages;
    private final int mThreshold;
    /**
     * Leaves the bitmap null and every setting at -100, so buildPageData on such an instance
     * returns null at its first check.
     */
    private TaskDataT10() {
        this.m_bmp = null;
        this.mPrintDensity = -100;
        this.mSpeed = -100;
        this.mPrintQuality = -100;
        this.mGapType = -100;
        this.mGapLen = -100;
        this.mMotorMode = -100;
        this.mAutoPowerOff = -100;
        this.mLanguage = -100;
        this.mPrintDirection = -100;
        this.mPages = -100;
        this.mThreshold = -100;
    }
    /**
     * Stores every argument unchanged with no range checks; validation, if any, is left to
     * buildPageData's negative-value tests and to the receiving device.
     */
    protected TaskDataT10(Bitmap bmp, int density, int speed, int quality, int gaptype, int gaplen,
                          int motormode, int autopoweroff, int language,
                          int printdirect, int pages, int threshold) {
        this.m_bmp = bmp;
        this.mPrintDensity = density;
        this.mSpeed = speed;
        this.mPrintQuality = quality;
        this.mGapType = gaptype;
        this.mGapLen = gaplen;
        this.mMotorMode = motormode;
        this.mAutoPowerOff = autopoweroff;
        this.mLanguage = language;
        this.mPrintDirection = printdirect;
        this.mPages = pages;
        this.mThreshold = threshold;
    }

    /**
     * Builds one byte array per bitmap row, most significant bit first, where a set bit marks a
     * pixel whose gray value is at or below threshold; returns null only for a null bitmap.
     */
    private static List getColorLineList(Bitmap bmp,
                                         int threshold) {
        if (bmp == null) return null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        // Rounds the row width up to whole bytes, e.g. a 10-pixel row needs (10 + 7) / 8 = 2
        // bytes.
        int linesize = (w + 7) / 8;
        int tmpbufsize = linesize;
        List retlst = new ArrayList(h);
        for (int y = 0; y < h; ++y) {
            byte[] tmpbuf = new byte[tmpbufsize];
            for (int i = 0; i < tmpbufsize; i++) tmpbuf[i] = 0;
            byte[] tmpbuf2 = tmpbuf;
            for (int x = 0; x < w; ++x) {
                int pixel = pixels[y * w + x];
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                if (KMBitmap.toGray(red, green, blue) <= threshold) {
                    // Pixel x lands in byte x / 8 at bit 128 >> (x % 8), e.g. x = 9 sets 0x40 in
                    // byte 1.
                    tmpbuf[x / 8] |= 128 >> (x % 8);
                }
            }
            // trim trailing empty bytes of the line
            for (int i = tmpbuf.length - 1; i >= 0; i--) {
                if (tmpbuf[i] != 0) {
                    tmpbuf2 = new byte[i + 1];
                    for (int j = 0; j < tmpbuf2.length; j++) {
                        tmpbuf2[j] = tmpbuf[j];
                    }
                    break;
                }
            }
            // A row with content is shortened to end at its last nonzero byte, e.g. [0x80, 0, 0]
            // becomes [0x80], while an all-blank row keeps its full zeroed length because the loop
            // never finds a nonzero byte.
            retlst.add(tmpbuf2);
        }
        return retlst;
    }

    /**
     * Scans the rows once, keeping in datas[0] the largest calcMagicN of any row and in datas[1]
     * the largest average over a sliding window of spcMinN consecutive rows; spcMinN must be
     * positive. Trace with spcMinN 2 and per-row values 3, 5, 1: the windows average 8 / 2 = 4 and
     * 6 / 2 = 3, so datas becomes [5, 4], sent with code 37.
     */
    private static T10Package.T10DataPackage buildStatsBlock(List datalst, int spcMinN) {
        int[] datas = BluetoothUtil.clearIntBuf(new int[2]);
        int tmpSpcN = 0;
        int tmpBufN = 0;
        int tmpstartpos = 0;
        for (Object element : datalst) {
            byte[] t = (byte[]) element;
            int magicN = BluetoothUtil.calcMagicN(t);
            if (magicN > datas[0]) datas[0] = magicN;
            tmpBufN += magicN;
            if (++tmpSpcN >= spcMinN) {
                int avg = tmpBufN / spcMinN;
                if (avg > datas[1]) datas[1] = avg;
                // Drops the oldest row from the running sum so tmpBufN always covers the last
                // spcMinN - 1 rows before the next one is added.
                tmpBufN -= BluetoothUtil.calcMagicN((byte[]) datalst.get(tmpstartpos));
                ++tmpstartpos;
            }
        }
        // With fewer rows than the window size no window ever filled, so the average is taken over
        // all rows instead, e.g. two rows summing to 7 with spcMinN 4 give 7 / 2 = 3.
        if (tmpSpcN < spcMinN) {
            int avg = tmpBufN / tmpSpcN;
            if (avg > datas[1]) datas[1] = avg;
        }
        return T10Package.T10DataPackage.generateDataPackage(datas, (byte) 37, null);
    }

    /**
     * Produces the complete package list for one page in the order the device receives it, or null
     * when there is no bitmap; spcMinN only sets buildStatsBlock's window size.
     */
    protected final List buildPageData(int maxBmpWidth, int spcMinN) {
        if (this.m_bmp == null) return null;
        byte[] tmpbuf;
        List printerdata = new ArrayList();
        int len = 0;
        // The opening package carries no values and is always first.
        T10Package.T10DataPackage tpdt = T10Package.T10DataPackage.generateDataPackage(null, (byte) 0x20, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            // len only accumulates package lengths for the log line at the end; it does not affect
            // the returned list.
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        // Each setting follows the same pattern: a negative value yields a null package, which the
        // following null check skips.
        tpdt = this.mPrintDensity < 0 ? null : T10Package.T10DataPackage.generateDataPackage(new int[]{this.mPrintDensity}, (byte) 0x43, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        tpdt = this.mSpeed < 0 ? null : T10Package.T10DataPackage.generateDataPackage(new int[]{this.mSpeed}, (byte) 0x44, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        tpdt = this.mPrintQuality < 0 ? null : T10Package.T10DataPackage.generateDataPackage(new int[]{this.mPrintQuality}, (byte) 0x46, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        tpdt = this.mGapType < 0 ? null : T10Package.T10DataPackage.generateDataPackage(new int[]{this.mGapType}, (byte) 0x42, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        tpdt = this.mGapLen < 0 ? null : T10Package.T10DataPackage.generateDataPackage(new int[]{this.mGapLen}, (byte) 0x45, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        tpdt = this.mMotorMode < 0 ? null : T10Package.T10DataPackage.generateDataPackage(new int[]{this.mMotorMode}, (byte) 0x47, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        tpdt = this.mAutoPowerOff < 0 ? null : T10Package.T10DataPackage.generateDataPackage(new int[]{this.mAutoPowerOff}, (byte) 0x48, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        tpdt = this.mLanguage < 0 ? null : T10Package.T10DataPackage.generateDataPackage(new int[]{this.mLanguage}, (byte) 0x49, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        Bitmap bmp;
        // Codes 1 and 90 both rotate by 90, 2 and 180 by 180, 3 and 270 by -90; 0 and any other
        // value still pass through bmpRotate with angle 0.
        switch (this.mPrintDirection) {
            case 1:
                bmp = KMBitmap.bmpRotate(this.m_bmp, 90);
                break;
            case 90:
                bmp = KMBitmap.bmpRotate(this.m_bmp, 90);
                break;
            case 2:
                bmp = KMBitmap.bmpRotate(this.m_bmp, 180);
                break;
            case 180:
                bmp = KMBitmap.bmpRotate(this.m_bmp, 180);
                break;
            case 3:
                bmp = KMBitmap.bmpRotate(this.m_bmp, -90);
                break;
            case 270:
                bmp = KMBitmap.bmpRotate(this.m_bmp, -90);
                break;
            case 0:
            default:
                bmp = KMBitmap.bmpRotate(this.m_bmp, 0);
                break;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        // Wider images are cropped symmetrically to maxBmpWidth, e.g. width 400 with maxBmpWidth
        // 384 keeps columns 8 to 391; the height is never reduced.
        if (w > maxBmpWidth) {
            bmp = Bitmap.createBitmap(bmp, (w - maxBmpWidth) / 2, 0, maxBmpWidth, h);
            w = bmp.getWidth();
            h = bmp.getHeight();
        }
        tpdt = T10Package.T10DataPackage.generateDataPackage(new int[]{h}, (byte) 0x26, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        // From here w is a byte count, e.g. 384 pixels become 48 bytes, matching the row length
        // getColorLineList allocates.
        w = (w + 7) / 8;
        tpdt = T10Package.T10DataPackage.generateDataPackage(new int[]{w}, (byte) 0x27, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        // A negative mThreshold, including the -100 set by the private constructor, falls back to
        // 192.
        int threshold = mThreshold < 0 ? 192 : mThreshold;
        List colorlst = getColorLineList(bmp, threshold);
        if (colorlst == null) return null;
        // The statistics package is placed after the size packages and before any row package.
        tpdt = buildStatsBlock(colorlst, spcMinN);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        int rpetcnt = 0;
        // rpetcnt counts how many extra copies of the current row directly preceded it, so three
        // identical rows produce one package with count 2 for the third row.
        for (int i = 0; i < colorlst.size(); i++) {
            byte[] t1 = (byte[]) colorlst.get(i);
            // The last row has no successor and is therefore always emitted, closing any pending
            // run.
            byte[] t2 = i < colorlst.size() - 1 ? (byte[]) colorlst.get(i + 1) : null;
            if (t2 != null && BluetoothUtil.same(t1, t2)) {
                ++rpetcnt;
                continue;
            }
            // A row judged blank by isspaceline is sent as a count-only package with code 0x22 and
            // no row bytes.
            if (BluetoothUtil.isspaceline(t1)) {
                tpdt = T10Package.T10DataPackage.generateDataPackage(new int[]{rpetcnt}, (byte) 0x22, null);
                if (tpdt != null) {
                    printerdata.add(tpdt);
                    if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
                }
                rpetcnt = 0;
                continue;
            }
            // Other rows send only the bytes from notspcPos to their end together with [rpetcnt,
            // notspcPos]; for a 4-byte row with notspcPos 2, two payload bytes follow. Trailing
            // zero bytes were already trimmed in getColorLineList.
            int notspcPos = BluetoothUtil.notspaceposition(t1);
            tmpbuf = new byte[t1.length - notspcPos];
            tmpbuf = BluetoothUtil.copy(t1, notspcPos, BluetoothUtil.clear(tmpbuf), tmpbuf.length);
            tpdt = T10Package.T10DataPackage.generateDataPackage(new int[]{rpetcnt, notspcPos}, (byte) 0x21, tmpbuf);
            if (tpdt != null) {
                printerdata.add(tpdt);
                if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
            }
            rpetcnt = 0;
        }
        // The closing package carries no values and is always last in a non-null result.
        tpdt = T10Package.T10DataPackage.generateDataPackage(null, (byte) 0x28, null);
        if (tpdt != null) {
            printerdata.add(tpdt);
            if (printerdata.size() > 0) len += ((T10Package.T10DataPackage) printerdata.get(printerdata.size() - 1)).length();
        }
        Log.i("BluetoothSynchronous", "One Page Data Bytes: " + len);
        return printerdata;
    }


    /**
     * Object.clone gives a shallow copy, so the copy shares the same Bitmap; null is returned only
     * if cloning throws.
     */
    private TaskDataT10 copy() {
        try {
            return (TaskDataT10) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String toString() {
        return "TaskData [matBitmap=" + this.m_bmp + ", mPrintDensity=" + this.mPrintDensity
                + ", mPrintSpeed=" + this.mSpeed + ", mPrintQuality=" + this.mPrintQuality
                + ", mGapType=" + this.mGapType + ", mGapLen=" + this.mGapLen
                + ", mMotorMode=" + this.mMotorMode
                + ", mAutoPowerOff=" + this.mAutoPowerOff + ", mLanguage=" + this.mLanguage
                + ", mPrintDirection=" + this.mPrintDirection + ", mPages=" + this.mPages
                + ", mThreshold=" + this.mThreshold + "]";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        try {
            // A non-TaskDataT10 argument makes this cast throw, and the catch below turns that
            // into false; the same catch returns false when this bitmap is set but the other's is
            // null.
            TaskDataT10 other = (TaskDataT10) obj;
            if (this.m_bmp == null) {
                if (other.m_bmp != null) {
                    return false;
                }
            } else {
                // Bitmaps are compared by their full pixel arrays rather than by reference, so two
                // distinct bitmaps with identical pixel sequences count as equal.
                int[] pixels1 = new int[this.m_bmp.getWidth() * this.m_bmp.getHeight()];
                this.m_bmp.getPixels(pixels1, 0, this.m_bmp.getWidth(), 0, 0, this.m_bmp.getWidth(), this.m_bmp.getHeight());
                int[] pixels2 = new int[other.m_bmp.getWidth() * other.m_bmp.getHeight()];
                other.m_bmp.getPixels(pixels2, 0, other.m_bmp.getWidth(), 0, 0, other.m_bmp.getWidth(), other.m_bmp.getHeight());
                if (!Arrays.equals(pixels1, pixels2)) {
                    return false;
                }
            }
            if (this.mGapLen != other.mGapLen) {
                return false;
            }
            if (this.mGapType != other.mGapType) {
                return false;
            }
            if (this.mPages != other.mPages) {
                return false;
            }
            if (this.mPrintDensity != other.mPrintDensity) {
                return false;
            }
            if (this.mPrintQuality != other.mPrintQuality) {
                return false;
            }
            if (this.mMotorMode != other.mMotorMode) {
                return false;
            }
            if (this.mAutoPowerOff != other.mAutoPowerOff) {
                return false;
            }
            if (this.mLanguage != other.mLanguage) {
                return false;
            }
            if (this.mPrintDirection != other.mPrintDirection) {
                return false;
            }
            if (this.mSpeed != other.mSpeed) {
                return false;
            }
            // All eleven settings must match exactly, mPages included, and the threshold is
            // compared as stored, so -100 and 192 differ even though buildPageData treats them
            // alike.
            return this.mThreshold == other.mThreshold;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
