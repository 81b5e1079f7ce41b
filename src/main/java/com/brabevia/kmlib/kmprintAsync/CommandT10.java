/*
 * Defines the single-byte command codes of one printer protocol and packs requests into a
 * PackageBuffer. sendSetPrinterParamPackage turns Bundle settings into set commands, then a commit
 * and a buffer-size query. sendPrinterInitParamPackage queues one query for each device property,
 * setting and capability list, also ending with the buffer-size query. changeCMDValueToCMDName
 * maps a command byte back to a readable name. Both builders stop at the first push that returns
 * false and report false, and pushes already made in that call are not undone here.
 */
package com.brabevia.kmlib.kmprintAsync;

import android.os.Bundle;

/**
 * Static-only and final; adds this protocol's command bytes on top of the codes inherited from
 * Command.
 */
public final class CommandT10 extends Command {
    //方向,速度, 浓度等打印参数
    public static final byte CMD_CAP_GAPTYPE = 'R';
    /**
     * Character literals can be assigned to byte without a cast because each is a constant below
     * 128, for example 'B' is 0x42.
     */
    public static final byte CMD_GAPTYPE = 'B';
    public static final byte CMD_GAPLEN = 'E';
    public static final byte CMD_LANGUAGE = 'I';
    public static final byte CMD_MOTORMODE = 'G';
    public static final byte CMD_CAP_MOTORMODE = 'W';
    public static final byte CMD_DENSITY = 'C';
    public static final byte CMD_SPEED = 'D';
    public static final byte CMD_QUALITY = 'F';
    public static final byte CMD_CAP_LANGUAGE = 'Y';
    //分页打印命令
    public static final byte CMD_PAGE_START = ' ';
    /**
     * Page commands use the consecutive characters ' ' to '(' (0x20 to 0x28), with '$' not
     * assigned here.
     */
    public static final byte CMD_PAGE_PRINT = '!';
    public static final byte CMD_PAGE_LINE = '"';
    public static final byte CMD_PAGE_CONTROL = '#';
    public static final byte CMD_PAGE_PARAM = '%';
    public static final byte CMD_PAGE_HEIGHT = '&';
    public static final byte CMD_PAGE_WIDTH = '\'';
    public static final byte CMD_PAGE_END = '(';
    //自动关机时间控制
    public static final byte CMD_AUTOPOWEROFF = 'H';
    //判断是否可以打印和提交参数
    public static final byte CMD_COMMIT_PARAM = 'O';
    public static final byte CMD_IS_PRINTABLE = 'p';  //112
    //查询缓冲区,便于传输大包数据
    public static final byte CMD_BUFFER_SIZE = 'w';
    public static final byte CMD_BUFFER_STATE = 'v';
    //打印机的基本信息
    public static final byte CMD_PRINTER_DPI = 'q';
    public static final byte CMD_PRINTER_WIDTH = 'r';

    public static final byte CMD_DEVICE_TYPE = 'x';
    public static final byte CMD_DEVICE_NAME = 'y';
    public static final byte CMD_DEVICE_VERSION = 'z';
    public static final byte CMD_SOFTWARE_VERSION = '|';

    /**
     * Queried by sendPrinterInitParamPackage but absent from T10_PRINTER_PARAM_CMD_LIST.
     */
    public static final byte CMD_DEVICE_BTINFO = 125;

    //不要对标志位isAllParamGetCmd擅自变更，如需增加指令只需向后追加即可
    public static final byte[] T10_PRINTER_PARAM_CMD_LIST = {
            CMD_DEVICE_TYPE, CMD_DEVICE_NAME, CMD_DEVICE_VERSION, CMD_SOFTWARE_VERSION, CMD_PRINTER_DPI, CMD_PRINTER_WIDTH,
            CMD_DENSITY, CMD_SPEED, CMD_QUALITY, CMD_GAPTYPE, CMD_GAPLEN, CMD_MOTORMODE, CMD_AUTOPOWEROFF, CMD_LANGUAGE,
            CMD_CAP_GAPTYPE, CMD_CAP_MOTORMODE, CMD_CAP_LANGUAGE
    };

    //封装设置打印机参数的指令
    public static boolean sendSetPrinterParamPackage(Bundle args, PackageBuffer sendBuffer) {
        // Each key is read with a default of -1, so a missing key or any negative value skips that
        // setting. Present settings are pushed in a fixed order, and the commit and buffer-size
        // query are pushed even when the Bundle holds none of these keys, so an empty Bundle still
        // queues two commands.
        int value;

        value = args.getInt("PRINT_QUALITY", -1);         //向通道通知设置打印质量指令
        // The int is narrowed to a byte, keeping only the low 8 bits: 5 stays 5, but 300 would be
        // sent as 44.
        if (value >= 0 && !sendBuffer.push(CMD_QUALITY, (byte) value)) return false;

        value = args.getInt("PRINT_DENSITY", -1);         //向通道通知设置打印浓度指令
        if (value >= 0 && !sendBuffer.push(CMD_DENSITY, (byte) value)) return false;

        value = args.getInt("PRINT_SPEED", -1);           //向通道通知设置打印速度指令
        if (value >= 0 && !sendBuffer.push(CMD_SPEED, (byte) value)) return false;

        value = args.getInt("GAP_TYPE", -1);                //向通道通知设置定位孔指令
        if (value >= 0 && !sendBuffer.push(CMD_GAPTYPE, (byte) value)) return false;

        value = args.getInt("GAP_LENGTH", -1);
        // Gap length is sent as a 16-bit value, so DEFAULT_GAP_LEN 300 fits unchanged, while 70000
        // would wrap to 4464.
        if (value >= 0 && !sendBuffer.push(CMD_GAPLEN, (short) value, true)) return false;

        value = args.getInt("MOTOR_MODE", -1);              //向通道通知设置走纸模式指令
        if (value >= 0 && !sendBuffer.push(CMD_MOTORMODE, (byte) value)) return false;

        value = args.getInt("AUTO_POWEROFF", -1);                //向通道通知设置自动关机参数指令
        if (value >= 0 && !sendBuffer.push(CMD_AUTOPOWEROFF, (short) value, true)) return false;

        value = args.getInt("LANGUAGE", -1);
        if (value >= 0 && !sendBuffer.push(CMD_LANGUAGE, (byte) value)) return false;

        // Comes after every set command; pushed earlier, it would leave later settings queued
        // after the commit.
        if (!sendBuffer.push(CMD_COMMIT_PARAM)) return false; //通知通道让参数生效

        return sendBuffer.push(CMD_BUFFER_SIZE);  //获取buffer空间,通知可以发送数据了
    }

    //封装整体参数的请求指令
    protected static boolean sendPrinterInitParamPackage(PackageBuffer sendBuffer) {
        // Queues 18 queries and then the buffer-size query, 19 pushes in all; when one fails, the
        // queries after it are not queued.
        if (!sendBuffer.push(CMD_DEVICE_TYPE)) return false;       //发送获取打印机类型指令
        if (!sendBuffer.push(CMD_DEVICE_NAME)) return false;       //发送获取打印机名字指令
        if (!sendBuffer.push(CMD_DEVICE_VERSION)) return false;    //发送获取打印机版本号指令
        if (!sendBuffer.push(CMD_SOFTWARE_VERSION)) return false;    //发送获取打印机SoftVersion指令
        if (!sendBuffer.push(CMD_DEVICE_BTINFO)) return false;    //发送获取打印机蓝牙地址指令

        if (!sendBuffer.push(CMD_PRINTER_DPI)) return false;       //发送获取打印头dpi指令
        if (!sendBuffer.push(CMD_PRINTER_WIDTH)) return false;     //发送获取打印头打印宽度指令

        if (!sendBuffer.push(CMD_QUALITY)) return false;           //发送获取打印质量指令
        if (!sendBuffer.push(CMD_DENSITY)) return false;           //发送获取打印浓度指令
        if (!sendBuffer.push(CMD_SPEED)) return false;             //发送获取打印速度指令

        if (!sendBuffer.push(CMD_GAPTYPE)) return false;           //发送获取定位孔指令
        if (!sendBuffer.push(CMD_GAPLEN)) return false;            //发送获取定位孔长度指令
        if (!sendBuffer.push(CMD_MOTORMODE)) return false;         //发送获取走纸模式指令
        if (!sendBuffer.push(CMD_AUTOPOWEROFF)) return false;      //发送获取关机延时指令
        if (!sendBuffer.push(CMD_LANGUAGE)) return false;          //发送获取打印机语言

        if (!sendBuffer.push(CMD_CAP_GAPTYPE)) return false;         //发送获取支持的定位孔指令
        if (!sendBuffer.push(CMD_CAP_MOTORMODE)) return false;       //发送获取支持的走纸模式指令
        if (!sendBuffer.push(CMD_CAP_LANGUAGE)) return false;         //发送获取支持的语言

        return sendBuffer.push(CMD_BUFFER_SIZE);  //获取buffer空间,通知可以发送数据了
    }

    /**
     * Returns null for any byte not listed, such as CMD_BUFFER_STATE. The switch on a byte accepts
     * these constants because each is a compile-time constant that fits in byte.
     */
    public static String changeCMDValueToCMDName(byte CMDValue) {
        String CMDName = null;
        switch (CMDValue) {
            case CMD_DEVICE_TYPE:
                CMDName = "DeviceType";
                break;
            case CMD_SOFTWARE_VERSION:
                CMDName = "SoftwareVersion";
                break;
            case CMD_DEVICE_NAME:
                CMDName = "DeviceName";
                break;
            case CMD_DEVICE_VERSION:
                CMDName = "DeviceVersion";
                break;
            case CMD_DEVICE_BTINFO:
                CMDName = "DeviceBTInfo";
                break;
            case CMD_PRINTER_DPI:
                CMDName = "PrinterDPI";
                break;
            case CMD_PRINTER_WIDTH:
                CMDName = "PrinterWidth";
                break;
            case CMD_QUALITY:
                CMDName = "PrintQuality";
                break;
            case CMD_DENSITY:
                CMDName = "PrintDensity";
                break;
            case CMD_SPEED:
                CMDName = "PrintSpeed";
                break;
            case CMD_GAPTYPE:
                CMDName = "GapType";
                break;
            case CMD_GAPLEN:
                CMDName = "GapLen";
                break;
            case CMD_MOTORMODE:
                CMDName = "MotorMode";
                break;
            case CMD_PAGE_START:
                CMDName = "PageStart";
                break;
            case CMD_PAGE_CONTROL:
                CMDName = "PageControl";
                break;
            case CMD_PAGE_HEIGHT:
                CMDName = "PageHeight";
                break;
            case CMD_PAGE_END:
                CMDName = "PageEnd";
                break;
            case CMD_PAGE_PRINT:
                CMDName = "PagePrint";
                break;
            case CMD_PAGE_LINE:
                CMDName = "PageLine";
                break;
            case CMD_PAGE_PARAM:
                CMDName = "PageParam";
                break;
            case CMD_PAGE_WIDTH:
                CMDName = "PageWidth";
                break;
            case CMD_AUTOPOWEROFF:
                CMDName = "AutoPowerOffTime";
                break;
            case CMD_COMMIT_PARAM:
                CMDName = "CommitParam";
                break;
            case CMD_IS_PRINTABLE:
                CMDName = "IsPrintable";
                break;
            case CMD_CAP_GAPTYPE:
                CMDName = "CapGapType";
                break;
            case CMD_CAP_MOTORMODE:
                CMDName = "CapMotorMode";
                break;
            case CMD_LANGUAGE:
                CMDName = "Language";
                break;
            case CMD_CAP_LANGUAGE:
                CMDName = "CapLanguage";
                break;
            case CMD_BUFFER_SIZE:
                CMDName = "BufferSize";
                break;
            // Zero is not one of the command letters; it maps to the name of the isAllParamGetCmd
            // flag mentioned above T10_PRINTER_PARAM_CMD_LIST.
            case 0:
                CMDName = "isAllParamGetCmd";
                break;

        }
        return CMDName;
    }
}
