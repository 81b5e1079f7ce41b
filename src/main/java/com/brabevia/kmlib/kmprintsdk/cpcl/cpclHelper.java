/*
 * Builds printer command text for labels, encodes each piece and queues it in the shared static
 * list m_pcmdlist, then sends the whole list through one shared port. A page normally starts with
 * printAreaSize, which clears the list and queues the "!" header line. Builder methods such as
 * Text, Box, Barcode or printBitmapCPCL then append fragments. Print or PoPrint append a closing
 * line, join every fragment into one byte array, write it and clear the list. Some methods skip
 * the list and write straight to m_port, and the query methods send a request and scan the reply.
 * All state is static, so the queue, LanguageEncode and the connection are shared by every caller,
 * and a port must be opened with portOpenBT or PortOpen before anything is sent.
 */
package com.brabevia.kmlib.kmprintsdk.cpcl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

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
 * Nearly every member is static and works on the same queue and port. IsBLEType and the two int
 * fields are the only instance members, and IsBLEType still writes static state.
 */
public class cpclHelper {
    /**
     * Charset name passed to getBytes by most command builders and by PrintData and printText.
     * Encoding() replaces it and also queues a matching ENCODING line.
     */
    public static String LanguageEncode = "";
    /**
     * AutCenter, addCenteredText, PrintTextCPCL and PrintCodepageTextCPCL compare their rotaion
     * argument with this value. On a match they emit a TEXT line and shift or measure along x;
     * otherwise rotaion is used as the command word and y is shifted instead.
     */
    public static String TEXT = "";
    public static String TEXT_Anti_White = "";
    public static String BARCODE = "BARCODE";
    public static String VBARCODE = "VBARCODE";
    public static String TEXT90 = "";
    public static String TEXT180 = "";
    public static String TEXT270 = "";
    public static String EXPANDED_GRAPHICS = "";
    public static String VEXPANDED_GRAPHICS = "";
    public static String COMPRESSED_GRAPHICS = "";
    public static String VCOMPRESSED_GRAPHICS = "";
    public static String EAN8 = "";
    public static String EAN82 = "";
    public static String EAN85 = "";
    public static String EAN13 = "";
    public static String EAN132 = "";
    public static String EAN135 = "";
    public static String F39 = "";
    public static String F39C = "";
    public static String I2OF5 = "";
    public static String I2OF5C = "";
    public static String I2OF5G = "";
    public static String MSI = "";
    public static String MSI10 = "";
    public static String MSI1010 = "";
    public static String MSI1110 = "";
    public static String UPCA = "UPCA";
    public static String UPCA2 = "UPCA2";
    public static String UPCA5 = "UPCA5";
    public static String UPCE = "UPCE";
    public static String UPCE2 = "UPCE2";
    public static String UPCE5 = "UPCE5";
    public static String FIM = "";
    public static String CODABAR = "CODABAR";
    public static String CODABAR16 = "CODABAR16";
    /**
     * Align() sends one of these strings as the whole command line, for example CENTER becomes
     * "CENTER\r\n".
     */
    public static String RIGHT = "RIGHT";
    public static String LEFT = "LEFT";
    public static String CENTER = "CENTER";
    public static String POSTNET = "POSTNET";
    public static String UCCEAN128 = "UCCEAN128";
    public static String CONCAT = "CONCAT";
    public static String VCONCAT = "VCONCAT";
    /**
     * getEndStatus searches the bytetohex text of each reply for this marker with lastIndexOf.
     */
    public static String ENDSTATUS = "CC";

    public static String code39 = "39";
    public static String code39C = "";
    public static String code93 = "93";
    public static String code128 = "128";

    private static String m_printer;
    /**
     * Shared connection used by every send and read. It stays null until PortOpen or portOpenBT
     * assigns it, and the methods that call it directly do not check for null.
     */
    static IPort m_port;

    public static boolean isHex = false;
    /**
     * Gates logcat; when false, nothing is printed to standard output.
     */
    public static boolean isLog = false;
    public static boolean isReadLog = false;
    public static boolean isTime = false;
    public static boolean isWriteLog = false;

    public static String PRINT_NAME = "";
    public static String PRINT_NAME_A300 = "";
    public static String PRINT_NAME_A330 = "";
    public static String PRINT_NAME_A310 = "";
    public static String PRINT_NAME_BMA3 = "";
    public static String PRINT_NAME_BMAU32S_SC = "";
    public static String PRINT_NAME_F35 = "";
    public static String PRINT_NAME_A350 = "";
    public static String PRINT_NAME_A390 = "";
    public static String PRINT_NAME_A388 = "";
    public static String PRINT_NAME_A398 = "";
    public static String PRINT_NAME_300BU = "";
    public static int BetweenWriteAndReadDelay = 1500;
    private static Context m_context;
    /**
     * True only after an OpenPort call returned 0. portClose sets it to the negation of the close
     * result.
     */
    private static boolean m_isconnected;
    private static boolean m_isble;
    private static String m_portType = "";
    public static final int PAGE_STYPE_RECEIPT = 0x30;
    public static final int PAGE_STYPE_LABEL = 0x31;
    public static final int PAGE_STYPE_LEFT_TOP_BM = 0x32;
    public static final int PAGE_STYPE_LEFT_BEL_BM = 0x33;
    public static final int PAGE_STYPE_RIGHT_TOP_BM = 0x34;
    public static final int PAGE_STYPE_RIGHT_BEL_BM = 0x35;
    public static final int PAGE_STYPE_CENTRAL_TOP_BM = 0x36;
    public static final int PAGE_STYPE_CENTRAL_BEL_BM = 0x37;
    public static final int PAGE_STYPE_2INCH_LEFT_TOP_BM = 0x38;
    public static final int PAGE_STYPE_2INCH_LEFT_BEL_BM = 0x39;
    /**
     * The single "set" byte that setPaperFourInch passes to setOrder.
     */
    public static final byte SETTING_PAPER = (byte) 0xCE;

    public static final int ACTIVITY_IMAGE_FILE = 1;
    public static final int ACTIVITY_PRNFILE = 2;
    public static final int ACTIVITY_CONNECT_BT = 3;
    public static final int ACTIVITY_CONNECT_WIFI = 4;

    /**
     * The only paper values setPaperFourInch accepts are 0, 2, 4, 5 and 6; 1 and 3 fall into its
     * -2 branch.
     */
    public static final int Paper_FourInch_Receipt = 0;
    public static final int Paper_FourInch_Label = 2;
    public static final int Paper_FourInch_TWO_BM = 4;
    public static final int Paper_FourInch_THREE_BM = 5;
    public static final int Paper_FourInch_FOUR_BM = 6;

    /**
     * Returned by printBitmap when parts is not positive and by printBitmapCPCL for a null bitmap.
     */
    public static final int ERROR_PARAMRTER = -2;

    /**
     * Pending command fragments in the order they will be sent. Each entry is the encoded array
     * itself, not a copy. printAreaSize clears the list, and so do Print with a nonzero count and
     * PoPrint. Anything queued before a printAreaSize call is therefore discarded.
     */
    public static ArrayList<byte[]> m_pcmdlist = new ArrayList<byte[]>();
    public int BitmapWidth = 0;
    public int PrintDataHeight = 0;

    /**
     * Reads one byte at a time until read() returns -1 and returns everything collected. The
     * caller keeps ownership of the stream, which is not closed here.
     */
    private static byte[] istream2Bytes(InputStream in) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        int b = 0;
        while ((b = in.read()) != -1) {
            swapStream.write(b);
        }
        byte[] in2b = swapStream.toByteArray();
        swapStream.close();
        return in2b;
    }

    /**
     * Writes each byte as a signed decimal followed by a space, so {27, -1} becomes "27 -1 ". A
     * null array gives an empty result.
     */
    public static String bytetoString(byte[] bt) {
        String s = "";
        if (bt != null) {
            for (int i = 0, len = bt.length; i < len; i++) {
                s += bt[i] + " ";
            }
        }
        return s;
    }

    /**
     * Unboxes the list element by element into a new array of the same length. listToBytes uses it
     * after flattening the queue.
     */
    public static byte[] byteListToByteArray(List<Byte> byteList) {
        byte[] byteArray = new byte[byteList.size()];
        for (int i = 0, len = byteArray.length; i < len; i++) {
            byteArray[i] = byteList.get(i);
        }

        return byteArray;
    }

    /**
     * Appends one String.format result per byte. getPrintModel, getPrintName and getEndStatus
     * divide a match position in this text by three to recover the byte position, so those callers
     * expect three characters per byte.
     */
    public static String bytetohex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length);
        for (byte b : a)
            sb.append(String.format("", b));
        return sb.toString();
    }

    public static void logcat(String sb) {
        if (isLog)
            System.out.println(sb);
    }

    public static boolean IsOpened() {
        return m_isconnected;
    }

    /**
     * Only affects ports later created by PortOpen, which passes m_isble to the new port before
     * opening it; portOpenBT does not apply it.
     */
    public void IsBLEType(boolean isBle) {
        m_isble = isBle;
    }

    public static String PortType() {
        return m_portType;
    }

    /**
     * Expects "Bluetooth,<address>". A trimmed string of four characters or fewer returns -1. The
     * first comma-separated token must equal "Bluetooth" exactly and there must be exactly two
     * tokens, so "Bluetooth,X" opens X, while "Bluetooth,X,Y" or any other prefix returns -1.
     * Otherwise the OpenPort code is returned, and 0 marks the port connected.
     */
    public static int PortOpen(String address) {
        if (address.trim().length() <= 4)
            return -1;
        String[] sTemp = address.split(",");
        if (sTemp[0].equals("Bluetooth")) {
            if (sTemp.length != 2) {
                return -1;
            }
            // Uses the context stored by an earlier portOpenBT call; m_context is not assigned
            // anywhere else.
            m_port = new BTOperator(m_context, PRINT_NAME);

            // The BLE flag is set on the new port before OpenPort, so the connection attempt
            // already uses it.
            m_port.IsBLEType(m_isble);
            int r = m_port.OpenPort(sTemp[1]);
            m_isconnected = (r == 0);
            m_portType = "Bluetooth";
            return r;
        }
        return -1;
    }

    /**
     * Stores the context for later PortOpen calls and replaces any previous port object. It
     * returns OpenPort's code, and only 0 counts as connected.
     */
    public static int portOpenBT(Context context, String address) {
        m_context = context;
        m_port = new BTOperator(context, PRINT_NAME);
        int r = m_port.OpenPort(address);
        m_isconnected = (r == 0);
        m_portType = "Bluetooth";
        return r;
    }

    public static int portOpenWIFI(Context context, String address) {
        return 0;

    }

    /**
     * With no port, the close counts as successful. If ClosePort returns false, m_isconnected
     * stays true.
     */
    public static boolean portClose() {
        boolean r = (m_port != null ? m_port.ClosePort() : true);
        m_isconnected = !r;
        return r;
    }

    /**
     * ReadData and WriteData below pass straight through to the current port and need one to have
     * been opened first.
     */
    public static byte[] ReadData(int iSize) {
        return m_port.ReadData(iSize);
    }

    public static int WriteData(byte[] buffer) {
        return m_port.WriteData(buffer);
    }

    /**
     * Sends the text immediately, bypassing m_pcmdlist, encoded with LanguageEncode.
     */
    public static int PrintData(String data) throws UnsupportedEncodingException {
        return m_port.WriteData(data.getBytes(LanguageEncode));
    }

    /**
     * Returns false when the file cannot be read. Only a -1 from WriteData counts as a failed
     * write.
     */
    public static boolean PrintBinaryFile(String fileReadPath) {

        byte[] data = readFileBytes(fileReadPath);
        return data != null && m_port.WriteData(data) != -1;
    }

    /**
     * Returns null for a missing path, a directory or an unreadable file, and also when reading
     * throws, after printing the stack trace. Otherwise it copies the file in 1024-byte chunks.
     */
    private static byte[] readFileBytes(String filePath) {
        File file;
        try {
            file = new File(filePath);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                return null;
            }

            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len = 0;

            while ((len = fis.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }

            byte[] _bytes = baos.toByteArray();

            fis.close();
            baos.flush();
            baos.close();
            return _bytes;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a new page: the queue is cleared first, so earlier pending fragments are dropped, and
     * then the header is queued. For example, printAreaSize("0","200","200","400","1") queues "! 0
     * 200 200 400 1\r\n".
     */
    public static int printAreaSize(String offset, String hormag, String vermag, String height, String qty) {
        m_pcmdlist.clear();
        return addCmd(("" + "! " + offset + " " + hormag + " " + vermag + " " + height + " " + qty + "\r\n"));
    }

    /**
     * Encodes with LanguageEncode. It returns 1 when the fragment is queued and 0 when the charset
     * is not supported.
     */
    private static int addCmd(String cmd) {

        int r = 0;
        try {
            r = addCmd(cmd.getBytes(LanguageEncode));
        } catch (UnsupportedEncodingException e) {
            // unsupported encoding: the command is dropped
        }
        return r;
    }

    /**
     * Always appends and always returns 1.
     */
    private static int addCmd(byte[] cmd) {
        m_pcmdlist.add(cmd);
        return 1;
    }

    /**
     * LanguageEncode changes before the ENCODING line is built, so that line and every later
     * fragment use the new charset. Fragments already queued keep the bytes they were encoded
     * with.
     */
    public static int Encoding(String type) {
        LanguageEncode = type;
        return addCmd("ENCODING " + type + "\r\n");
    }

    /**
     * Same flow as Print(1) but closes with POPRINT. It always writes the joined queue, clears it
     * afterwards and returns WriteData's result.
     */
    public static int PoPrint() {
        addCmd("POPRINT\r\n");
        byte[] sendData = listToBytes(m_pcmdlist);
        int ret = WriteData(sendData);
        m_pcmdlist.clear();
        return ret;
    }

    /**
     * Concatenates the arrays in list order, for example [{1,2},{3}] becomes {1,2,3}. It returns
     * null for a null or empty list. Print and PoPrint add their closing line first, so the list
     * they pass is never empty.
     */
    public static byte[] listToBytes(List<byte[]> tabs) {
        if (tabs == null || tabs.size() == 0) {
            return null;
        }
        List<Byte> bytesList = new ArrayList<Byte>();
        for (int i = 0; i < tabs.size(); i++) {
            byte[] single = tabs.get(i);
            for (int j = 0; j < single.length; j++) {
                bytesList.add(single[j]);
            }
        }
        return byteListToByteArray(bytesList);
    }

    public static int Abort() {
        return addCmd("END\r\n");
    }

    public static int BackFeed(String offset) {
        return addCmd("BACKFEED " + offset + "\r\n");
    }

    /**
     * The type string alone forms the line, so callers pass one of RIGHT, LEFT or CENTER, or
     * another full command word.
     */
    public static int Align(String type) {
        return addCmd(type + "\r\n");
    }

    public static int Contrast(String level) {
        return addCmd("CONTRAST " + level + "\r\n");
    }

    public static int SetSp(String tracking) {
        return addCmd("SETSP " + tracking + "\r\n");
    }

    /**
     * The line is built positionally as barcodeFont, height, typeThickness, textAlignment, textX,
     * y, textInfo, codestr, whatever the parameter names suggest. When underline is true, the
     * barcode line is wrapped between "BARCODE-TEXT font x1 y1" and "BARCODE-TEXT OFF". The result
     * is queued as one fragment.
     */
    public static int Barcode(String barcodeFont, String height, String typeThickness, String textAlignment, String textX, String y, String textInfo, boolean underline,
                              String font, String x1, String y1, String codestr) {
        String cmd = barcodeFont + " " + height + " " + typeThickness + " " + textAlignment + " " + textX + " " + y + " " + textInfo + " " + codestr + "\r\n";
        if (underline) {
            cmd = "BARCODE-TEXT " + font + " " + x1 + " " + y1 + "\r\n" + cmd + "BARCODE-TEXT OFF\r\n";
        }
        return addCmd(cmd);
    }

    public static int Box(String xstart, String ystart, String xend, String yend, String thickness) {
        return addCmd("BOX " + xstart + " " + ystart + " " + xend + " " + yend + " " + thickness + "\r\n");
    }

    public static int Beep(String key) throws UnsupportedEncodingException {
        return addCmd((("BEEP " + key + "\r\n")).getBytes(LanguageEncode));
    }

    /**
     * horizontal and font are joined with no space between them: horizontal 1 and font 2 give
     * "BACKGROUND 12 0 x y content".
     */
    public static int PrintBackground(int x, int y, int font, int horizontal, String content) throws UnsupportedEncodingException {
        String cmd = "BACKGROUND " + horizontal + "" + font + " 0 " + x + " " + y + " " + content + "\r\n";
        return addCmd(cmd.getBytes(LanguageEncode));
    }

    /**
     * Centers text inside width by estimating its printed size as encoded byte count × charWidth /
     * 2. Each byte therefore counts as half a character cell. Example: font 55 (charWidth 16), 10
     * bytes, width 400, x 20 gives (400 − 80) / 2 + 20 = 180.
     */
    public static int AutCenter(String rotaion, String x, String y, int width, int font, String content) throws UnsupportedEncodingException {
        // approximate dot width per font, used to center the text inside width
        int charWidth = 24;
        if (font == 55) {
            charWidth = 16;
        } else if (font == 1) {
            charWidth = 3;
        } else if (font == 3) {
            charWidth = 20;
        } else if (font == 4) {
            charWidth = 32;
        }
        String cmd;
        // Horizontal case: the centered offset is added to x. Otherwise rotaion becomes the
        // command word and the offset is added to y instead.
        if (rotaion.equals(TEXT)) {
            cmd = "TEXT " + font + " 0 "
                    + (int) ((width - (float) content.getBytes("").length * charWidth / 2.0F) / 2.0F + Integer.parseInt(x))
                    + " " + y + " " + content + "\r\n";
        } else {
            cmd = rotaion + " " + font + " 0 " + x + " "
                    + (int) ((width - (float) content.getBytes("").length * charWidth / 2.0F) / 2.0F + Integer.parseInt(y))
                    + " " + content + "\r\n";
        }
        return addCmd(cmd.getBytes(LanguageEncode));
    }

    /**
     * Wraps content into several TEXT lines stacked downward from y. Bold and magnification, when
     * requested, apply only to this block.
     */
    public static int AutLine(String x, String y, int width, int font, boolean bold, boolean doubleSize, String content)
            throws UnsupportedEncodingException {
        // After this check font is 3, 4, 8 or 55, so lineHeight below resolves to 20, 32, 24 or 16
        // dots.
        if (font != 3 && font != 4 && font != 8 && font != 55) {
            font = 8;
        }
        int lineHeight = 8;
        if (font == 0) {
            lineHeight = "windows-874".equals(LanguageEncode) ? 48 : 24;
        } else if (font == 1) {
            lineHeight = !"windows-874".equals(LanguageEncode) ? 17 : 24;
        } else if (font == 2) {
            lineHeight = 8;
        } else if (font == 3) {
            lineHeight = 20;
        } else if (font == 4) {
            lineHeight = 32;
        } else if (font == 55) {
            lineHeight = 16;
        } else {
            lineHeight = 24;
        }
        // width is raised to at least one line height, or two for doubleSize, so maxBytes is never
        // below 2.
        if (doubleSize) {
            if (width < lineHeight * 2) {
                width = lineHeight * 2;
            }
        } else if (width < lineHeight) {
            width = lineHeight;
        }
        // Characters per line times two bytes. Example: width 384 with font 8 (24 dots) gives 384
        // / 24 × 2 = 32 bytes. With doubleSize it is 384 / 48 × 2 = 16.
        int maxBytes = (doubleSize ? width / (lineHeight * 2) : width / lineHeight) * 2;

        // split the content into lines of at most maxBytes encoded bytes
        List<String> lines = new ArrayList<String>();
        String line = "";
        int lineBytes = 0;
        // A line closes as soon as its byte total reaches or passes maxBytes. A multi-byte
        // character can therefore push a line past the limit by up to its length minus one.
        for (int i = 0; i < content.length(); i++) {
            String ch = "" + content.charAt(i);
            lineBytes += ch.getBytes(LanguageEncode).length;
            line = line + ch;
            if (lineBytes >= maxBytes) {
                lines.add(line);
                line = "";
                lineBytes = 0;
            }
        }
        // Keeps the final partial line, which is shorter than maxBytes.
        if (!TextUtils.isEmpty(line)) {
            lines.add(line);
        }

        String cmd = "";
        // Line i is placed at y + i × lineHeight, doubled for doubleSize. For example, y 100 with
        // font 8 doubled gives 100, 148, 196.
        for (int i = 0; i < lines.size(); i++) {
            cmd = cmd + "TEXT " + font + " 0 " + x + " "
                    + (Integer.parseInt(y) + i * lineHeight * (doubleSize ? 2 : 1)) + " " + lines.get(i) + "\r\n";
        }
        // SETMAG and SETBOLD are queued before the text and reset to 1 1 and 0 after it, so the
        // styling does not leak into later fragments.
        if (doubleSize) {
            SetMag("2", "2");
        }
        if (bold) {
            SetBold("1");
        }
        int ret = addCmd(cmd.getBytes(LanguageEncode));
        if (doubleSize) {
            SetMag("1", "1");
        }
        if (bold) {
            SetBold("0");
        }
        return ret;
    }

    /**
     * Repeats AutLine's font normalization, line height and wrapping rules but queues nothing; it
     * only returns the block height. Three lines of font 55 give 48 dots, or 96 with doubleSize.
     * Any change to AutLine's rules must be mirrored here.
     */
    public static int getAutLineHeight(String x, String y, int width, int font, boolean bold, boolean doubleSize, String content)
            throws UnsupportedEncodingException {
        if (font != 3 && font != 4 && font != 8 && font != 55) {
            font = 8;
        }
        int lineHeight = 8;
        if (font == 0) {
            lineHeight = "windows-874".equals(LanguageEncode) ? 48 : 24;
        } else if (font == 1) {
            lineHeight = !"windows-874".equals(LanguageEncode) ? 17 : 24;
        } else if (font == 2) {
            lineHeight = 8;
        } else if (font == 3) {
            lineHeight = 20;
        } else if (font == 4) {
            lineHeight = 32;
        } else if (font == 55) {
            lineHeight = 16;
        } else {
            lineHeight = 24;
        }
        int max;
        if (doubleSize) {
            max = Math.max(width, lineHeight * 2);
        } else {
            max = Math.max(width, lineHeight);
        }
        int maxBytes = (doubleSize ? max / (lineHeight * 2) : max / lineHeight) * 2;

        List<String> lines = new ArrayList<String>();
        String line = "";
        int lineBytes = 0;
        for (int i = 0; i < content.length(); i++) {
            String ch = "" + content.charAt(i);
            lineBytes += ch.getBytes(LanguageEncode).length;
            line = line + ch;
            if (lineBytes >= maxBytes) {
                lines.add(line);
                line = "";
                lineBytes = 0;
            }
        }
        if (!TextUtils.isEmpty(line)) {
            lines.add(line);
        }
        return lines.size() * lineHeight * (doubleSize ? 2 : 1);
    }

    /**
     * Brackets one TL call with bold and magnification switches that are reset afterwards. Because
     * of TL's argument order, the queued line reads "id 0 x y 0 fontSize content".
     */
    public static int AutLine2(String x, String y, String fontSize, int id, boolean bold, boolean doubleSize, String content)
            throws UnsupportedEncodingException {
        if (bold) {
            SetBold("1");
        }
        if (doubleSize) {
            SetMag("2", "2");
        }
        int ret = TL(x, y, "0", id, "0", fontSize, content);
        if (bold) {
            SetBold("0");
        }
        if (doubleSize) {
            SetMag("1", "1");
        }
        return ret;
    }

    /**
     * options is a bit mask: 0x01 bold, 0x02 inverse, 0x04 double width, 0x08 double height. font
     * is a dot size mapped to a font ID: 1→"1", 16→"55", 24→"8", 48→"4", and anything else →"55".
     * ww is the dot size later used to size the inverse bar, with 24 used for font 1. It always
     * returns 0, whatever the queued calls returned.
     */
    public static int PrintTextCPCL(String rotaion, int font, String x, String y, String data, int options,

                                    boolean IsAlignMiddle, int middleWidth) throws UnsupportedEncodingException {

        int ww = font;
        if (font == 1) {
            ww = 24;
        }

        int bold = 0;
        if ((options & 0x01) == 0x01) {
            bold = 1;
        }
        int inverse = 0;
        if ((options & 0x02) == 0x02) {
            inverse = 1;
        }
        boolean doubleWidth = false;
        if ((options & 0x04) == 0x04) {
            doubleWidth = true;
        }

        boolean doubleHeight = false;
        if ((options & 0x08) == 0x08) {
            doubleHeight = true;
        }

        if (bold == 1) {
            SetBold("1");
        }
        if (doubleHeight) {
            SetMag("1", "2");
        }
        if (doubleWidth) {
            SetMag("2", "1");
        }
        // With both doubling bits set, three SETMAG lines are queued: "1 2", "2 1" and finally "2
        // 2".
        if ((doubleWidth & doubleHeight)) {
            SetMag("2", "2");
        }

        String fontID = "55";
        if (font == 1) {
            fontID = "1";
        } else if (font == 16) {
            fontID = "55";
        } else if (font == 24) {
            fontID = "8";
        } else if (font == 48) {
            fontID = "4";
        }
        // Centered text goes through addCenteredText, which parses fontID and makes its own width
        // estimate. Otherwise the text is queued at x, y with size "0".
        if (IsAlignMiddle) {
            addCenteredText(rotaion, x, y, middleWidth, Integer.parseInt(fontID), doubleWidth, data);
        } else {
            Text(rotaion, fontID, "0", x, y, data);
        }

        // Magnification is reset before the inverse bars are queued. Bold stays on until the very
        // end.
        if (doubleHeight | doubleWidth) {
            SetMag("1", "1");
        }
        if (inverse == 1) {
            float len = 0;
            if (rotaion.equals(TEXT)) {
                int x0 = Integer.parseInt(x);
                if (doubleWidth) {
                    len = x0 + ww * (data.getBytes("").length);
                } else {
                    len = x0 + ww * (data.getBytes("").length) / 2f;
                }

                if (doubleHeight) {
                    if (IsAlignMiddle) {
                        InverseLine(x, y, "" + middleWidth, y, "" + ww * 2);
                    } else {
                        InverseLine(x, y, "" + len, y, "" + ww * 2);
                    }

                } else {
                    if (IsAlignMiddle) {
                        InverseLine(x, y, "" + middleWidth, y, "" + ww);
                    } else {
                        InverseLine(x, y, "" + len, y, "" + ww);
                    }

                }
            } else {
                // Rotated case: the bar runs along y, from y to len, or to y + middleWidth when
                // centered. It sits at x − ww (x − 2ww with double height).
                int y0 = Integer.parseInt(y);
                if (doubleWidth) {
                    len = y0 + ww * (data.getBytes("").length);
                } else {
                    len = y0 + ww * (data.getBytes("").length) / 2f;
                }

                int x0 = Integer.parseInt(x);
                if (doubleHeight) {
                    if (IsAlignMiddle) {
                        x0 = x0 - ww * 2;
                        String lineY = "" + (Integer.parseInt(y) + middleWidth);
                        InverseLine(x0 + "", y, x0 + "", lineY, "" + ww * 2);
                    } else {
                        x0 = x0 - ww * 2;
                        InverseLine(x0 + "", y, x0 + "", len + "", "" + ww * 2);
                    }

                } else {
                    if (IsAlignMiddle) {
                        x0 = x0 - ww;
                        String lineY = "" + (Integer.parseInt(y) + middleWidth);
                        InverseLine(x0 + "", y, x0 + "", lineY, "" + ww);
                    } else {
                        x0 = x0 - ww;
                        InverseLine(x0 + "", y, x0 + "", len + "", "" + ww);
                    }

                }
            }
        }
        if (bold == 1) {
            SetBold("0");
        }
        return 0;
    }

    /**
     * charWidth per font: 1→3, 8→24, 55→16, 3→20, 4→32, otherwise 24. The text width is bytes ×
     * charWidth, halved unless doubleWidth. The centered coordinate is (width − textWidth) / 2
     * plus x in the TEXT case, or plus y otherwise. The line is queued through addCmd(String), so
     * LanguageEncode applies.
     */
    private static int addCenteredText(String rotaion, String x, String y, int width, int font, boolean doubleWidth,
                                       String content) throws UnsupportedEncodingException {
        int charWidth = 3;
        if (font != 1) {
            if (font == 8) {
                charWidth = 24;
            } else if (font == 55) {
                charWidth = 16;
            } else if (font == 3) {
                charWidth = 20;
            } else if (font == 4) {
                charWidth = 32;
            } else {
                charWidth = 24;
            }
        }
        String cmd;
        if (rotaion.equals(TEXT)) {
            byte[] bytes = content.getBytes("");
            float textWidth = doubleWidth ? (float) bytes.length * charWidth : (float) bytes.length * charWidth / 2.0F;
            cmd = "TEXT " + font + " 0 " + (int) ((width - textWidth) / 2.0F + Integer.parseInt(x)) + " " + y + " "
                    + content + "\r\n";
        } else {
            float textWidth = doubleWidth
                    ? (float) content.getBytes("").length * charWidth
                    : (float) content.getBytes("").length * charWidth / 2.0F;
            cmd = rotaion + " " + font + " 0 " + x + " " + (int) ((width - textWidth) / 2.0F + Integer.parseInt(y))
                    + " " + content + "\r\n";
        }
        return addCmd(cmd);
    }

    /**
     * Like PrintTextCPCL without centering. fontID is "1" for font 1 and "0" otherwise. ww depends
     * on LanguageEncode: it is 17 for font 1, or 24 under "windows-874"; for other fonts it is 24,
     * or 48 under "windows-874". The byte count uses LanguageEncode. Always returns 0.
     */
    public static int PrintCodepageTextCPCL(String rotaion, int font, String x, String y, String data, int options

    ) throws UnsupportedEncodingException {
        int ww = 24;
        if (font == 1) {
            if (!"windows-874".equals(LanguageEncode))
                ww = 17;
        } else {
            if ("windows-874".equals(LanguageEncode))
                ww = 48;
        }

        int bold = 0;
        if ((options & 0x01) == 0x01) {
            bold = 1;
        }
        int inverse = 0;
        if ((options & 0x02) == 0x02) {
            inverse = 1;
        }
        boolean doubleWidth = false;
        if ((options & 0x04) == 0x04) {
            doubleWidth = true;
        }

        boolean doubleHeight = false;
        if ((options & 0x08) == 0x08) {
            doubleHeight = true;
        }

        if (bold == 1) {
            SetBold("1");
        }
        if (doubleHeight) {
            SetMag("1", "2");
        }
        if (doubleWidth) {
            SetMag("2", "1");
        }
        if ((doubleWidth & doubleHeight)) {
            SetMag("2", "2");
        }

        String fontID = "0";
        if (font == 1) {
            fontID = "1";
        }

        Text(rotaion, fontID, "0", x, y, data);


        if (doubleHeight | doubleWidth) {
            SetMag("1", "1");
        }
        if (inverse == 1) {
            float len = 0;
            if (rotaion.equals(TEXT)) {
                int x0 = Integer.parseInt(x);
                // Under "windows-874" each byte advances ww / 2. Example: font 0, ww 48, 6 bytes,
                // no double width gives len = x + 24 × 6 / 2 = x + 72.
                if (doubleWidth) {
                    len = x0 + ("windows-874".equals(LanguageEncode) ? ww / 2 : ww) * (data.getBytes(LanguageEncode).length);
                } else {
                    len = x0 + ("windows-874".equals(LanguageEncode) ? ww / 2 : ww) * (data.getBytes(LanguageEncode).length) / 2f;
                }
                if (doubleHeight) {
                    InverseLine(x, y, "" + len, y, "" + ww * 2);
                } else {
                    InverseLine(x, y, "" + len, y, "" + ww);
                }
            } else {
                int y0 = Integer.parseInt(y);
                if (doubleWidth) {
                    len = y0 + ("windows-874".equals(LanguageEncode) ? ww / 2 : ww) * (data.getBytes(LanguageEncode).length);
                } else {
                    len = y0 + ("windows-874".equals(LanguageEncode) ? ww / 2 : ww) * (data.getBytes(LanguageEncode).length) / 2f;
                }

                int x0 = Integer.parseInt(x);
                if (doubleHeight) {
                    x0 = x0 - ww * 2;
                    InverseLine(x0 + "", y, x0 + "", len + "", "" + ww * 2);
                } else {
                    x0 = x0 - ww;
                    InverseLine(x0 + "", y, x0 + "", len + "", "" + ww);
                }
            }
        }
        if (bold == 1) {
            SetBold("0");
        }
        return 0;
    }

    /**
     * Crops the region starting at (x, y) with the given size. Bitmap.createBitmap throws
     * IllegalArgumentException when that region falls outside the source bitmap.
     */
    public static Bitmap Tobitmap(Bitmap bitmap, int width, int height, int x, int y) {
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /**
     * Prints the bitmap as parts separate pages. Each strip gets its own printAreaSize header and
     * its own Print(1), so every strip is sent immediately and anything queued earlier is
     * discarded. Only the first strip uses yPosition; later strips are drawn at y 0. The result is
     * that of the last printBitmapCPCL call.
     */
    public static int printBitmap(int xPosition, int yPosition, int algorithm, Bitmap bitmap, int printpackagemode,
                                  boolean addForm, int parts) {
        if (parts <= 0) {
            return ERROR_PARAMRTER;
        }
        // the bitmap is printed as separate horizontal strips
        int partHeight = bitmap.getHeight() / parts;
        int top = 0;
        int ret = 0;
        for (int i = 0; i < parts; i++) {
            printAreaSize("0", "200", "200", "" + partHeight, "1");
            ret = printBitmapCPCL(Tobitmap(bitmap, bitmap.getWidth(), partHeight, 0, top), xPosition,
                    i == 0 ? yPosition : 0, algorithm, printpackagemode, 0);
            // FORM goes on the last regular strip only when the height divides evenly; otherwise
            // the remainder page below carries it. Example: height 1000 with parts 3 gives
            // partHeight 333, leaving 1 row for an extra page.
            if (bitmap.getHeight() % partHeight == 0 & addForm & i == parts - 1) {
                Form();
            }
            Print(1);
            top += partHeight;
        }
        if (bitmap.getHeight() % partHeight != 0) {
            int printedHeight = partHeight * parts;
            printAreaSize("0", "200", "200", "" + (bitmap.getHeight() - printedHeight), "1");
            ret = printBitmapCPCL(Tobitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() - printedHeight, 0, top),
                    xPosition, 0, algorithm, printpackagemode, 0);
            if (addForm) {
                Form();
            }
            Print(1);
        }
        return ret;
    }

    /**
     * Queues the header "widthBytes height x y " followed by the formatted bit data. widthBytes is
     * the pixel width divided by 8 and rounded up, so 203 px gives 26. It returns -1 when no port
     * exists, even though it only queues, and -3 when the formatted data exceeds 300 × 1024 bytes
     * unless printpackagemode is 2.
     */
    public static int printBitmapCPCL(Bitmap bitmap, int xPosition, int yPosition, int algorithm, int printpackagemode, int mode) {
        if (bitmap == null) {
            return ERROR_PARAMRTER;
        }
        int width = (bitmap.getWidth() % 8 == 0) ? (bitmap.getWidth() / 8) : (bitmap.getWidth() / 8 + 1);
        int height = bitmap.getHeight();
        byte[] bitData = formatBitmap(bitmap, (byte) algorithm, (byte) 0, mode);
        int len = bitData.length;
        // In mode 2, data over 100 KiB only logs the chunk count from Tools.addBytesToList. The
        // chunk size is rounded down to whole rows: for 26-byte rows, 102400 / 26 × 26 = 102388.
        // Smaller data switches the mode to 1.
        if (printpackagemode == 2) {
            if (len > 100 * 1024) {
                Log.d("Print", "printBitmapCPCL-->addBytesToList size: "
                        + Tools.addBytesToList(bitData, 100 * 1024 / width * width).size());
            } else {
                Log.d("Print", "printBitmapCPCL-->packSize<100K");
                printpackagemode = 1;
            }
        }
        byte[] data = new byte[bitData.length * 2];
        int[] dataSize = new int[1];

        if ((printpackagemode != 2) && ((dataSize[0] + bitData.length) > 300 * 1024)) {
            return -3;
        }

        if (m_port == null) {
            return -1;
        }
        len = dataSize[0];

        if (len == 0 || len > bitData.length || printpackagemode == 0) {
            addCmd(("" + width + " " + height + " " + xPosition + " " + yPosition + " ").getBytes());
            addCmd(bitData);
        } else {
            if (printpackagemode == 1) {
                byte[] dataNew = new byte[len];
                System.arraycopy(data, 0, dataNew, 0, len);
                addCmd(("" + width + " " + height + " " + xPosition + " " + yPosition + " " + len + "\r\n").getBytes());
                addCmd(dataNew);

            }
        }

        return 1;
    }

    private static byte[] formatBitmap(Bitmap bitmap, byte printAlgorithm, byte compressAlgorithm, int mode) {
        return formatBitmapData(bitmap, printAlgorithm, compressAlgorithm, mode);
    }

    /**
     * Hands the bitmap to PrinterDataCore with the halftone and scale settings, and forwards mode
     * to PrintDataFormat.
     */
    private static byte[] formatBitmapData(Bitmap bitmap, byte printAlgorithm, byte compressAlgorithm, int mode) {
        PrinterDataCore printData = new PrinterDataCore();

        printData.HalftoneMode = printAlgorithm;

        printData.ScaleMode = compressAlgorithm;

        return printData.PrintDataFormat(bitmap, mode);
    }

    public static int Speed(String levelStr) {
        return addCmd("SPEED " + levelStr + "\r\n");
    }

    /**
     * The queued text starts with "x y width" and has no command word in front. The items follow,
     * each with a trailing space, and a line break comes after every fourth item. Six items a–f
     * give "x y w\r\na b c d \r\ne f ENDCONCAT\r\n".
     */
    public static int Concat(String x, String y, String width, String[] contentTab) {
        int count = 0;
        StringBuilder contentStr = new StringBuilder(x + " " + y + " " + width + "\r\n");
        for (int i = 0, len = contentTab.length; i < len; i++) {
            contentStr.append(contentTab[i] + " ");
            count++;
            if (count % 4 == 0) {
                contentStr.append("\r\n");
                count = 0;
            }
        }
        contentStr.append("ENDCONCAT\r\n");
        return addCmd(contentStr.toString());
    }

    public static int SetBold(String boldent) throws UnsupportedEncodingException {
        return addCmd(("SETBOLD " + boldent + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * Encoded as UTF-8 regardless of LanguageEncode.
     */
    public static int PrintQR(String model, String width, String ECCLevel, String exchata, String scale, String content) {

        String cmd = model + "" + width + " " + ECCLevel + "" + exchata + "" + scale + "" + content + "";

        return addCmd(cmd.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * x and y are space-separated after "PDF-417"; the content follows on the next line. The whole
     * fragment is encoded with LanguageEncode.
     */
    public static int PrintPDF417(String prefix, String x, String y, String moduleWidth, String moduleHeight,
                                  String columns, String level, String content) {
        return addCmd(prefix + " PDF-417 " + x + " " + y + "" + moduleWidth + "" + moduleHeight + "" + columns + ""
                + level + "\r\n" + content + "");
    }

    public static int Form() {
        return addCmd("FORM\r\n");
    }

    /**
     * PRINT is always queued. A nonzero num writes the joined queue, clears it and returns the
     * write result. With 0, the fragments stay queued and 0 is returned, and a later printAreaSize
     * clears them unsent.
     */
    public static int Print(int num) {
        addCmd("PRINT\r\n");
        if (num != 0) {
            byte[] sendData = listToBytes(m_pcmdlist);
            int ret = WriteData(sendData);
            m_pcmdlist.clear();
            return ret;
        }
        return 0;
    }

    /**
     * Queues "rotaion font font_size x y content", encoded with LanguageEncode.
     */
    public static int Text(String rotaion, String font, String font_size, String x, String y, String content) throws UnsupportedEncodingException {

        String cmd = rotaion + " " + font + " " + font_size + " " + x + " " + y + " " + content + "\r\n";
        return addCmd(cmd.getBytes(LanguageEncode));
    }

    public static int InverseLine(String xstart, String ystart, String xend, String yend, String thickness) {
        String cmd = "INVERSE-LINE " + xstart + " " + ystart + " " + xend + " " + yend + " " + thickness + "\r\n";
        return addCmd(cmd);
    }

    public static int Line(String xstart, String ystart, String xend, String yend, String thickness) {
        String cmd = "LINE " + xstart + " " + ystart + " " + xend + " " + yend + " " + thickness + "\r\n";
        return addCmd(cmd);
    }


    /**
     * The width limit is 999 bytes (7992 px) and the height limit 65535 rows; beyond either it
     * returns -1. The file is decoded here for the size check and again inside formatBitmapFile.
     * The header, the data and the closing CRLF are queued as three fragments with no command
     * word, and the CRLF fragment's result is returned.
     */
    public static int Expanded(String x, String y, String content) {
        Bitmap bitmap = BitmapFactory.decodeFile(content);
        int width = (bitmap.getWidth() % 8 == 0) ? (bitmap.getWidth() / 8) : (bitmap.getWidth() / 8 + 1);
        int height = bitmap.getHeight();

        if (((width > 999) | (height > 65535))) {
            return -1;
        }
        byte[] bitData = formatBitmapFile(content, (byte) 0, (byte) 0);
        String cmd = "" + width + " " + height + " " + x + " " + y + " ";
        addCmd(cmd);
        addCmd(bitData);
        return addCmd("\r\n");

    }

    /**
     * Same limits and layout as the path overload, but it formats the given bitmap with the
     * caller's algorithm and mode.
     */
    public static int Expanded(String x, String y, Bitmap bitmap, int algorithm, int mode) {
        int width = (bitmap.getWidth() % 8 == 0) ? (bitmap.getWidth() / 8) : (bitmap.getWidth() / 8 + 1);
        int height = bitmap.getHeight();

        if (((width > 999) | (height > 65535))) {
            return -1;
        }

        byte[] bitData = formatBitmap(bitmap, (byte) algorithm, (byte) 0, mode);

        String cmd = "" + width + " " + height + " " + x + " " + y + " ";
        addCmd(cmd);
        addCmd(bitData);
        return addCmd("\r\n");

    }

    /**
     * Always formats with mode 0.
     */
    private static byte[] formatBitmapFile(String path, byte printAlgorithm, byte compressAlgorithm) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int mSaveWidth = bitmap.getWidth();
        int mSaveHeight = bitmap.getHeight();
        return formatBitmap(bitmap, printAlgorithm, compressAlgorithm, 0);
    }


    public static int Count(String s) {
        String cmd = "COUNT " + s + "\r\n";
        return addCmd(cmd);
    }

    public static int SetMag(String xSize, String ySize) {
        String cmd = "SETMAG " + xSize + " " + ySize + "\r\n";
        return addCmd(cmd);
    }

    /**
     * A null or empty name returns -1. Otherwise a COUNTRY line is queued, encoded with
     * LanguageEncode.
     */
    public static int Country(String countryName) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(countryName)) {
            return -1;
        }
        if ("".equals(countryName)) {
            setKhmerSwitch(true);
            return setKhemrOrder();
        } else {
            String cmd = "COUNTRY " + countryName + "\r\n";
            return addCmd(cmd.getBytes(LanguageEncode));
        }
    }

    /**
     * Immediate write that bypasses m_pcmdlist.
     */
    public static int printText(String content) throws UnsupportedEncodingException {
        return m_port.WriteData(content.getBytes(LanguageEncode));
    }

    /**
     * Reads the whole stream as UTF-8 and replaces every occurrence of each map key with its
     * value, skipping null values, then sends the result at once through PrintData. Keys are
     * visited in HashMap iteration order, which is unspecified, so overlapping keys can resolve
     * differently. It returns 1 when the stream or the map is null.
     */
    public static int printSingleInterface(InputStream in, HashMap<String, String> map) throws IOException {
        if (in != null && map != null) {
            String content = new String(istream2Bytes(in), StandardCharsets.UTF_8);
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (value != null) {
                    content = content.replace(key, value);
                }
            }
            return PrintData(content);
        }
        return 1;
    }

    /**
     * Template variant that reads a file. The stream is closed in finally even if reading fails,
     * and the result is written directly with WriteData.
     */
    public static int printSingleInterface(String path, HashMap<String, String> map) throws IOException {
        if (path == null || map == null) {
            return 1;
        }
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        String content;
        try {
            content = new String(istream2Bytes(fis), StandardCharsets.UTF_8);
        } finally {
            fis.close();
        }
        for (String key : map.keySet()) {
            content = content.replace(key, map.get(key));
        }
        return WriteData(content.getBytes(""));
    }

    public static void sendUpdateToPrint(int type, InputStream in, setOnProgress progress) {
    }

    public static int Wait(String milliseconds) throws UnsupportedEncodingException {
        String cmd = "WAIT " + milliseconds + "\r\n";
        return addCmd(cmd.getBytes(LanguageEncode));
    }

    public static int Postfeed(String line) throws UnsupportedEncodingException {
        String cmd = "POSTFEED " + line + "\r\n";
        return addCmd(cmd.getBytes(LanguageEncode));
    }

    public static int Prefeed(String line) throws UnsupportedEncodingException {
        String cmd = "PREFEED " + line + "\r\n";
        return addCmd(cmd.getBytes(LanguageEncode));
    }

    /**
     * The line is built as id, y, rotaion, x, font, font_size, content, which is not the parameter
     * order. TL("0","5","7",2,"F","S","t") queues "2 7 0 5 F S t".
     */
    public static int TL(String rotaion, String x, String y, int id, String font, String font_size, String content) throws UnsupportedEncodingException {
        String cmd = id + " " + y + " " + rotaion + " " + x + " " + font + " " + font_size + " " + content + "\r\n";
        return addCmd(cmd.getBytes(LanguageEncode));
    }

    public static int Underline(boolean input) {
        return addCmd(input ? "UNDERLINE ON\r\n" : "UNDERLINE OFF\r\n");

    }

    /**
     * Written straight to the port, outside the page queue, with the "! U1" prefix.
     */
    public static int RowSetBold(String b) throws UnsupportedEncodingException {
        String cmd = "! U1 SETBOLD " + b + "\r\n";
        return m_port.WriteData(cmd.getBytes(LanguageEncode));
    }


    public static int Setlf(String strCpclPrtImgH) throws UnsupportedEncodingException {
        String cmd = "! U! SETLP " + strCpclPrtImgH + "\r\n";
        return m_port.WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * Uses the port's String overload, so LanguageEncode is not applied here.
     */
    public static int RowSetX(String x) {
        String cmd = "! U1 LMARGIN " + x + "\r\n";
        return m_port.WriteData(cmd);
    }

    public static int Setlp(String shape, String size, String linespace) throws UnsupportedEncodingException {
        String cmd = "! U1 SETLP " + shape + " " + size + " " + linespace + "\r\n";
        return m_port.WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * The argument itself forms the whole line.
     */
    public static int PageWidth(String pagewidth) throws UnsupportedEncodingException {
        String cmd = pagewidth + "\r\n";
        return addCmd(cmd.getBytes(LanguageEncode));
    }

    public static void setSelf() {
        m_port.WriteData(new byte[]{});
    }

    public static void openEndStatic(boolean state) {
        if (state) {
            WriteData(new byte[]{});
        } else {
            WriteData(new byte[]{});
        }
    }

    /**
     * The byte at index 28 of the fixed sequence is set to 0x31 when isKM is true and 0x30
     * otherwise. The sequence is queued, not sent, and 1 is returned.
     */
    public static int setKhmerSwitch(boolean isKM) {
        byte[] cmd = {
                0x1b, 0x1c, 0x26, 0x20,
                0x56, 0x31, 0x20,
                0x73, 0x65, 0x74, 0x76, 0x61, 0x6c,
                0x20, 0x22,
                0x6b, 0x68, 0x6d, 0x65, 0x72, 0x5f,
                0x6d, 0x6f, 0x64, 0x65,
                0x22, 0x20,
                0x22, 0x30, 0x22,
                0x0d, 0x0a

        };
        if (isKM) {
            cmd[28] = 0x31;
        } else {
            cmd[28] = 0x30;
        }

        if (addCmd(cmd) == -1) return -1;

        return 1;

    }

    /**
     * First reads until a 500 read returns nothing, so that stale input is not taken as the
     * answer. It then sends the query and waits with a 2000 read. The reply must be exactly two
     * bytes, and its first byte, 0 or 1, is returned; anything else gives -1.
     */
    public static int getKhemrSwitch() {
        while (m_port.ReadDataMillisecond(500).length != 0) {
        }
        if (WriteData(new byte[]{}) == -1) {
            return -1;
        }
        byte[] d = m_port.ReadDataMillisecond(2000);
        if (d != null && d.length == 2) {
            if (d[0] == 0) {
                return 0;
            }
            if (d[0] == 1) {
                return 1;
            }
        }
        return -1;
    }

    public static int setKhemrEnd() {
        if (addCmd(new byte[]{}) == -1) return -1;

        return 1;

    }

    /**
     * Writes four pieces in order: a fixed prefix, the set bytes, a two-byte length {0x00,
     * para.length} and then para. The length is cast to a byte, so para must stay under 256 bytes;
     * for example {6} produces {0x00, 0x01}. Only a -1 from the first write returns -1.
     */
    public static int setOrder(byte[] set, byte[] para) {
        if (WriteData(new byte[]{}) == -1) return -1;
        WriteData(set);
        WriteData(new byte[]{0x00, (byte) para.length});
        WriteData(para);
        return 1;
    }

    public static int setKhemrOrder() {
        if (addCmd(new byte[]{}) == -1) return -1;
        return 1;
    }

    /**
     * Sends SETTING_PAPER with the one-byte type immediately. Any value other than the five
     * Paper_FourInch constants returns -2.
     */
    public static int setPaperFourInch(int type) {
        if (type == Paper_FourInch_Receipt | type == Paper_FourInch_Label | type == Paper_FourInch_TWO_BM
                | type == Paper_FourInch_THREE_BM | type == Paper_FourInch_FOUR_BM) {
            return setOrder(new byte[]{SETTING_PAPER},
                    new byte[]{(byte) type});
        } else {
            return -2;
        }
    }

    public static void papertype_CPCL_TWO(int type) {
        byte[] cmd = {};

        m_port.WriteData(cmd);
    }

    /**
     * Sent immediately; the last byte is type cast to a byte.
     */
    public static void papertype_CPCL(int type) {
        byte[] cmd = {0x1b, 0x63, 0x30, (byte) type};

        m_port.WriteData(cmd);
    }

    /**
     * Accepts 0 to 40 and sends the version as two ASCII digits padded with a leading zero: 7
     * becomes 0x30 0x37 and 25 becomes "25". Out-of-range values return -2 before anything is
     * written.
     */
    public static int setQRcodeVersion(int v) {

        if (v < 0 || 40 < v) {
            return -2;
        }
        WriteData(new byte[]{});
        byte[] d = new byte[2];
        if (v < 10) {
            d[0] = 0x30;
            d[1] = (byte) (0x30 + v);
        } else {
            byte[] b = ("" + v).getBytes();
            d[0] = b[0];
            d[1] = b[1];
        }
        WriteData(d);
        return WriteData(new byte[]{});
    }

    public static byte[] GetPrinterVersion(byte[] v) {
        WriteData(new byte[]{});
        return ReadData(3);
    }

    /**
     * line is cast to one byte, so values above 255 wrap.
     */
    public static int ReverseFeed(int line) {
        byte[] cmd = {0x1b, 0x65, (byte) line};

        return WriteData(cmd);
    }

    /**
     * Keeps reading until the bytetohex text of a reply contains "56", and returns "" when a read
     * yields nothing. index / 3 turns the match into a character position in the decoded reply,
     * and the result runs from there up to but not including the last character.
     */
    public static String getPrintModel() throws UnsupportedEncodingException {
        String r = "";
        if (cpclHelper.printText("") <= 0) {
            return r;
        }

        byte[] d = null;
        int index = -1;
        while (index == -1) {
            d = cpclHelper.ReadData(3);
            if (d.length == 0) {
                return r;
            }

            String hex = cpclHelper.bytetohex(d);
            cpclHelper.logcat("" + hex);
            index = hex.lastIndexOf("56");
        }

        String rr = new String(d);

        int head_index = index / 3;
        int foot_index = rr.length();
        r = rr.substring(head_index, foot_index - 1);
        return r;
    }

    /**
     * Same read loop as getPrintModel, except the result starts one byte after the matched
     * position.
     */
    public static String getPrintName() {
        String r = "";
        if (cpclHelper.WriteData(new byte[]{}) <= 0) {
            return r;
        }

        byte[] d = null;
        int index = -1;
        while (index == -1) {
            d = cpclHelper.ReadData(3);
            if (d.length == 0) {
                return r;
            }

            String hex = cpclHelper.bytetohex(d);
            cpclHelper.logcat("" + hex);
            index = hex.lastIndexOf("");
        }

        String rr = new String(d);

        int head_index = index / 3 + 1;
        int foot_index = rr.length();
        r = rr.substring(head_index, foot_index - 1);


        return r;
    }

    /**
     * Drains pending input, sends the query and reads the reply. It returns the text after the
     * last underscore without the final character, so "AB_123X" gives "123". It returns "" when
     * the write returns -1, the reply is empty or no underscore is present.
     */
    public static String getPrintSN() {
        while (m_port.ReadDataMillisecond(500).length != 0) {
        }

        int r = cpclHelper.WriteData(new byte[]{});
        if (r == -1) {
            return "";
        }

        String rr = new String(cpclHelper.ReadData(2));
        if (TextUtils.isEmpty(rr)) {
            return "";
        }
        int index = rr.lastIndexOf("_");
        if (index == -1) {
            return "";
        }
        String sn = rr.substring(index + 1, rr.length() - 1);
        return sn;
    }

    /**
     * The reply must be exactly three bytes. Its first two characters are returned, and anything
     * else gives "".
     */
    public static String getQRcodeVersion() {
        while (m_port.ReadDataMillisecond(500).length != 0) {
        }

        cpclHelper.WriteData(new byte[]{});

        byte[] d = m_port.ReadDataMillisecond(2000);
        if (d == null || d.length != 3) {
            return "";
        }

        String rr = new String(d);
        cpclHelper.logcat("" + rr);
        return rr.substring(0, rr.length() - 1);
    }

    /**
     * Drains input, sends the request and inspects only the last byte of the reply. Bit value 4 is
     * checked first and gives 6, then bit value 2 gives 2, and otherwise 0 is returned. A last
     * byte of 0x06 therefore yields 6. A failed write or an empty reply gives -1.
     */
    public static int getstatus() {

        while (m_port.ReadDataMillisecond(500).length > 0) ;
        if (m_port.WriteData(new byte[]{}) <= 0) {
            return -1;
        }

        byte[] data = m_port.ReadData(3);
        int length = data.length;
        if (length > 0) {
            logcat(bytetohex(data));

            int d = ((data[data.length - 1] & 0xFF));
            if ((d & 4) == 4) {
                return 6;
            }
            if ((d & 2) == 2) {
                return 2;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Keeps reading, passing timeout to ReadData, until the ENDSTATUS marker appears, and returns
     * -1 once a read comes back empty. The returned byte is sign-extended, so 0x80 becomes -128
     * and 0xFF becomes -1, the same value as the timeout result.
     */
    public static int getEndStatus(int timeout) {
        byte[] d = null;
        int index = -1;
        while (index == -1) {
            d = ReadData(timeout);
            if (d.length == 0) {
                logcat("获取状态超时");
                return -1;
            }
            String hex = bytetohex(d);
            logcat("打印完成时状态：" + hex);
            index = hex.lastIndexOf(ENDSTATUS);
            logcat("lastIndexOf：" + index);
        }
        // each byte is three characters in the hex string; the status byte follows the marker
        return d[index / 3 + 1];
    }

    /**
     * Returns part of the bytetohex text rather than raw bytes. It starts one three-character
     * group after the last "22" match and drops the final four characters.
     */
    public static String getPrintID() {
        String r = "";
        if (WriteData(new byte[]{}) <= 0) {
            return r;
        }

        byte[] d = null;
        int index = -1;

        while (index == -1) {
            d = ReadData(3);
            if (d.length == 0) {
                return r;
            }

            String hex = bytetohex(d);
            logcat("获取机版本号：" + hex);
            index = hex.lastIndexOf("22");
        }

        String rr = bytetohex(d);
        int head_index = index + 3;
        r = rr.substring(head_index, rr.length() - 4);
        return r;
    }

    public static int ENDML() {
        String cmd = null;
        cmd = ("ENDML\r\n");

        return addCmd(cmd);
    }

    /**
     * The argument becomes the whole line.
     */
    public static int ML(String s) {
        String cmd = null;
        cmd = ("" + s + "\r\n");

        return addCmd(cmd);
    }

    /**
     * Queues the text after a "; " prefix.
     */
    public static int Note(String s) {
        String cmd = null;
        cmd = ("; " + s + "\r\n");
        return addCmd(cmd);
    }

    /**
     * Callback type accepted by sendUpdateToPrint, with failure and progress notifications.
     */
    public interface setOnProgress {
        void failure();

        void onProgress(int progress);
    }

}
