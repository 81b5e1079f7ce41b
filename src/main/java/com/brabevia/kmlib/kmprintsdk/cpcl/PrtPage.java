/*
 * Builds CPCL print jobs and exchanges commands and queries with a printer over one shared static
 * port. Instance methods turn each drawing or setting call into a text line encoded with the
 * static LanguageEncode, or raw bytes for images, and queue it in m_cmds through addCmd. Print or
 * PoPrint then appends the closing command, joins the queue into one array, writes it and clears
 * the queue. Static methods open and close the Bluetooth port, write settings straight to it, and
 * run query exchanges that drain pending input, send a request and parse the reply. The port, open
 * flag, charset and log flags are static, so every PrtPage instance shares them; open the port
 * before queuing and start each page with printAreaSize.
 */
package com.brabevia.kmlib.kmprintsdk.cpcl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CPCL指令集打印 文字、二维码、条形码、图片
 */
public class PrtPage {

    /**
     * Saved by portOpenBT and reused by PortOpen when it builds a new BTOperator, so PortOpen
     * depends on portOpenBT having run at least once.
     */
    private static Context m_context = null;
    private static String m_printer;
    /**
     * Result of the last open or close call, not a live link check: set true only when OpenPort
     * returned 0, and set to the negation of ClosePort's result on close.
     */
    private static boolean m_isopen = false;
    /**
     * Set through the instance method IsBLEType but static, so it applies to every page; only
     * PortOpen forwards it to the port, portOpenBT does not.
     */
    private static boolean m_isble = false;
    /**
     * Gates logcat; when false, all diagnostic output from the query methods is dropped.
     */
    public static boolean isLog = false;//是否打印日志
    public static boolean isHex = false;
    public static boolean isReadLog = false;
    public static boolean isWriteLog = false;
    public static boolean isTime = false;
    public int PrintWidth = 0;
    public int PrintHeight = 0;
    public Bitmap m_bmp = null;
    /**
     * Pending commands for this page, one array per call, kept in call order; Print, PoPrint and
     * printAreaSize clear it.
     */
    public List<byte[]> m_cmds = null;
    public boolean useCPCL;
    public static int BetweenWriteAndReadDelay = 0;
    /**
     * The single connection shared by all pages and static helpers; replaced, not closed, each
     * time portOpenBT or PortOpen runs, and null until one of them does.
     */
    static IPort m_port = null;
    /**
     * Only ever set to "Bluetooth" by the open methods; stays empty until a port has been opened.
     */
    private static String m_porttype = "";
    public static String TEXT_Anti_White = "";
    public static String code128 = "128";
    public static String code39 = "39";
    public static String code93 = "93";
    public static String code39C = "";
    public static String EAN8 = "";
    public static String EAN82 = "";
    public static String EAN85 = "";
    public static String EAN13 = "";
    public static String EAN132 = "";
    public static String EAN135 = "";
    public static String I2OF5 = "";
    public static String I2OF5C = "";
    public static String I2OF5G = "";
    public static String MSI = "";
    public static String MSI10 = "";
    public static String MSI1010 = "";
    public static String MSI1110 = "";
    public static String F39 = "";
    public static String F39C = "";
    public static String EXPANDED_GRAPHICS = "";
    public static String COMPRESSED_GRAPHICS = "";
    public static String VEXPANDED_GRAPHICS = "";
    public static String VCOMPRESSED_GRAPHICS = "";
    public static String FIM = "";
    public static String ENDSTATUS = "CC";
    /**
     * Returned by setPaperFourInch for an unsupported paper code, so callers can tell it apart
     * from the -1 used for I/O failures.
     */
    public final static int ERROR_PARAMRTER = -2;
    public static String TEXT = "";
    public static String TEXT90 = "";
    public static String TEXT180 = "";
    public static String TEXT270 = "";
    public static String BARCODE = "BARCODE";
    public static String VBARCODE = "VBARCODE";
    public static String CONCAT = "CONCAT";
    public static String VCONCAT = "VCONCAT";
    public static String UPCA = "UPCA";
    public static String UPCA2 = "UPCA2";
    public static String UPCA5 = "UPCA5";
    public static String UPCE = "UPCE";
    public static String UPCE2 = "UPCE2";
    public static String UPCE5 = "UPCE5";
    public static String UCCEAN128 = "UCCEAN128";
    public static String CODABAR = "CODABAR";
    public static String CODABAR16 = "CODABAR16";
    public static String POSTNET = "POSTNET";

    public static String PRINT_NAME = "";
    public static String PRINT_NAME_A300 = "";
    public static String PRINT_NAME_A310 = "";
    public static String PRINT_NAME_A330 = "";
    public static String PRINT_NAME_A350 = "";
    public static String PRINT_NAME_A388 = "";
    public static String PRINT_NAME_A390 = "";
    public static String PRINT_NAME_A398 = "";
    public static String PRINT_NAME_F35 = "";
    public static String PRINT_NAME_BMAU32S_SC = "";
    public static String PRINT_NAME_BMA3 = "";
    public static String PRINT_NAME_300BU = "";


    public static String LEFT = "LEFT";
    public static String RIGHT = "RIGHT";
    public static String CENTER = "CENTER";

    /**
     * Charset name used by nearly every command builder; Encoding changes it for all instances at
     * once, and commands already queued keep the bytes they were built with.
     */
    public static String LanguageEncode = "";
    /**
     * Sent as the one-byte order passed to setOrder by setPaperFourInch, ahead of the length and
     * paper-type bytes.
     */
    public static final byte SETTING_PAPER = (byte) 0xCE;

    public static final int ACTIVITY_IMAGE_FILE = 1;// 图片打印
    public static final int ACTIVITY_PRNFILE = 2;// fmt文件打印
    public static final int ACTIVITY_CONNECT_BT = 3;// 蓝牙連接
    public static final int ACTIVITY_CONNECT_WIFI = 4;// wifi連接

    /**
     * 四寸设置纸张
     **/
    public static final int Paper_FourInch_Receipt = 0; // 四寸标准连续纸
    /**
     * Together with the receipt value 0, these are the only codes setPaperFourInch accepts; 1 and
     * 3 fall into its default branch and return ERROR_PARAMRTER.
     */
    public static final int Paper_FourInch_Label = 2;   // 四寸标准标签纸
    public static final int Paper_FourInch_TWO_BM = 4;//四寸两个黑标纸
    public static final int Paper_FourInch_THREE_BM = 5;// 四寸三个黑标纸
    public static final int Paper_FourInch_FOUR_BM = 6;// 四寸四个黑标纸

    /** 外部可以获取的纸张属性 **/
    public static final int PAGE_STYPE_RECEIPT = 48;// 普通连续纸
    public static final int PAGE_STYPE_LABEL = 49;// 标签纸
    public static final int PAGE_STYPE_LEFT_TOP_BM = 50;// 左上角定位黑标纸
    public static final int PAGE_STYPE_LEFT_BEL_BM = 51;// 左下角定位黑标纸
    public static final int PAGE_STYPE_RIGHT_TOP_BM = 52;//右上角定位黑标纸
    public static final int PAGE_STYPE_RIGHT_BEL_BM = 53;// 右下角定位黑标纸
    public static final int PAGE_STYPE_CENTRAL_TOP_BM = 54; // 中间定位黑标纸
    public static final int PAGE_STYPE_CENTRAL_BEL_BM = 55; // 中间定位黑标纸
    public static final int PAGE_STYPE_2INCH_LEFT_TOP_BM = 56; // 2寸黑标纸
    public static final int PAGE_STYPE_2INCH_LEFT_BEL_BM = 57;  //2寸黑标纸

    /**
     * Gives the page its own empty queue; the port and charset still come from the static fields.
     */
    public PrtPage() {
        m_cmds = new ArrayList<>();
    }

    /**
     * Adopts the caller's list as the queue directly, so commands queued later are added to that
     * same list and Print clears it.
     */
    public PrtPage(Bitmap m_bmp, List<byte[]> m_cmds) {
        this.m_bmp = m_bmp;
        this.m_cmds = m_cmds;
    }

    public int BackFeed(String num) throws UnsupportedEncodingException {
        byte[] cmd = ("BACKFEED " + num + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Beep(String para) throws UnsupportedEncodingException {
        byte[] cmd = ("BEEP " + para + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Progress callback pair: onProgress receives a progress value and failure reports an
     * unsuccessful run.
     */
    public interface setOnProgress {

        public void onProgress(int progress);

        public void failure();
    }

    /**
     * Writes a framed setting directly to the port: a leading write, then the order bytes, a
     * two-byte length and the parameter bytes.
     */
    public static int setOrder(byte[] order, byte[] param) {
        // Only this first write is checked; a -1 here aborts before any of the frame is sent,
        // while failures of the later writes are ignored and 1 is still returned.
        int r = WriteData(new byte[]{});
        if (r == -1) {
            return r;
        }
        r = WriteData(order);
        // The high length byte is always 0 and the low byte is the parameter length cast to a
        // byte, so a 300-byte parameter would be announced as 44.
        byte[] len = {0, (byte) param.length};
        r = WriteData(len);
        r = WriteData(param);
        return 1;
    }

    /**
     * Reports the flag kept by the open and close methods; a link that drops without a portClose
     * call still reads as open.
     */
    public static boolean IsOpened()// 查看连接是否打开
    {
        return m_isopen;
    }

    //四寸纸设置
    public static int setPaperFourInch(int paperType) {
        // Validates the paper code before anything is written, so an unsupported value produces no
        // port traffic at all.
        switch (paperType) {
            case Paper_FourInch_Receipt:
            case Paper_FourInch_Label:
            case Paper_FourInch_TWO_BM:
            case Paper_FourInch_THREE_BM:
            case Paper_FourInch_FOUR_BM:
                break;
            default:
                return ERROR_PARAMRTER;
        }
        return setOrder(new byte[]{SETTING_PAPER}, new byte[]{(byte) paperType});
    }

    /**
     * Flattens the queued arrays into one contiguous array in queue order; returns null rather
     * than an empty array when the list is null or empty.
     */
    public static byte[] listToBytes(List<byte[]> list) {
        if (list == null || list.size() == 0)
            return null;
        List<Byte> CmdList = new ArrayList<Byte>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).length; j++) {
                CmdList.add(list.get(i)[j]);
            }
        }
        return byteListToByteArray(CmdList);
    }

    /**
     * Unboxes each Byte into a primitive array of the same length and order.
     */
    public static byte[] byteListToByteArray(List<Byte> byteList) {
        int len = byteList.size();
        byte[] byteArray = new byte[len];
        for (int i = 0; i < len; i++) {
            byteArray[i] = byteList.get(i);
        }
        return byteArray;
    }

    /**
     * With no port created yet the result stays true, so the page is marked closed without any
     * I/O.
     */
    public static boolean portClose() {
        boolean result = true;
        if (m_port != null)
            result = m_port.ClosePort();
        // The open flag is the inverse of the close result, so a failed close leaves the
        // connection reported as open.
        m_isopen = !result;
        return result;
    }

    /**
     * Stores the context for later PortOpen calls, builds a fresh Bluetooth operator and opens it
     * with m_info; 0 from OpenPort means success and sets the open flag.
     */
    public static int portOpenBT(Context m_context, String m_info) {
        PrtPage.m_context = m_context;
        int result = -1;
        m_port = new BTOperator(m_context, PRINT_NAME);
        result = m_port.OpenPort(m_info);
        m_isopen = result == 0;
        m_porttype = "Bluetooth";
        return result;
    }

    /**
     * Encodes with the current LanguageEncode and writes straight to the port, bypassing the page
     * queue; printText does exactly the same.
     */
    public static int PrintData(String str) throws UnsupportedEncodingException {
        return m_port.WriteData(str.getBytes(LanguageEncode));
    }

    public static int printText(String str) throws UnsupportedEncodingException {
        return m_port.WriteData(str.getBytes(LanguageEncode));
    }

    public static byte[] ReadData(int num) {
        return m_port.ReadData(num);
    }

    /**
     * The data argument is not used; the method sends its own request and returns whatever
     * ReadData(3) yields.
     */
    public static byte[] GetPrinterVersion(byte[] data) {
        byte[] input = new byte[]{};
        WriteData(input);
        return ReadData(3);
    }

    public static int WriteData(byte[] data) {
        return m_port.WriteData(data);
    }

    /**
     * Crops a region; note the argument order here is width, height, x, y while createBitmap takes
     * x, y, width, height.
     */
    public static Bitmap Tobitmap(Bitmap bitmap, int width, int height, int x, int y) {
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /**
     * Accepts only "Bluetooth,<target>": anything of four characters or fewer after trimming, or a
     * split that is not exactly two parts, returns -1 without touching the port.
     */
    public static int PortOpen(String m_info) {
        int result = -1;
        if (m_info.trim().length() <= 4)
            return -1;
        // Any first part other than "Bluetooth" leaves result at -1 and the current port
        // untouched.
        String[] vs = m_info.split(",");
        if (vs[0].equals("Bluetooth")) {
            if (vs.length != 2) {
                return -1;
            }
            m_port = new BTOperator(m_context, PRINT_NAME);
            // The BLE flag must be set before OpenPort so the operator opens in the matching mode.
            m_port.IsBLEType(m_isble);
            result = m_port.OpenPort(vs[1]);
            m_isopen = (result == 0);
            m_porttype = "Bluetooth";
        }
        return result;
    }

    public static String PortType() {
        return m_porttype;
    }

    /**
     * Returns 6 when bit 2 of the last reply byte is set, 2 when only bit 1 is set, 0 when neither
     * is, and -1 when the write sent nothing or no reply came back.
     */
    public static int getstatus() {
        // Drains stale input by reading in 500 ms windows until one comes back empty, so old
        // replies are not mistaken for the new status.
        while (m_port.ReadDataMillisecond(500).length > 0) {
            // 清空缓存数据
        }
        int ret = -1;
        int bytes = m_port.WriteData(new byte[]{});
        if (bytes > 0) {
            byte[] statusBuf = m_port.ReadData(3);
            int len = statusBuf.length;
            if (len > 0) {
                logcat(bytetohex(statusBuf));
                // Only the last byte of the reply is inspected, masked to 0..255 to avoid sign
                // extension.
                int state = statusBuf[len - 1] & 0xFF;
                // Bit 2 is tested first and wins: a state byte of 0x06 has both bits set and
                // yields 6, while 0x02 yields 2.
                if ((state & 4) == 4) { // bit2
                    ret = 6;
                } else if ((state & 2) == 2) { // bit1
                    ret = 2;
                } else {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    public static String bytetohex(byte[] data) {
        StringBuilder r = new StringBuilder(data.length);
        for (byte b : data) {
            r.append(String.format("", b));
        }
        return r.toString();
    }

    /**
     * Reads a whole template file as UTF-8, replaces every occurrence of each map key with its
     * value, and writes the result in one call.
     */
    public static int printSingleInterface(String printStr,
                                           HashMap<String, String> hashMap) throws IOException {
        int result = 1;
        if (printStr == null && hashMap == null) {
            return result;
        }
        File simd = new File(printStr);
        FileInputStream fis = new FileInputStream(simd);
        String content = new String(readAllBytes(fis), StandardCharsets.UTF_8);
        // Keys are applied in the map's iteration order, so if one value contains another key the
        // outcome can depend on that order; null values are skipped.
        for (String key : hashMap.keySet()) {
            String valueString = hashMap.get(key);
            if (valueString == null) {
                continue;
            }
            content = content.replace(key, valueString);
        }

        result = WriteData(content.getBytes(""));
        return result;
    }

    /**
     * Stream variant of the template printer: returns 1 without writing when either argument is
     * null, otherwise substitutes keys and sends the text through PrintData in LanguageEncode.
     */
    public static int printSingleInterface(InputStream fim,
                                           HashMap<String, String> hashMap) throws IOException {
        int result = 1;
        if (fim == null || hashMap == null) {
            return result;
        }
        String content = new String(readAllBytes(fim), StandardCharsets.UTF_8);
        for (String key : hashMap.keySet()) {
            String valueString = hashMap.get(key);
            if (valueString == null) {
                continue;
            }
            content = content.replace(key, valueString);
        }
        result = PrintData(content);
        return result;
    }

    /**
     * Copies the stream one byte at a time until end of stream; the input stream is left open for
     * the caller to close.
     */
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int b;
        while ((b = inputStream.read()) != -1) {
            outputStream.write(b);
        }
        byte[] bytes = outputStream.toByteArray();
        outputStream.close();
        return bytes;
    }

    /**
     * Writes to standard output, not the Android log, and only while isLog is true.
     */
    public static void logcat(String obj) {
        if (!isLog)
            return;
        System.out.println(obj);
    }

    /**
     * Sends the ID request, then keeps reading until the hex text contains the marker "22"; an
     * empty read at any point returns an empty string.
     */
    public static String getPrintID() {
        int bytes = WriteData(new byte[]{});
        if (bytes <= 0) {
            return "";
        }
        String id = "";
        int ret = -1;
        while (ret == -1) {
            byte[] statusBuf = ReadData(3);
            if (statusBuf.length == 0) {
                return "";
            }
            id = bytetohex(statusBuf);
            logcat("获取机版本号：" + id);
            ret = id.lastIndexOf("22");
        }
        // Cuts the hex text itself, not the raw bytes, starting three characters after the marker
        // and dropping the last four characters.
        return id.substring(ret + 3, id.length() - 4);
    }

    /**
     * Sends the name request and reads until a marker is found, then decodes the last reply with
     * the platform default charset.
     */
    public static String getPrintName() {
        int bytes = WriteData(new byte[]{});
        if (bytes <= 0) {
            return "";
        }
        String name = "";
        int ret = -1;
        byte[] statusBuf = null;

        while (ret == -1) {
            statusBuf = ReadData(3);
            if (statusBuf.length == 0) {
                return "";
            }
            name = bytetohex(statusBuf);
            logcat("" + name);
            ret = name.lastIndexOf("");
        }
        // The raw reply is decoded only after the marker search; ret divided by 3 maps a position
        // in the hex text back to a byte position, assuming three characters per byte.
        name = new String(statusBuf);
        return name.substring(ret / 3 + 1, name.length() - 1);
    }

    /**
     * Drains pending input, sends the query, then waits up to the 2000 value passed to
     * ReadDataMillisecond for the reply.
     */
    public static int getKhemrSwitch() {
        while (m_port.ReadDataMillisecond(500).length != 0) {
            // 清空缓存数据
        }
        int len = WriteData(new byte[]{});
        int ret = -1;
        if (len == -1) {
            return ret;
        }
        byte[] data = m_port.ReadDataMillisecond(2000);
        // The reply must be exactly two bytes; a first byte of 0 or 1 is returned as is, and any
        // other shape or value gives -1.
        if (data != null && data.length == 2) {
            if (data[0] == 0) {
                return 0;
            } else if (data[0] == 1) {
                return 1;
            }
        }
        return ret;
    }

    /**
     * Queues its command and maps the queue result to 1 or -1; like every queued command it is
     * dropped when no port exists.
     */
    public int setKhemrEnd() {
        int result = -1;
        result = addCmd(new byte[]{});
        if (result != -1) {
            result = 1;
        }
        return result;
    }

    public int setKhemrOrder() {
        int ret = -1;
        ret = addCmd(new byte[]{});
        if (ret != -1) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Queues a text command that sets "khmer_mode" to "1" when isOPen is true and to "0"
     * otherwise, terminated by CR LF.
     */
    public int setKhmerSwitch(boolean isOPen) {

        // Built from literal bytes instead of LanguageEncode, so the command is the same whatever
        // charset is active.
        byte[] setkhemrCommand = new byte[]{
                0x1B, 0x1C, '&', ' ', 'V', '1', ' ', 's', 'e', 't', 'v',
                'a', 'l', ' ', '\"', 'k', 'h', 'm', 'e', 'r', '_', 'm',
                'o', 'd', 'e', '\"', ' ', '\"', (byte) (isOPen ? '1' : '0'), '\"', 0x0D, 0x0A};


        int result = addCmd(setkhemrCommand);
        return result == -1 ? -1 : 1;
    }

    /**
     * Joins the signed decimal values with a trailing space, so {1, -1} becomes "1 -1 "; null
     * gives an empty string.
     */
    public static String bytetoString(byte[] data) {
        String result = "";
        if (data != null) {
            int len = data.length;
            for (int i = 0; i < len; i++) {
                result = result + data[i] + " ";
            }
        }
        return result;
    }

    public static void openEndStatic(boolean isON) {
        if (isON) {
            WriteData(new byte[]{});
        } else {
            WriteData(new byte[]{});
        }
    }

    /**
     * 图片格式化为单片机可识别数据形式
     */
    private static byte[] buildBitmapData(Bitmap img, byte Half, byte BMPtype,
                                          int alignType) {
        // A new formatter per call carries the halftone and scale modes, so settings never leak
        // between images.
        PrinterDataCore core = new PrinterDataCore();
        core.HalftoneMode = Half;
        core.ScaleMode = BMPtype;

        return core.PrintDataFormat(img, alignType);
    }

    /**
     * 加载单片机可打印数据，通过文件路径传入
     */
    private static byte[] loadFileBitmapData(String filepath, byte Half,
                                             byte BMPtype) {
        // Decodes the file and converts it with alignment 0; a path that cannot be decoded leaves
        // mbitmap null and the next line throws.
        Bitmap mbitmap = BitmapFactory.decodeFile(filepath);// 获得图片的宽 高
        int width = mbitmap.getWidth();
        int hight = mbitmap.getHeight();
        return formatBitmap(mbitmap, Half, BMPtype, 0);
    }

    /**
     * 格式化图像为打印模式
     */
    private static byte[] formatBitmap(Bitmap bitmap, byte Half, byte BMPtype,
                                       int alignType) {
        return buildBitmapData(bitmap, Half, BMPtype, alignType);
    }

    /**
     * Refuses to queue while no port object exists and returns -1, so commands built before a port
     * is opened are silently lost.
     */
    private int addCmd(byte[] cmdbuf) {
        if (m_port == null) {
            return -1;
        }

        // The array is stored as given, not copied, so changing it afterwards changes what Print
        // sends.
        m_cmds.add(cmdbuf);
        return 1;
    }

    /**
     * Queues para as a line of its own; with LEFT the queued text is "LEFT" followed by CR LF.
     */
    public int Align(String para) throws UnsupportedEncodingException {
        String temp = "";
        temp = para + "\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Centres text inside a span of num dots, starting at x for TEXT or at y for other command
     * types.
     */
    public int AutCenter(String type, String x, String y, int num, int size,
                         String text) throws UnsupportedEncodingException {
        int fontWidth;
        // Maps the font number to an assumed character width in dots; sizes not listed use 24.
        switch (size) {
            case 55:
                fontWidth = 16;
                break;
            case 1:
                fontWidth = 3;
                break;
            case 3:
                fontWidth = 20;
                break;
            case 4:
                fontWidth = 32;
                break;
            default:
                fontWidth = 24;
                break;
        }

        String temp = "";
        if (type.equals(TEXT)) {
            // Start = (num - bytes * fontWidth / 2) / 2 + x; for num 384, 10 bytes and size 4
            // (width 32) that is (384 - 160) / 2 + x = 112 + x.
            temp = "TEXT " + size + " " + 0 + " " + (int) ((num - (float) text.getBytes("").length * fontWidth / 2f) / 2f + Integer.valueOf(x).intValue()) + " " + y + " " + text + "\r\n";
        } else {
            // For rotated command types the same centring is applied to y while x is kept as
            // passed.
            temp = type + " " + size + " " + 0 + " " + x + " " + (int) ((num - (float) text.getBytes("").length * fontWidth / 2f) / 2f + Integer.valueOf(y).intValue()) + " " + text + "\r\n";
        }
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Abort() throws UnsupportedEncodingException {
        byte[] cmd = "END\r\n".getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Wraps a message into several TEXT lines that fit width dots and queues them as one command,
     * with optional bold and double size around it.
     */
    public int AutLine(String x, String y, int width, int font, boolean bond, boolean bl, String message) throws UnsupportedEncodingException {
        String temp = "";
        int wf = font;
        // Normalises the font to 8, 3, 4 or 55 and picks its line height in dots; any other value
        // falls back to font 8 at 24 dots.
        switch (font) {
            case 8:
                font = 8;
                wf = 24;
                break;
            case 3:
                font = 3;
                wf = 20;
                break;

            case 4:
                font = 4;
                wf = 32;
                break;
            case 55:
                font = 55;
                wf = 16;
                break;
            default:
                font = 8;
                wf = 24;
                break;
        }
        message.length();
        // Width is floored at one character cell, then converted to a count of cells, doubled
        // sizes using twice the cell.
        if (bl) {
            if (width < wf * 2) {
                width = wf * 2;
            }
            width = width / (wf * 2);
        } else {
            if (width < wf) {
                width = wf;
            }
            width = width / wf;
        }
        // Converts cells to a byte budget, two bytes per cell: width 384 with font 8 gives 384 /
        // 24 = 16 cells, hence 32 bytes per line.
        width = width * 2;

        String zm[] = new String[message.length()];
        List<String> list = new ArrayList<String>();
        list.clear();
        String temp1 = "";
        int sum = 0;
        // Accumulates characters and closes a line once their encoded byte count reaches the
        // budget, so a 40-byte single-byte message with a 32-byte budget splits into 32 and 8.
        for (int i = 0; i < message.length(); i++) {
            temp1 = temp1 + message.charAt(i);
            zm[i] = message.charAt(i) + "";
            int length = (message.charAt(i) + "").getBytes(LanguageEncode).length;
            sum = sum + length;
            // The check happens after adding the character, so a multi-byte character can push a
            // line one byte past the budget.
            if (sum >= width) {
                list.add(temp1);
                temp1 = "";
                sum = 0;
            }
        }

        // The remainder shorter than the budget still becomes a final line; an empty message
        // yields no lines and queues an empty command.
        if (!TextUtils.isEmpty(temp1))
            list.add(temp1);

        for (int i = 0; i < list.size(); i++) {
            temp += "TEXT " + font + " " + 0 + " " + x + " "
                    + (Integer.valueOf(y).intValue() + i * wf * (bl ? 2 : 1)) + " " + list.get(i) + "\r\n";
        }
        // SETMAG and SETBOLD are queued before the text and reset afterwards so that only this
        // block is affected.
        if (bl) {
            SetMag("2", "2");
        }
        if (bond) {
            SetBold("1");
        }
        int result = addCmd(temp.getBytes(LanguageEncode));
        if (bl) {
            SetMag("1", "1");
        }
        if (bond) {
            SetBold("0");
        }

        return result;
    }

    /**
     * Same bold and double-size bracketing as AutLine, but the wrapping itself is left to the TL
     * command; returns TL's queue result.
     */
    public int AutLine2(String x, String y, String font, int width, boolean bond, boolean bl, String message)
            throws UnsupportedEncodingException {
        int result = 0;
        if (bond) {
            SetBold("1");
        }
        if (bl) {
            SetMag("2", "2");
        }
        result = TL(x, y, "0", width, "0", font, message);
        if (bond) {
            SetBold("0");
        }
        if (bl) {
            SetMag("1", "1");
        }
        return result;
    }

    /**
     * Queues one barcode line; ratio, height and position are passed through as text without
     * validation.
     */
    public int Barcode(String symbology, String width, String ratio, String height, String x, String y,
                       boolean NumFlag, String NumFont, String NumOffset1, String NumOffset2, String text)
            throws UnsupportedEncodingException {
        String temp = "";
        temp = BARCODE + " " + symbology + " " + width + " " + ratio + " " + height + " " + x + " " + y + " " + text + "\r\n";

        // When NumFlag is set, the barcode is wrapped between a BARCODE-TEXT line with the font
        // and offsets and BARCODE-TEXT OFF, so the readable text setting does not carry over to
        // later barcodes.
        if (NumFlag) {
            temp = "BARCODE-TEXT " + NumFont + " " + NumOffset1 + " " + NumOffset2 + "\r\n"
                    + temp + "BARCODE-TEXT OFF\r\n";
        }
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Box(String x, String y, String xend, String yend, String thickness) throws UnsupportedEncodingException {
        String temp = "";
        temp = "BOX " + x + " " + y + " " + xend + " " + yend + " " + thickness + "\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * This and the next three setters write immediately to the port instead of queuing, so they go
     * out ahead of anything still waiting in a page queue.
     */
    public static int Setlf(String lfname) throws UnsupportedEncodingException {
        String temp = "";
        temp = "! U! SETLP " + lfname + "\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return m_port.WriteData(cmd);

    }

    public static int Setlp(String s1, String s2, String s3) throws UnsupportedEncodingException {
        String temp = "";
        temp = "! U1 SETLP " + s1 + " " + s2 + " " + s3 + "\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return m_port.WriteData(cmd);

    }

    public static int RowSetX(String x) throws UnsupportedEncodingException {  //行起始

        String temp = "";
        temp = "! U1 LMARGIN " + x + "\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return m_port.WriteData(cmd);

    }

    public static int RowSetBold(String size) throws UnsupportedEncodingException {

        String temp = "";
        temp = "! U1 SETBOLD " + size + "\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return m_port.WriteData(cmd);

    }

    public int Contrast(String para)
            throws UnsupportedEncodingException {
        byte[] cmd = ("CONTRAST " + para + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Count(String para)
            throws UnsupportedEncodingException {
        byte[] cmd = ("COUNT " + para + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Null or empty input returns -1 without queuing; otherwise a COUNTRY line is queued.
     */
    public int Country(String country) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(country)) {
            return -1;
        }
        byte[] cmd;
        if ("".equals(country)) {
            setKhmerSwitch(true);
            return setKhemrOrder();
        }
        cmd = ("COUNTRY " + country + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Updates the shared charset first, so this ENCODING line and every later command from any
     * page are encoded with the new value.
     */
    public int Encoding(String encoding) throws UnsupportedEncodingException {
        LanguageEncode = encoding;
        byte[] cmd = ("ENCODING " + encoding + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Form() throws UnsupportedEncodingException {
        byte[] cmd = "FORM\r\n".getBytes(LanguageEncode);
        return addCmd(cmd);

    }

    public int InverseLine(String X, String Y, String width, String height, String rule)
            throws UnsupportedEncodingException {
        byte[] cmd = ("INVERSE-LINE " + X + " " + Y + " " + width + " " + height + " " + rule + "\r\n").getBytes(
                LanguageEncode);
        return addCmd(cmd);

    }

    /**
     * Instance setter for a static flag: calling it on one page changes the BLE mode used by the
     * next PortOpen for all pages.
     */
    public void IsBLEType(boolean m_isble) {
        PrtPage.m_isble = m_isble;
    }

    public int Line(String XStart, String YStart, String XEnd, String YEnd, String RV)
            throws UnsupportedEncodingException {
        byte[] cmd = ("LINE " + XStart + " " + YStart + " " + XEnd + " " + YEnd + " " + RV + "\r\n").getBytes(
                LanguageEncode);
        return addCmd(cmd);

    }

    public int ML(String message) throws UnsupportedEncodingException {
        byte[] cmd = ("" + message + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Note(String message) throws UnsupportedEncodingException {
        byte[] cmd = ("; " + message + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int PageWidth(String width) throws UnsupportedEncodingException {
        byte[] cmd = ("" + width + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Appends POPRINT, sends the whole queue in one write and clears it; the queue is cleared even
     * when the write fails.
     */
    public int PoPrint() throws UnsupportedEncodingException {
        byte[] cmd = "POPRINT\r\n".getBytes(LanguageEncode);
        addCmd(cmd);
        int r = WriteData(listToBytes(m_cmds));
        m_cmds.clear();
        return r;
    }

    /**
     * Sends ESC 'e' followed by n directly; n is truncated to one byte, so 300 becomes 44.
     */
    public static int ReverseFeed(int n) {
        byte[] cmd = new byte[3];
        cmd[0] = 0x1b;
        cmd[1] = 'e';
        cmd[2] = (byte) n;
        return WriteData(cmd);
    }

    public int Postfeed(String para) throws UnsupportedEncodingException {
        byte[] cmd = ("POSTFEED " + para + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Prefeed(String para) throws UnsupportedEncodingException {
        byte[] cmd = ("PREFEED " + para + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Speed(String para) throws UnsupportedEncodingException {
        byte[] cmd = ("SPEED " + para + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Appends PRINT, joins all queued commands, writes them in one call and clears the queue so
     * the page can be reused.
     */
    public int Print() throws UnsupportedEncodingException {
        byte[] cmd = "PRINT\r\n".getBytes(LanguageEncode);
        addCmd(cmd);
        int r = WriteData(listToBytes(m_cmds));
        // Clearing happens regardless of the write result, so a failed job must be rebuilt before
        // retrying.
        m_cmds.clear();
        return r;

    }

    /**
     * Emits the header line, then the pieces separated by spaces with a line break after every
     * fourth piece, then ENDCONCAT.
     */
    public int Concat(String type, String x, String y, String[] cmds)
            throws UnsupportedEncodingException {
        String temp = type + " " + x + " " + y + "\r\n";
        int i = 0;
        while (i < cmds.length) {
            temp += cmds[i] + " ";
            // With six pieces the first line holds pieces 1 to 4 and the second holds 5 and 6
            // without a trailing line break before ENDCONCAT.
            if (((i + 1) % 4 == 0))
                temp += "\r\n";
            i++;
        }

        temp += "ENDCONCAT\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int SetBold(String style) throws UnsupportedEncodingException {
        byte[] cmd = ("SETBOLD " + style + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int SetMag(String width, String height) throws UnsupportedEncodingException {
        byte[] cmd = ("SETMAG " + width + " " + height + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int SetSp(String para) throws UnsupportedEncodingException {
        byte[] cmd = ("SETSP " + para + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Queues a wrapping-text line; the order of fields follows the concatenation here, not the
     * parameter order.
     */
    public int TL(String x, String y, String size, int width, String height, String base, String message)
            throws UnsupportedEncodingException {
        String temp = "" + width + " " + size + " " + x + " " + y + " " + height + " " + base + " " + message + "\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * Generic text line: command, font, size, x, y and content joined with single spaces.
     */
    public int Text(String command, String font, String size, String x, String y, String content)
            throws UnsupportedEncodingException {
        byte[] cmd = (command + " " + font + " " + size + " " + x + " " + y + " " + content + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Underline(boolean bl) throws UnsupportedEncodingException {
        byte[] cmd = bl ? "UNDERLINE ON\r\n".getBytes(LanguageEncode) : ("UNDERLINE OFF\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Wait(String num) throws UnsupportedEncodingException {
        byte[] cmd = ("WAIT " + num + "\r\n").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int PrintPDF417(String x, String y, String columns, String rows, String ec, String aspect, String xsize, String msg)
            throws UnsupportedEncodingException {
        byte[] cmd = (x + " PDF-417 " + y + " " + columns + "" + rows + "" + ec + "" + aspect + "" + xsize + "\r\n" + msg + "").getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int PrintQR(String mirror, String x, String y, String size, String ec,
                       String msg) {
        // Always encodes with UTF-8, unlike the other builders, so QR content is independent of
        // LanguageEncode.
        byte[] cmd = (mirror + "" + x + " " + y + "" + size + "" + ec + "" + msg + "").getBytes(StandardCharsets.UTF_8);
        return addCmd(cmd);
    }

    /**
     * 按照行宽计算高度
     */
    public static int getAutLineHeight(String type, String x, int width, int font, boolean isBold, boolean isDouble,
                                       String text) throws UnsupportedEncodingException {
        // Predicts the height in dots that AutLine would use for the same width, font, double flag
        // and text, by repeating its wrapping rules.
        switch (font) {
            case 8:
                font = 8;
                break;

            case 3:
                font = 3;
                break;

            case 4:
                font = 4;
                break;
            case 55:
                font = 55;
                break;
            default:
                font = 8;
                break;
        }
        int sizelen = text.length();
        int hight = 24;
        switch (font) {
            case 8:
                hight = 24;
                break;
            case 0:
                //泰文两倍高
                if ("windows-874".equals(LanguageEncode)) {
                    hight = 48;
                } else {
                    hight = 24;
                }
                break;
            case 3:
                hight = 20;
                break;

            case 4:
                hight = 32;
                break;
            case 55:
                hight = 16;
                break;
            case 1:
                if ("windows-874".equals(LanguageEncode)) {
                    hight = 24;
                } else {
                    hight = 17;
                }
                break;
            default:
                hight = 24;
                break;
        }
        // Same cell and byte-budget conversion as AutLine: width 384 with height 24 gives 32 bytes
        // per line.
        if (isDouble) {
            if (width < hight * 2) {
                width = hight * 2;
            }
            width = width / (2 * hight);
        } else {
            if (width < hight) {
                width = hight;
            }
            width = width / (1 * hight);
        }
        width = width * 2;

        String zm[] = new String[text.length()];
        List<String> list = new ArrayList<String>();
        list.clear();
        String temp1 = "";
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            temp1 = temp1 + text.charAt(i);
            zm[i] = text.charAt(i) + "";
            int length = (text.charAt(i) + "").getBytes(LanguageEncode).length;
            sum = sum + length;
            if (sum >= width) {
                list.add(temp1);
                temp1 = "";
                sum = 0;
            }

        }

        if (!TextUtils.isEmpty(temp1))
            list.add(temp1);

        // Lines times line height, doubled for double size: a 40-byte text at width 384 and font 8
        // wraps into 2 lines and returns 48.
        return list.size() * hight * (isDouble ? 2 : 1);
    }

    /**
     * 按属性打印文字，可居中并画反白线
     */
    public int PrintTextCPCL(String type, int font, String x, String y, String text, int font_attr,
                             boolean isCenter, int centerWeith) throws UnsupportedEncodingException {
        // Prints text with attributes packed in font_attr: 0x01 bold, 0x02 inverse bar, 0x04
        // SETMAG 2 1, 0x08 SETMAG 1 2; always returns 0.
        int fontWidth;
        if (font == 1) {
            fontWidth = 24;
        } else {
            fontWidth = font;
        }
        boolean isTextAttr = false;
        boolean isHeightAttr = false;
        boolean isDrawLine = false;
        boolean isWeightAttr = false;
        // Each attribute bit is tested independently, so any combination of the four can be set at
        // once.
        if ((font_attr & 0x01) == 0x01) {
            isTextAttr = true;
        }
        if ((font_attr & 0x02) == 0x02) {
            isDrawLine = true;
        }
        if ((font_attr & 0x04) == 0x04) {
            isHeightAttr = true;
        }
        if ((font_attr & 0x08) == 0x08) {
            isWeightAttr = true;
        }
        if (isTextAttr) {
            SetBold(1 + "");
        }
        if (isWeightAttr) {
            SetMag(1 + "", 2 + "");
        }
        if (isHeightAttr) {
            SetMag(2 + "", 1 + "");
        }
        // With both size bits set, three SETMAG lines are queued in a row and the last one, 2 2,
        // is the one in force when the text is queued.
        if (isWeightAttr & isHeightAttr) {
            SetMag(2 + "", 2 + "");
        }
        // 点阵大小换算为字体编号
        String fontName = "55";
        // Maps dot size to font number: 1 to "1", 24 to "8", 48 to "4"; 16 and any other value
        // keep "55".
        if (font == 1) {
            fontName = "1";
        } else if (font != 16) {
            if (font == 24) {
                fontName = "8";
            } else if (font == 48) {
                fontName = "4";
            }
        }
        // Centred output passes the 0x04 flag as the doubling flag of addTextAligned, so the start
        // point is computed for doubled width.
        if (isCenter)
            this.addTextAligned(type, x, y, centerWeith, Integer.valueOf(fontName).intValue(), isHeightAttr, text);
        else
            Text(type, "" + fontName, 0 + "", x, y, text);

        // Magnification is reset before the inverse bar is queued, so the bar itself is not
        // scaled.
        if (isWeightAttr | isHeightAttr) {
            SetMag(1 + "", 1 + "");
        }
        if (isDrawLine) {
            String ex = "";
            String ey = "";
            String thickness = "";
            String stx = "";
            // For TEXT the bar runs horizontally along y from x; its end is x + bytes * fontWidth
            // / 2, or the full width when 0x04 is set, so x 10 with 5 bytes at 24 dots ends at 70.
            if (type.equals(TEXT)) {
                float drawlen = Integer.valueOf(x).intValue();
                float end;
                if (isHeightAttr) {
                    end = drawlen + (float) text.getBytes("").length * fontWidth;
                } else {
                    end = drawlen + (float) text.getBytes("").length * fontWidth / 2f;
                }
                if (isCenter) {
                    ex = centerWeith + "";
                } else {
                    ex = end + "";
                }
                if (isWeightAttr) {
                    fontWidth *= 2;
                }
                thickness = fontWidth + "";
                stx = x;
                ey = y;
            } else {
                // For rotated types the bar runs down from y, placed fontWidth dots left of x, and
                // its thickness follows the same doubling as the TEXT case.
                float drawlen = Integer.valueOf(y).intValue();
                float end;
                if (isHeightAttr) {
                    end = drawlen + (float) text.getBytes("").length * fontWidth;
                } else {
                    end = drawlen + (float) text.getBytes("").length * fontWidth / 2f;
                }
                if (isWeightAttr) {
                    fontWidth *= 2;
                }
                ex = Integer.valueOf(x) - fontWidth + "";
                if (isCenter) {
                    ey = Integer.valueOf(y) + centerWeith + "";
                } else {
                    ey = end + "";
                }
                thickness = fontWidth + "";
                stx = ex;
            }
            // The start y passed is always y; for TEXT the end y equals y too, forming a one-line
            // bar of the given thickness.
            InverseLine(stx, y, ex, ey, thickness);
        }
        if (isTextAttr) {
            SetBold(0 + "");
        }
        return 0;
    }

    public int PrintCodepageTextCPCL(String type, int font, String x, String y, String text, int font_attr)
            throws UnsupportedEncodingException {
        int wf = 24;
        // Only fonts 0 and 1 are kept; any other value becomes font 0. Under windows-874 font 0 is
        // treated as 48 dots tall and font 1 as 24, otherwise 24 and 17.
        switch (font) {
            case 1:
                if (!"windows-874".equals(LanguageEncode)) {
                    wf = 17;
                } else {
                    wf = 24;
                }
                font = 1;
                break;
            case 0:
                if ("windows-874".equals(LanguageEncode)) {
                    wf = 48;
                } else {
                    wf = 24;
                }
                font = 0;
                break;

            default:
                if ("windows-874".equals(LanguageEncode)) {
                    wf = 48;
                } else {
                    wf = 24;
                }
                font = 0;
                break;
        }
        boolean isTextAttr = false;
        boolean isHeightAttr = false;
        boolean isDrawLine = false;
        boolean isWeightAttr = false;
        if ((font_attr & 0x01) == 0x01) {
            isTextAttr = true;
        }
        if ((font_attr & 0x02) == 0x02) {
            isDrawLine = true;
        }
        if ((font_attr & 0x04) == 0x04) {
            isHeightAttr = true;
        }
        if ((font_attr & 0x08) == 0x08) {
            isWeightAttr = true;
        }
        if (isTextAttr) {
            SetBold(1 + "");
        }
        if (isWeightAttr) {
            SetMag(1 + "", 2 + "");
        }
        if (isHeightAttr) {
            SetMag(2 + "", 1 + "");
        }
        if (isWeightAttr && isHeightAttr) {
            SetMag(2 + "", 2 + "");
        }
        // Text is queued with size 0 using the normalised font number, between the magnification
        // and the reset.
        Text(type, font + "", 0 + "", x, y, text);

        if (isHeightAttr || isWeightAttr) {
            SetMag(1 + "", 1 + "");
        }
        if (isDrawLine) {
            String ex = "";
            String ey = "";
            String thickness = "";
            String stx = "";
            if (type.equals(TEXT)) {
                float drawlen = Integer.valueOf(x).intValue();
                float end;
                if (isHeightAttr) {
                    // Under windows-874 each byte counts as half a cell: font 0 gives 48 / 2 = 24
                    // per byte, so 4 bytes without the 0x04 flag span 4 * 24 / 2 = 48 dots.
                    end = drawlen + (float) text.getBytes(LanguageEncode).length * ("windows-874".equals(LanguageEncode) ? wf / 2 : wf);
                } else {
                    end = drawlen + (float) text.getBytes(LanguageEncode).length * ("windows-874".equals(LanguageEncode) ? wf / 2 : wf) / 2f;
                }
                if (isWeightAttr) {
                    thickness = (wf * 2) + "";
                } else {
                    thickness = wf + "";
                }
                ex = end + "";
                stx = x;
                ey = y;
            } else {
                float drawlen = Integer.valueOf(y).intValue();
                float end;
                if (isHeightAttr) {
                    end = drawlen + (float) text.getBytes(LanguageEncode).length * ("windows-874".equals(LanguageEncode) ? wf / 2 : wf);
                } else {
                    end = drawlen + (float) text.getBytes(LanguageEncode).length * ("windows-874".equals(LanguageEncode) ? wf / 2 : wf) / 2f;
                }
                if (isWeightAttr) {
                    wf *= 2;
                }
                // In the rotated case the bar sits wf dots left of x, with wf already doubled when
                // the 0x08 flag is set.
                stx = Integer.valueOf(x) - wf + "";
                ex = stx;
                ey = end + "";
                thickness = wf + "";
            }
            InverseLine(stx, y, ex, ey, thickness);
        }
        if (isTextAttr) {
            SetBold(0 + "");
        }
        return 0;
    }

    public int PrintBackground(int per, int x, int y, int pagew, String message)
            throws UnsupportedEncodingException {
        String temp = "";
        temp += "BACKGROUND " + pagew + "" + y + " " + 0 + " " + per + " " + x + " " + message + "\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    /**
     * CPCL指令指定区域打印，清空已缓存的指令
     */
    public int printAreaSize(String x1, String y1, String x2, String y2, String offset) throws UnsupportedEncodingException {
        String temp = "";
        // Clears anything still queued before adding the page header, so every page must begin
        // with this call and earlier unsent commands are lost.
        m_cmds.clear();
        temp = "! " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + offset + "\r\n";

        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int ENDML() throws UnsupportedEncodingException {
        String temp = "";
        temp = "ENDML\r\n";
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public int Expanded(String x, String y, String filepath) throws UnsupportedEncodingException {
        int result = -1;
        Bitmap mbitmap = BitmapFactory.decodeFile(filepath);// 获得图片的宽 高

        // Width in bytes is rounded up to whole bytes: 100 pixels is 12 full bytes with 4 left
        // over, so 13.
        int bw = mbitmap.getWidth() % 8;
        int widthBytes = 0;
        if (bw == 0) {
            widthBytes = mbitmap.getWidth() / 8;
        } else {
            widthBytes = mbitmap.getWidth() / 8 + 1;
        }
        int heightBytes = mbitmap.getHeight();
        // Images taller than 65535 rows or wider than 999 bytes are rejected with -1 before
        // anything is queued.
        int c = ((heightBytes <= 65535) ? 0 : 1) | ((widthBytes <= 999) ? 0 : 1);
        if (c != 0) {
            return result;
        }
        // Queued as three separate entries, header text, bitmap bytes and CR LF, which Print later
        // joins back into one stream.
        byte[] m_bmp = loadFileBitmapData(filepath, (byte) 0, (byte) 0);
        String s = "" + widthBytes + " " + heightBytes + " " + x + " " + y + " ";
        byte[] cmd = s.getBytes(LanguageEncode);
        result = addCmd(cmd);
        cmd = m_bmp;
        result = addCmd(cmd);
        cmd = "\r\n".getBytes(LanguageEncode);
        result = addCmd(cmd);
        return result;
    }

    /**
     * Bitmap variant: type becomes the halftone mode with scale mode 0, and alignType is passed to
     * the formatter.
     */
    public int Expanded(String x, String y, Bitmap mbitmap, int type, int alignType) {
        int result = -1;
        int bw = mbitmap.getWidth() % 8;
        int widthBytes = 0;
        if (bw == 0) {
            widthBytes = mbitmap.getWidth() / 8;
        } else {
            widthBytes = mbitmap.getWidth() / 8 + 1;
        }
        int heightBytes = mbitmap.getHeight();
        int c = ((heightBytes <= 65535) ? 0 : 1) | ((widthBytes <= 999) ? 0 : 1);
        if (c != 0) {
            return result;
        }
        byte[] m_bmp = formatBitmap(mbitmap, (byte) type, (byte) 0, alignType);
        String s = "" + widthBytes + " " + heightBytes + " " + x + " " + y + " ";
        // Header and line end are encoded with the platform default charset here, not
        // LanguageEncode; they contain only digits, spaces and CR LF.
        byte[] cmd = s.getBytes();
        result = addCmd(cmd);
        cmd = m_bmp;
        result = addCmd(cmd);
        cmd = "\r\n".getBytes();
        result = addCmd(cmd);
        return result;
    }

    private int addTextAligned(String type, String x, String y, int num, int size,
                               boolean isBold, String text) throws UnsupportedEncodingException {
        String temp = "";

        // Starts at 3 so font 1 keeps that width; fonts 2 and 8 and unknown values use 24, 3 uses
        // 20, 4 uses 32 and 55 uses 16.
        int fontWidth = 3;// 打印字体宽度
        switch (size) {
            case 8:
                fontWidth = 24;
                break;
            case 55:
                fontWidth = 16;
                break;
            case 1:
                break;
            case 2:
                fontWidth = 24;
                break;
            case 3:
                fontWidth = 20;
                break;
            case 4:
                fontWidth = 32;
                break;
            default:
                fontWidth = 24;
                break;
        }
        if (type.equals(TEXT)) {
            byte[] bytes = text.getBytes("");
            // When isBold is set the text is counted at full cell width instead of half: for num
            // 384 and 8 bytes at 24 dots, the start is (384 - 192) / 2 + x = 96 + x.
            int actulalLen = (int) ((num - (isBold ? (float) bytes.length * fontWidth : (float) bytes.length * fontWidth / 2f)) / 2f + Integer.valueOf(x).intValue());

            temp = "TEXT " + size + " " + 0 + " " + actulalLen + " " + y + " " + text + "\r\n";

        } else {
            int actulalLen = (int) ((num - (isBold ? (float) text.getBytes("").length * fontWidth : (float) text.getBytes("").length * fontWidth / 2f)) / 2f + Integer.valueOf(y).intValue());
            temp = type + " " + size + " " + 0 + " " + x + " " + actulalLen + " " + text + "\r\n";
        }
        byte[] cmd = temp.getBytes(LanguageEncode);
        return addCmd(cmd);
    }

    public static void papertype_CPCL(int papertype) {
        // Sends ESC 'c' '0' followed by the paper type as one byte, directly to the port.
        byte[] data = new byte[]{0x1B, 0x63, 0x30, (byte) papertype};
        m_port.WriteData(data);
    }

    public static void papertype_CPCL_TWO(int papertype) {
        byte[] data = new byte[]{};
        m_port.WriteData(data);
    }

    public static int getEndStatus(int timeOut) {

        byte[] b = null;
        String nEndStatus = "";
        int result = -1;
        int nEndStatusIndex = -1;

        // Reads until the hex text contains ENDSTATUS, returning -1 on the first empty read; each
        // read uses timeOut as its ReadData argument.
        while (nEndStatusIndex == -1) {
            b = ReadData(timeOut);
            if (b.length == 0) {
                logcat("获取状态超时");
                return result;
            }
            nEndStatus = bytetohex(b);
            logcat("打印完成时状态：" + nEndStatus);
            nEndStatusIndex = nEndStatus.lastIndexOf(ENDSTATUS);
            logcat("lastIndexOf：" + nEndStatusIndex);
        }
        // Divides the hex position by 3 to get the byte index, assuming three characters per byte,
        // and returns the byte right after the marker as a signed value.
        result = b[(nEndStatusIndex / 3) + 1];

        return result;
    }

    public static void setSelf() {
        byte[] self = new byte[]{};
        m_port.WriteData(self);
    }

    /**
     * Sends the request through printText and reads until the hex text contains "56", then returns
     * the raw reply from that byte to just before its last character.
     */
    public static String getPrintModel() throws UnsupportedEncodingException {
        int bytes = printText("");
        if (bytes <= 0) {
            return "";
        }
        String name = "";
        int ret = -1;
        byte[] statusBuf = null;

        while (ret == -1) {
            statusBuf = ReadData(3);
            if (statusBuf.length == 0) {
                return "";
            }
            name = bytetohex(statusBuf);
            logcat("" + name);
            ret = name.lastIndexOf("56");
        }
        name = new String(statusBuf);
        return name.substring(ret / 3, name.length() - 1);
    }

    public static String getPrintSN() {
        // Drains input, sends the request and reads the reply; the serial is the text after the
        // last underscore minus its final character, so "X_123;" gives "123".
        while (m_port.ReadDataMillisecond(500).length != 0) {
            // 清空缓存数据
        }
        int len = WriteData(new byte[]{});
        if (len == -1) {
            return "";
        }
        String content = new String(ReadData(2));
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (!content.contains("_"))
            return "";
        content = content.substring((content.lastIndexOf("_")) + 1, content.length() - 1);
        return content;
    }

    //获取qr码上电默认版本号
    public static String getQRcodeVersion() {
        while (m_port.ReadDataMillisecond(500).length != 0) {
            // 清空缓存数据
        }
        WriteData(new byte[]{});
        byte[] data = m_port.ReadDataMillisecond(2000);
        // Accepts only a three-byte reply and drops its last byte, returning the first two
        // characters.
        if (data != null && data.length == 3) {
            String msg = new String(data);
            logcat("" + msg);
            msg = msg.substring(0, msg.length() - 1);
            return msg;
        }
        return "";
    }

    public static int setQRcodeVersion(int version) {
        // Values outside 0 to 40 return -2 without writing anything.
        if (version < 0 || version > 40) {
            return -2;
        }
        WriteData(new byte[]{});
        byte[] cmd = new byte[2];
        // The version is always sent as two ASCII digits: 7 becomes '0' '7'.
        if (version < 10) {
            cmd[0] = 0x30;
            cmd[1] = (byte) (0x30 + version);
        } else {
            String ba = version + "";
            byte[] byteData = ba.getBytes();
            cmd[0] = byteData[0];
            cmd[1] = byteData[1];
        }
        WriteData(cmd);
        // Only this final write's result is returned; failures of the earlier writes are not
        // reported.
        return WriteData(new byte[]{});
    }
}
