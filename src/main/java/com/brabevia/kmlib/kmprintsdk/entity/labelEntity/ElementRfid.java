/*
 * Holds an RFID element of a label and turns its hex data into a single 17-byte command frame. The
 * constructor and factory store the payload in content, but buildRFIDCmd reads the data field. The
 * frame is a fixed header, then the rfidtype byte, then up to 24 hex digits packed into 12 bytes,
 * and it ends with a one-byte sum.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ElementRfid extends ElementBase {
    //RFID属性参数---begin---
    @LabelAnnotation(name = "rfidpswd", type = "String")
    public String rfidpswd;//存取密码
    @LabelAnnotation(name = "rfidtype", type = "Integer", def = "0")
    public int rfidtype;
    //RFID属性参数---end---
    public ElementRfid(LabelModel _owner) {
        super(_owner, ELEMENTTYPE.RFID, "", 0, 0, 1, 1, 1);
        // The no-argument constructor starts rfidtype at 1, while the annotation default is 0.
        rfidtype = 1;
        rfidpswd = "";
    }
    public ElementRfid(LabelModel _owner, int arfidtype, String aRfidData, String aRfidPswd) {
        super(_owner, ELEMENTTYPE.RFID, "", 0, 0, 0, 0, 1);
        content = aRfidData;
        rfidtype = arfidtype;
        rfidpswd = aRfidPswd;
    }
    public static ElementBase newElementRfid(LabelModel _owner, int arfidtype, String aRfidData, String aRfidPswd) {
        return new ElementRfid(_owner, arfidtype, aRfidData, aRfidPswd);
    }
    public List<byte[]> buildRFIDCmd(String pageid) {
        List<byte[]> rst = new ArrayList<>();
        int[] usigndata = new int[24];
        int ulen = 0;
        for (int i = 0; i < 24; i++) {
            // -1 marks an unfilled digit. A pair of unfilled digits packs to 0xFF, since (-1 << 4)
            // & 255 is 240 and -1 & 15 is 15.
            usigndata[i] = -1;
        }
        // Reads the data field, not the pageid argument. Only the characters 0-9 and upper-case
        // A-F count; lower-case hex and any other character are skipped. At most 24 digits are
        // kept, and any beyond that are ignored.
        for (int i = 0; i < data.length(); i++) {
            if (ulen >= 24) {
                break;
            }
            int c = data.charAt(i);
            if (c >= '0' && c <= '9') {
                usigndata[ulen++] = (c - '0');
            } else if (c >= 'A' && c <= 'F') {
                usigndata[ulen++] = (c - 'A') + 10;
            }
        }
        byte[] rfidcmd = new byte[17];
        rfidcmd[0] = 25;
        rfidcmd[1] = 0;
        // Byte 2 holds 13, which equals the count of bytes from index 3 to 15: the type byte plus
        // 12 data bytes.
        rfidcmd[2] = 13;
        rfidcmd[3] = (byte) rfidtype;
        // The running sum starts from the type byte, read as unsigned.
        int c = rfidcmd[3] & 255;
        for (int i = 0; i < 12; i++) {
            int highNibble = usigndata[i * 2] << 4;
            byte lowNibble = (byte) (usigndata[i * 2 + 1] & 15);
            // Each byte packs two digits, with the first as the high nibble, so the data "1A"
            // gives the byte 0x1A, which is 26.
            rfidcmd[4 + i] = (byte) ((highNibble & 255) + lowNibble);
            c += (rfidcmd[4 + i] & 255);
        }
        // Only the low 8 bits of the sum are kept. For example, type 1 with all twelve bytes 0xFF
        // gives 1 + 12*255 = 3061, which is stored as 0xF5.
        rfidcmd[16] = (byte) c;
        rst.add(rfidcmd);
        return rst;
    }
}
