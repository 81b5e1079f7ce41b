/*
 * Declares the callback that receives printer job events as Intents. It also holds the enums for
 * job events and printer states, and a helper that maps a connection flag value to a printer type.
 */
package renvivel;

import android.content.Intent;

import app.printer.state.PrinterType;

public interface PrinterCallback
{
    /**
     * 处理打印机任务事件
     */
    void handleIntent(Intent intent);


    /** 打印任务事件 */
    public enum JobEvent
    {
        Start,          // 任务已经开始执行
        Success,        // 打印成功
        Success2,       // 打印成功
        Failed,         // 打印失败
        Cancelled,      // 主动取消
        Timeout,        // 超时
        Info,
    }

    /** 打印机状态 */
    public enum PrinterStatus
    {
        OK("正常"),
        IsPrinting("正在打印"),
        IsRotating("正在旋转"),
        VolTooLow("电量太低"),
        VolTooHigh("电量太高"),
        TphNotFound("打印头未找到"),
        TphTooHot("打印头发热"),
        TphOpened("打印头打开了"),
        CoverOpened("盖子打开"),
        NoPaper("缺纸"),
        Cancelled("已取消"),
        Timeout("超时"),
        Disconnected("未联接打印机"),
        ErrorJob("打印页错误"),
        Other("其他状况");

        private final String message;
        PrinterStatus(String message) { this.message = message; }

        /**
         * toString returns the Chinese message, so string concatenation and logging show that
         * text, not the constant name.
         */
        @Override
        public String toString() { return this.message; }
    }

    abstract class ConnectionResolver
    {
        public static PrinterType resolveConnection(int connection)
        {
            // The 0xF0 test runs first, so a value with all four high bits set is WiFi even if the
            // 4 bit is set; e.g. 0xF4 gives WiFi, 0x04 gives BLE, and 0 gives SPP.
            if ((connection & 0xf0) == 0xf0) return PrinterType.WiFi;
            if ((connection & 4) == 4) {
                return PrinterType.BLE;
            }
            return PrinterType.SPP;
        }
    }



}
