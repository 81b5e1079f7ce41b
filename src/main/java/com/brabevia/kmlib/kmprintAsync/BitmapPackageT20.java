/*
 * Encodes one bitmap per start, print, end cycle into the inherited package chain. start resets
 * the chain, converts margins to dots, and pushes the optional setting commands. print rotates the
 * bitmap and converts each row through TaskDataT20, folding blank rows into counts. It then pushes
 * a header built from those counts and the data size, followed by the row data in runs that close
 * before passing 512 bytes, and finally a two-byte closing package. Calls must follow this order,
 * because print and the setters push into the chain that start creates.
 */
package com.brabevia.kmlib.kmprintAsync;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.brabevia.kmlib.kmcommon.bluetooth.TaskDataT20;
import com.brabevia.kmlib.kmcommon.common.KMBitmap;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BitmapPackageT20 extends BitmapPackage {

    public BitmapPackageT20(PrinterParam param) {
        super(param);
    }

    public BitmapPackageT20(int printerDPI, int printerWidth) {
        super(printerDPI, printerWidth);
    }

    @Override
    public boolean print(Bitmap bmp, Bundle param, int left, int top) {
        start(param);
        return print(bmp, left, top) && end();
    }

    @Override
    public boolean print(Bitmap bitmap, int left, int top) {
        if (bitmap == null) {
            return false;
        }

        // Rotated copy used for the width checks below and for encoding the rows.
        Bitmap bm = KMBitmap.adjustBitmap(bitmap, mDirection.ordinal(), Bitmap.Config.ARGB_8888);
        if (bm == null) {
            return false;
        }

        int width = (mPrinterWidth + 7) / 8;
        int bmbyte = (bm.getWidth() + mLeftMargin + mRightMargin + 7) / 8;
        if (bmbyte > width) {
            bmbyte = width;
        }
        width = (bm.getWidth() + 7) / 8;
        int height = bm.getHeight();
        // When the rotated bitmap is narrower, mByteWidth shrinks to its byte width and stays that
        // way for later print calls on this object; for example, 48 becomes 25 for a 200-dot-wide
        // bitmap.
        if (width > mByteWidth) {
            width = mByteWidth;
        } else {
            mByteWidth = width;//KEY important
        }

        /**
         * raster
         */
        // 定义一个输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 将所有行的指令放在总的列表中
        ArrayList<byte[]> bufferList = new ArrayList<byte[]>();
        byte[] order = null;
        // 获取bitmap的宽度，以字节为单位
        int bitMapWidth = bm.getWidth() / 8;
        // 获取bitmap的高度
        int bitMapHeight = bm.getHeight();
        int i = 0;
        // 顶部空行总数
        int addLineCount = 0;
        // 内容行之间尚未写出的空行数
        int spaceLineCount = 0;
        // 顶部最后一个空行的行号
        int lastTopSpaceRow = 0;
        boolean isFirstTime = true;
        try {
            // 遍历位图的行，统计顶部空行，内容之间的空行以单行空行指令代替
            while (i < bitMapHeight) {
                // 将当前行的数据转换成指令
                order = TaskDataT20.bitmapRowToBytesArrayNoCompressed(bm, i);
                // A two-byte result starting with 0x15 marks a blank row. Before the first content
                // row such rows count as top gap; after it they are held until the next content
                // row.
                if (order.length == 2 && order[0] == 0x15) {
                    if (isFirstTime) {
                        addLineCount++;
                        lastTopSpaceRow = i;
                    } else {
                        spaceLineCount++;
                    }
                } else {
                    // Held blank rows are written as single-line commands only when content
                    // follows, so blank rows after the last content row never reach the stream.
                    while (spaceLineCount > 0) {
                        baos.write(CommandT20.ORDER_ONE_LINE);
                        bufferList.add(CommandT20.ORDER_ONE_LINE);
                        spaceLineCount--;
                    }
                    baos.write(order);
                    bufferList.add(order);
                    isFirstTime = false;
                }
                order = null;
                i++;
            }
            // 从底部向上统计尾部空行
            i = bitMapHeight - 1;
            int bottomLineCount = 0;
            // Stops above lastTopSpaceRow so top-gap rows are not counted twice. When every row is
            // blank, lastTopSpaceRow is the last row, the loop does not run, and printLineCount is
            // 0.
            while (i > lastTopSpaceRow) {
                order = TaskDataT20.bitmapRowToBytesArrayNoCompressed(bm, i);
                if (order.length == 2 && order[0] == 0x15) {
                    bottomLineCount++;
                } else {
                    break;
                }
                order = null;
                i--;
            }

            int printLineCount = bitMapHeight - addLineCount - bottomLineCount;
            int printGapHeight = addLineCount;

            // Byte size of everything written to baos, which is the same bytes later pushed
            // through bufferList.
            int dataSum = baos.toByteArray().length;
            byte[] headPrintData = TaskDataT20.buildPrintHeader(printLineCount,
                    printGapHeight, bitMapWidth, 0, top, left, dataSum);
            // The header enters the chain after any setting commands pushed by start and before
            // the row runs.
            pushPackage(new DataPackage((byte) 0x00, headPrintData));

            /**
             * 发送数据
             */
            sendBytesData2(bufferList);
            pushPackage(new DataPackage((byte) 0x00, (byte) 0x0C));
        } catch (IOException e) {
            // 写入内存流失败时直接结束
        } finally {
            try {
                // 关闭流
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after the packages are pushed or after a stream write fails; only a null input
        // or a null rotation result returns false.
        return true;
    }
    /**
     * Concatenates consecutive row commands and pushes each run as one package, starting a new run
     * when the next command would pass 512 bytes. Example with 50-byte rows: ten rows make 500
     * bytes; the eleventh would make 550, so the 500 bytes are pushed and the new run starts with
     * that row's 50. Returns the number of row commands, or 0 for a null or empty list.
     */
    private int sendBytesData2(ArrayList<byte[]> bufferList) {
        int packageLength = 0;
        if (null != bufferList && 0 != bufferList.size()) {
            // 定义发送指令的分包数组
            ArrayList<byte[]> bufferList2 = new ArrayList<byte[]>();
            // 单个包最大发送长度
            int MAX_PACKAGE_SIZE = 512;
            int packageSize = 0;
            byte[] sendData = new byte[0], data = null;
            for (byte[] bs : bufferList) {
                packageSize += bs.length;
                // 指令长度+数据长度不能超过最大包限制
                if (packageSize > MAX_PACKAGE_SIZE) {
                    // 分割的包长度置为指令的长度
                    packageSize = bs.length;

                    pushPackage(new DataPackage((byte) 0x00, sendData));

                    sendData = new byte[]{};
                }
                // 数据区
                data = new byte[sendData.length + bs.length];
                // 将分割之前的数据区，拷贝到data中
                System.arraycopy(sendData, 0, data, 0, sendData.length);
                // 将剩余数据拷贝到data
                System.arraycopy(bs, 0, data, sendData.length, bs.length);
                // 发送包等于新的数据区
                sendData = data;
            }

            // Pushes the final run; without this step the last rows would never reach the chain.
            if (sendData != null && sendData.length > 0) {
                pushPackage(new DataPackage((byte) 0x00, sendData));
            }
            packageLength = bufferList.size();
        }
        return packageLength;
    }

    @Override
    public void start(Bundle param) {
        // A null Bundle is treated as empty, so every setting falls back to its default.
        if (param == null) {
            param = new Bundle();
        }
        Log.info("Start BitmapPackage");
        if (Log.isDebugEnabled()) {
            Log.debug(param.toString());
            Log.debug("PrinterDPI   : " + mPrinterDPI);
            Log.debug("PrinterWidth : " + mPrinterWidth);
        }

        // 初始化
        mHead = new PackageListBuffer();// 默认的包
        mTail = mHead;// 当前包
        mPackageBufferCount = 1;// 当前内容包的个数
        mPackageByteCount = 0;

        // right_margin_dot = margin * PrinterDPI/(25.4f * 100);
        int rightMargin = param.getInt("RIGHT_MARGIN_01MM", -1);// 打印右边距
        // Each margin comes from its 0.01 mm key when that key is present and non-negative,
        // converted as round(v / 100 * DPI / 25.4). Otherwise it comes from the pixel key, and
        // negatives become 0. Example: 300 at 203 DPI gives 3 * 7.992 = 23.98, which rounds to 24
        // dots.
        mRightMargin = (rightMargin < 0 ? param.getInt("RIGHT_MARGIN_PX", -1) : Math.round(rightMargin / 100f * (mPrinterDPI / 25.4f)));
        if (mRightMargin < 0)
            mRightMargin = 0;
        int topMargin = param.getInt("TOP_MARGIN_01MM", -1);
        mTopMargin = (topMargin < 0 ? param.getInt("TOP_MARGIN_PX", -1) : Math.round(topMargin / 100f * (mPrinterDPI / 25.4f)));
        if (mTopMargin < 0)
            mTopMargin = 0;
        int bottomMargin = param.getInt("BOTTOM_MARGIN_01MM", -1);
        mBottomMargin = (bottomMargin < 0 ? param.getInt("BOTTOM_MARGIN_PX", -1) : Math.round(bottomMargin / 100f * (mPrinterDPI / 25.4f)));
        if (mBottomMargin < 0)
            mBottomMargin = 0;

        mLineAction = LineAction.Line;
        // Line counting starts at the top margin.
        mLineCount = mTopMargin;
        // Sized to 3 mm of dots: 203 * 3 / 25.4 = 23.98, plus 0.5, truncated to 24.
        mLELineDots = new int[(int) (mPrinterDPI * 3 / 25.4 + 0.5)];
        mLELineDotsCount = 0;
        mLELineDotsIndex = 0;

        mMaxSfDots = 0;
        mMaxLEDots = 0;
        mMinSfDots = 0;
        mTotalDots = 0;
        mMaxLines = 0;
        mSumLines = 0;
        mMaxPrints = 0;
        mSumPrints = 0;

        // Records the head block's length after the reset, before the optional setting commands
        // below are pushed.
        mPageParamOffset = mHead.mBufLen;


        // Each setting is sent only when its key holds 0..255, so a missing key (-1) sends
        // nothing. The settings are pushed in this order (quality, density, speed, gap type), all
        // ahead of the image header.
        int PRINT_QUALITY = param.getInt("PRINT_QUALITY", -1);
        if (PRINT_QUALITY >= 0x00 && PRINT_QUALITY <= 0xFF) {
            setPrintQulity(PRINT_QUALITY);
        }
        int PRINT_DENSITY = param.getInt("PRINT_DENSITY", -1);
        if (PRINT_DENSITY >= 0x00 && PRINT_DENSITY <= 0xFF) {
            setPrintDesity(PRINT_DENSITY);
        }
        int PRINT_SPEED = param.getInt("PRINT_SPEED", -1);
        if (PRINT_SPEED >= 0x00 && PRINT_SPEED <= 0xFF) {
            setPrintSpeed(PRINT_SPEED);
        }

        int GAP_TYPE = param.getInt("GAP_TYPE", -1);
        if (GAP_TYPE >= 0x00 && GAP_TYPE <= 0xFF) {
            setPageType(GAP_TYPE);
        }

        // A negative or missing direction selects Normal; other values go through
        // Direction.valueOf, so 90 and 1 both mean Right90.
        int direction = param.getInt("PRINT_DIRECTION", -1);
        if (direction >= 0) {
            mDirection = Direction.valueOf(direction);
        } else {
            mDirection = Direction.Normal;
        }
        Log.debug("Direction    : " + mDirection.toString());
        int threshold = param.getInt("IMAGE_THRESHOLD", -1);
        // Only 1..254 is accepted; 0, 255 and missing values restore DEFAULT_THRESHOLD.
        if (threshold > 0 && threshold < 255) {
            mThreshold = threshold;
        } else {
            mThreshold = DEFAULT_THRESHOLD;
        }
        Log.debug("Threshold    : " + mThreshold);
    }

    @Override
    public boolean end() {
        PackageListBuffer temp = mTail;
        mTail = mHead;
        int len = mHead.mBufLen;
        mHead.mBufLen = mPageParamOffset;
        mHead.mBufLen = len;
        mTail = temp;

        if (Log.isDebugEnabled()) {
            Log.debug("Byte TWidth   : " + mByteWidth);
            Log.debug("Buffer Count : " + mPackageBufferCount);
            Log.debug(" MaxSfDots   : " + mMaxSfDots);
            Log.debug(" MaxLEDots   : " + mMaxLEDots);
            Log.debug(" MinSfDots   : " + mMinSfDots);
            Log.debug(" TotalDots   : " + mTotalDots);
            Log.debug(" MaxLine     : " + mMaxLines);
            Log.debug(" SumLines    : " + mSumLines);
            Log.debug(" MaxPrint    : " + mMaxPrints);
            Log.debug(" SumPrints   : " + mSumPrints);
        }
        Log.info(" Total Bytes : " + mPackageByteCount);
        Log.info("End   BitmapPackage");

        // Always returns true, and the chain built since start stays reachable through getHead and
        // getNext.
        return true;
    }

    /**
     * Each setter pushes one 8-byte command whose last byte is the value cast to byte, so only the
     * low 8 bits survive; for example, 300 becomes 44. The setters need the chain from start,
     * because pushPackage writes into mTail.
     */
    public void setPrintDesity(int desity) {
        byte[] data = new byte[]{0x1D, 0x28, 0x4B, 0x03,
                0x00, 0x30, 0x30, (byte) desity};
        pushPackage(new DataPackage((byte) 0x00, data));
    }

    public void setPrintSpeed(int speed) {
        byte[] data = new byte[]{0x1D, 0x28, 0x4B, 0x03,
                0x00, 0x31, 0x30, (byte) speed};
        pushPackage(new DataPackage((byte) 0x00, data));

    }

    public void setPrintQulity(int qulity) {
        byte[] data = new byte[]{0x1D, 0x28, 0x4B, 0x03,
                0x00, 0x32, 0x30, (byte) qulity};
        pushPackage(new DataPackage((byte) 0x00, data));
    }

    public void setPageType(int type) {
        byte[] data;
        data = new byte[]{0x1D, 0x28, 0x4B, 0x03,
                0x00, 0x33, 0x30, (byte) type};
        pushPackage(new DataPackage((byte) 0x00, data));
    }
}
