/*
 * Base for encoders that turn a Bitmap into a linked chain of PackageBuffer blocks holding
 * DataPackage commands. Subclasses supply start, print and end. mHead and mTail must be set before
 * any pushPackage, as BitmapPackageT20.start does, because pushPackage writes into mTail.
 * pushPackage appends to the tail block and links a fresh block when that block is full, keeping a
 * block count and a byte total. A consumer walks the result from getHead through getNext until
 * null.
 */
package com.brabevia.kmlib.kmprintAsync;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.brabevia.kmlib.kmcommon.device.PrinterParam;

import app.imaging.Logger2;

public abstract class BitmapPackage {
    public enum Direction {
        Normal, Right90, Rotate180, Left90;

        /**
         * Accepts either degrees or quarter-turn indices. The value is reduced into 0..359; then
         * 90 or 1, 180 or 2, and 270 or 3 pick a rotation, and anything else is Normal. Examples:
         * -90 stays -90 after %=, then 360 - 90 = 270 gives Left90; 450 gives 90, which is
         * Right90; 45 gives Normal.
         */
        public static Direction valueOf(int dir) {
            dir %= 360;
            if (dir < 0) {
                dir = 360 - (-dir % 360);
            }
            switch (dir) {
                case 90:
                case 1:
                    return Direction.Right90;
                case 180:
                case 2:
                    return Direction.Rotate180;
                case 270:
                case 3:
                    return Direction.Left90;
            }
            return Direction.Normal;
        }
    }

    /**
     * Block in a singly linked chain; mNext stays null on the last block.
     */
    protected class PackageListBuffer extends PackageBuffer {
        PackageListBuffer mNext = null;
    }

    protected enum LineAction {
        None, Line, Print
    }

    /**
     * mThreshold falls back to this value in BitmapPackageT20.start when IMAGE_THRESHOLD is
     * outside 1..254.
     */
    public static final int DEFAULT_THRESHOLD = 192;

    public static final Logger2 Log = Logger2.get("Bluetooth.BitmapPackage");
    protected int mPrinterDPI;
    protected int mPrinterWidth;
    protected int mByteWidth = 384 / 8;
    protected Direction mDirection = Direction.Normal;
    protected int mThreshold = DEFAULT_THRESHOLD;

    protected int mPackageBufferCount;
    protected int mPackageByteCount;
    protected PackageListBuffer mHead, mTail;
    protected int mPageParamOffset;

    public BitmapPackage(int printerDPI, int printerWidth) {
        mPrinterDPI = printerDPI;
        mPrinterWidth = printerWidth;
        // Row width in bytes at one bit per dot, rounded up: 384 dots give 48 and 385 give 49.
        mByteWidth = (mPrinterWidth + 7) / 8;

        mLineAction = LineAction.None;
    }

    public BitmapPackage(PrinterParam param) {
        mPrinterDPI = param.printerDPI;
        mPrinterWidth = param.printerWidth;
        mByteWidth = (mPrinterWidth + 7) / 8;

        mLineAction = LineAction.None;
    }

    abstract public void start(Bundle param);

    abstract public boolean end();

    abstract public boolean print(Bitmap bmp, int left, int top);

    /**
     * start always runs first and resets the chain. end runs only when print returns true, because
     * && short-circuits.
     */
    public boolean print(Bitmap bmp, Bundle param, int left, int top) {
        start(param);
        return print(bmp, left, top) && end();
    }

    public PackageBuffer getHead() {
        return mHead;
    }

    /**
     * Returns null for a block not created as a PackageListBuffer, which ends the walk.
     */
    public PackageBuffer getNext(PackageBuffer b) {
        if (b instanceof PackageListBuffer) {
            return ((PackageListBuffer) b).mNext;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Buffer Count : " + mPackageBufferCount + ", Total Bytes : " + mPackageByteCount;
    }

    protected void pushPackage(DataPackage pkg) {
        // When push reports the tail block full, a new block is linked in, becomes the tail, and
        // takes the package. Either way the byte total counts the package once.
        if (!mTail.push(pkg)) {
            mTail.mNext = new PackageListBuffer();
            mTail = mTail.mNext;
            mPackageBufferCount++;
            mTail.push(pkg);
        }
        mPackageByteCount += pkg.getPackageLen();
    }

    protected void pushPackage(byte data) {
        pushPackage(new DataPackage(data));
    }

    protected void pushPackage(byte data1, byte data2) {
        pushPackage(new DataPackage(data1, data2));
    }

    protected void pushPackage(byte cmd, short len, boolean preamble) {
        pushPackage(new DataPackage(cmd, len, preamble));
    }

    protected int mLeftMargin, mRightMargin, mTopMargin, mBottomMargin;

    protected byte[] mLineData;
    protected int mLineCount;
    protected int mLELineDots[];
    protected int mLELineDotsCount;
    protected int mLELineDotsIndex;
    /**
     * Statistics zeroed by BitmapPackageT20.start and logged by its end.
     */
    protected int mMaxSfDots, mMaxLEDots, mMinSfDots, mTotalDots, mMaxLines, mMaxPrints, mSumLines, mSumPrints;
    protected LineAction mLineAction;
}
