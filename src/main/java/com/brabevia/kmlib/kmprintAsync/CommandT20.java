/*
 * Holds the byte frames of a second printer protocol and packs its settings and status query into
 * a PackageBuffer. Commands here are whole byte arrays rather than single letters, and each is
 * pushed under the CMD_T20 code. sendSetPrinterParamPackage queues up to three setting frames,
 * then calls sendPrinterInitParamPackage, so every call that gets past the setting frames ends by
 * queuing a status query.
 */
package com.brabevia.kmlib.kmprintAsync;

import android.os.Bundle;

public final class CommandT20 extends Command {
    //命令结构
    protected static final byte HOST_TO_DEVICE_DATA_START   = (byte)0xAA;
    /**
     * Same value as CMD_RESP_STATUS, 0x1E.
     */
    public static final byte DEVICE_TO_HOST_DATA_START      = 0x1E;
    public static final int MIN_PACKAGE_LENGTH              = 3;
    //命令格式
    public static final byte CMD_T20                        = 0x00;                   //数据帧cmd
    public static final byte CMD_RESP_STATUS                = 0x1E;                   //状态返回cmd
    public static final byte CMD_SET_PARMS                  = 0x1D;                   //参数配置cmd
    public static final byte CMD_PRINT_STEP                 = 0x5B;
    public static final byte CMD_FLOW_OFF                   = 0x5C;
    public static final byte CMD_FLOW_ON                    = 0x5D;
    public static final byte CMD_PRINT_CANCEL               = 0x5E;

    /**
     * The four status queries share their first two bytes and differ only in the last, 0x01 to
     * 0x04.
     */
    public static final byte[] CMD_ASK_STATUS               = {0x10, 0x04, 0x01};      //询问状态
    public static final byte[] CMD_ASK_OFFSTATUS            = {0x10, 0x04, 0x02};      //询问当前打印机，是否打印过程中主动脱机
    public static final byte[] CMD_ASK_ERRSTATUS            = {0x10, 0x04, 0x03};      //询问错误状态
    public static final byte[] CMD_ASK_PAPERSTATUS          = {0x10, 0x04, 0x04};      //询问缺纸状态
    /**
     * These ten frames share their first eight bytes and their tenth, and end in 0x50 to 0x59; the
     * ninth byte is 0x02 in all but CMD_CAP_SETUPGRADECODE, which has 0x06.
     */
    public static final byte[] CMD_ASK_BUFFER               = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x50};
    public static final byte[] CMD_CAP_QUALITY              = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x51};
    public static final byte[] CMD_CAP_BATTERY              = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x52};
    public static final byte[] CMD_CAP_DENSITY              = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x53};
    public static final byte[] CMD_CAP_SPEED                = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x54};
    public static final byte[] CMD_CAP_GAPTYPE              = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x55};
    public static final byte[] CMD_CAP_COMPOSITE            = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x56};
    public static final byte[] CMD_CAP_DATASIZE             = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x57};
    public static final byte[] CMD_CAP_GETUPGRADECODE       = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x02, 0x10, 0x58};
    public static final byte[] CMD_CAP_SETUPGRADECODE       = {0x10, 0x1B, 0x10, 0x1B, '\040', 0x16, 0x09, 0x30, 0x06, 0x10, 0x59};
    public static final byte[] CMD_DEVICE_NAME              = {0x10, 0x07, 0x01};     //获取打印机名称
    public static final byte[] CMD_DEVICE_VERSION           = {0x10, 0x07, 0x03};     //获取硬件版本号
    public static final byte[] CMD_DEVICE_STYLE             = {0x10, 0x07, 0x04};     //获取当前打印机型号
    public static final byte[] CMD_CANCEL_PRINT             = {0x10, 0x05, 0x01};
    /**
     * The three ORDER_QUERY frames differ only in their sixth byte, 0x31 to 0x33.
     */
    public static final byte[] ORDER_QUERY_LEN              = {0x1D, 0x28, 0x48, 0x02, 0x00, 0x31, 0x30};
    public static final byte[] ORDER_QUERY_BATTERY          = {0x1D, 0x28, 0x48, 0x02, 0x00, 0x32, 0x30};
    public static final byte[] ORDER_QUERY_CONNECT_TYPE     = {0x1D, 0x28, 0x48, 0x02, 0x00, 0x33, 0x30};
    public static final byte[] ORDER_ONE_LINE               = {0x15, 0x01};
    public static final byte[] ORDER_END_CMD                = {0x0C};

    /**
     * Reply codes run 0x01 to 0x0E, skipping 0x04 until the end of the list, with 0x20 and 0x79
     * outside that run.
     */
    public static final byte RESPOND_PROGRESS        = 0x01;      //打印机进度
    public static final byte RESPOND_STATUS          = 0x02;      //打印机状态
    public static final byte RESPOND_BUFFERSIZE      = 0x03;      //最大允许发送数据长度
    public static final byte RESPOND_CANCEL          = 0x05;      //取消打印
    public static final byte RESPOND_PRINTERNAME     = 0x06;      //打印机名称
    public static final byte RESPOND_RANDOM          = 0x07;      //打印机当前判断标识
    public static final byte RESPOND_STYLE           = 0x08;      //打印机型号
    public static final byte RESPOND_BATTERY         = 0x09;      //打印机当前电量
    public static final byte RESPOND_VERSION         = 0x0A;      //打印机版本号
    public static final byte RESPOND_SPEED           = 0x0B;      //打印机速度
    public static final byte RESPOND_GAPTYPE         = 0x0C;      //定位孔
    public static final byte RESPOND_COMPOSITE        = 0x0D;      //复合方式
    public static final byte RESPOND_DENSITY          = 0x0E;      //打印浓度
    public static final byte RESPOND_DATASIZE         = 0x79;      //可处理最大包长度
    public static final byte RESPOND_ACK              = 0x20;  //一次命令已接收
    public static final byte RESPOND_USBCTRL         = 0x04;      //usb模式下的控制命令

    /**
     * 48 bytes times 8 dots gives 384 dots, the same as Command.Default_PrinterWidth.
     */
    public static final int MAX_WIDTH                           = 48;               //打印机最宽的宽度（单位byte对应8dot）

    //发送封装包指令
    public static boolean sendSetPrinterParamPackage(Bundle args, PackageBuffer sendBuffer) {
        // Reads only density, speed and gap type; the other keys that CommandT10 accepts are
        // ignored here. Each frame is built before the check, so for a missing key the array ends
        // in (byte) -1, 0xFF, but it is pushed only when the value is 0 or more.
        int value;
        byte[] cmd;

        value = args.getInt("PRINT_DENSITY", -1);         //向通道通知设置打印浓度指令
        // The density, speed and gap-type frames match except for the sixth byte (0x48, 0x49,
        // 0x51) and the last, which carries the value narrowed to one byte, so 19 becomes 0x13.
        cmd = new byte[]{0x1D, 0x28, 0x4B, 0x00, 0x03, 0x48, 0x48, (byte) value};
        if (value >= 0 && !sendBuffer.push(CMD_T20, cmd)) return false;

        value = args.getInt("PRINT_SPEED", -1);           //向通道通知设置打印速度指令
        cmd = new byte[]{0x1D, 0x28, 0x4B, 0x00, 0x03, 0x49, 0x48, (byte) value};
        if (value >= 0 && !sendBuffer.push(CMD_T20, cmd)) return false;

        value = args.getInt("GAP_TYPE", -1);                //向通道通知设置定位孔指令
        cmd = new byte[]{0x1D, 0x28, 0x4B, 0x00, 0x03, 0x51, 0x48, (byte) value};
        if (value >= 0 && !sendBuffer.push(CMD_T20, cmd)) return false;

        // No separate commit is pushed; the method ends by queuing the status query and returns
        // that push's result.
        return sendPrinterInitParamPackage(sendBuffer);
    }

    //发送封装包指令
    static boolean sendPrinterInitParamPackage(PackageBuffer sendBuffer) {
        // Queues a single frame, so the whole init request succeeds or fails with this one push.
        return   sendBuffer.push(CMD_T20, CMD_ASK_STATUS);
    }
}
