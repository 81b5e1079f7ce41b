/*
 * Decides which printers the library recognises by name. Instances load a comma-separated list of
 * name prefixes and a manual-check flag from kmconfig.ini in the assets, with one page name
 * selecting a different list key, and isSupported matches names against those prefixes. The static
 * helpers classify a name into a PrinterType by substring and prefix checks; PrinterDevice calls
 * getPrinterType whenever it detects a model.
 */
package com.brabevia.kmlib.kmcommon.device;

import android.content.Context;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.helper.PrinterType;
import com.brabevia.kmlib.kmprintsdk.utils.AssetsReader;

public class SupportedPrinters {

    public boolean isChkManual() {
        return bchkManual;
    }

    private boolean bchkManual;

    private String[] printerList;

    public SupportedPrinters(Context context) {
      getPrinterList(context,"");
    }

    public SupportedPrinters(Context context,String pageName) {
        getPrinterList(context,pageName);
    }

    /**
     * 获取ini文件设置的打印机名称
     */
    private void getPrinterList(Context context,String pageName) {
        String _printerList = "";
        String ListName= "SupportedPrinters";
        if (!TextUtils.isEmpty(pageName)) {
            // Only an exact match of this page name selects the alternate key; any other or empty
            // name reads the SupportedPrinters key.
            if (pageName.equals("计量管理")) {
                ListName ="JiLiangGuanLiPrinters";
            }
        }
         _printerList = AssetsReader.getConfig(context, "kmconfig.ini",ListName, "");


        if (_printerList.isEmpty()) {
            _printerList = AssetsReader.getConfig(context, "kmconfig.ini", ListName, "");
        }
        // An empty config value gives no entries, so isSupported falls back to its built-in list.
        printerList = _printerList.isEmpty() ? new String[0] : _printerList.split(",");
        // Boolean.valueOf is true only for "true" in any case, so the flag is on when the key is
        // absent (default "True") and any other text turns it off.
        bchkManual = Boolean.valueOf(AssetsReader.getConfig(context, "kmconfig.ini", "Manual", "True"));
    }

    public static boolean isPrinter(PrinterType ptype) {
        // Relies on declaration order: constants declared before NOPRINTER count as printers,
        // NOPRINTER and any after it do not.
        if (ptype == null || ptype.ordinal() >= PrinterType.NOPRINTER.ordinal()) return false;
        return true;
    }

    public boolean isSupported(String printername) {
        if (TextUtils.isEmpty(printername)) return false;
        if (printerList == null || printerList.length == 0) {
            // The built-in list replaces the empty one on the first call and is reused by later
            // calls on the same instance.
            printerList = "T10,KP50,D10,D20,D30,D60,T20,600C,700C,800C,900C,800CS".split(",");
        }
        for (String name : printerList) {
            // Case-insensitive prefix match: "t20-abc" matches T20, while "MyT20" does not.
            if (printername.toLowerCase().startsWith(name.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * 根据设备名称，判断是否T10类打印机
     *
     * @param printerName
     * @param macAddress
     * @return
     */
    public static boolean isT10Printer(String printerName, String macAddress) {
        return printerName.contains("T10") || printerName.contains("D20");
    }


    /**
     * 根据设备名称，判断KMPrinter类型
     *
     * @param printerName
     * @param macAddress
     * @return
     */
    public static PrinterType getPrinterType(String printerName, String macAddress) {
        if (TextUtils.isEmpty(printerName)) return PrinterType.NOPRINTER;
        // Matches are case-sensitive substrings and order matters: a name with both a T10 or D20
        // marker and a T20 marker is T10, e.g. "D20-T20"; a listed name like "KP50" falls through
        // to UNKNOWN.
        if (printerName.contains("T10") || printerName.contains("D20")) return PrinterType.T10;
        if (printerName.contains("T20") || printerName.contains("600C") || printerName.contains("800C") || printerName.contains("D30"))
            return PrinterType.T20;
        if (printerName.startsWith("i5")) return PrinterType.T20;
        return PrinterType.UNKNOWN;
    }

    public static boolean isBLEPrinter(String printerName) {
        // Case-sensitive prefix test, so "id0..." is not matched.
        if (printerName.startsWith("ID0")) return true;
        return false;
    }
}
