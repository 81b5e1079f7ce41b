/*
 * Declares the asynchronous printer API: initialization and shutdown, device discovery, bonding,
 * connecting and reconnecting, single and batch printing, status refresh and waiting for a
 * connection state. It also holds shared helpers: a converter between address-type flag values and
 * AddressType, enums for progress and print failure reasons, and a Factory that hands out the
 * RenviVelAsync instance.
 */
package com.brabevia.kmlib.kmprintAsync;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brabevia.kmlib.kmapi.IKMDrawBase;
import com.brabevia.kmlib.kmcommon.bluetooth.BluetoothUtils;
import com.brabevia.kmlib.kmcommon.device.RenviVelInfo;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;
import com.brabevia.kmlib.kmcommon.helper.AddressType;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;

import app.imaging.HexUtils;

public interface IKMPrinterAsync {

    /**
     * 初始化
     * @param context   Android环境变量。
     * @param pCallback 连接事件回调指针。
     */
    void do_init(Context context, IKMPrinterCallback pCallback);

    /**
     * 退出
     */
    void do_quit();

    /**
     * 取消正在进行的操作
     * @param reason 取消原因
     */
    void do_cancel(int reason);

    /**
     * 手动取消
     */
    void do_cancel();

    /**
     * 开始打印机设备扫描
     * @param addressType 打印机地址类型。
     * @param mac         MAC地址（如果知道的话，用以在扫描列表里找出设备）。
     */
    void do_startDeviceDiscovery(AddressType addressType, String mac);

    /**
     * 获得打印机参数
     * @return 打印机参数
     */
    PrinterParam getPrinterParam();

    /**
     * 获得打印机信息结构
     * @return 打印机信息结构
     */
    RenviVelInfo getPrinterInfo();

    /**
     * 设置打印机参数。
     * @param bnew 新的打印机参数值
     * @return 是否设置成功
     */
    boolean setPrinterParam(Bundle bnew);

    /**
     * 获得打印机名称
     * @return 打印机名称
     */
    String getPrinterName();

    /**
     * 获得打印机当前的连接状态
     * @return 打印机当前的连接状态
     */
    PrinterConnStatus getPrinterConnStatus();

    /**
     * 配对并且信任该打印机。
     * @param deviceAddress 设备地址。
     */
    void do_bond(String deviceAddress);

    /**
     * 配对并且信任该打印机。
     * @param deviceAddress 设备地址。
     * @param bondPassword  配对所需要的密码。
     */
    void do_bond(String deviceAddress, String bondPassword);

    /**
     * 开始批处理模式。在该模式下，连续调用打印函数，将批量打印
     * @return 是否成功设置批处理模式
     */
    boolean do_batchStart(int width, Bundle setting);

    /**
     * 结束批处理模式，打印生效
     * @return 是否成功
     */
    boolean do_batchFinish();

    /**
     * 添加打印位图
     * @param pBitmap   打印位图。
     * @param printType 打印类型。
     * @return 是否成功。
     */
    boolean do_batchPrint(Bitmap pBitmap, int printType);

    /**
     * 设置打印任务
     * @param pBitmap   打印位图。
     * @param settings  打印参数。
     * @return 是否打印成功。
     */
    boolean do_print(Bitmap pBitmap, Bundle settings);

    /**
     * 打印
     */
    boolean do_printDraws(IKMDrawBase draws, Bundle settings);

    /**
     * 刷新打印机状态信息。
     */
    boolean do_refresh();
    boolean do_connectSync(String address);
    boolean do_connectSync(PrinterDevice device);

    boolean do_connect(String address);
    boolean do_connect(PrinterDevice device);

    /**
     * 重连上次连接的打印机
     */
    boolean do_reconnectSync();

    boolean do_reconnect();

    /**
     * 断开与打印机的连接。
     */
    void do_disconnect();

    /**
     * 阻塞等待打印机进入指定的状态。
     * @param pcs     等待的目标状态。
     * @param timeout 等待超时。 单位：毫秒。
     *                1000表示1秒。
     * @return 是否成功等到了指定状态。
     */
    boolean do_waitPrinterConnStatus(PrinterConnStatus pcs, long timeout);

    /**
     * Converts between the flag value for a device's address type and AddressType; all members are
     * static, so it is used without an instance.
     */
    abstract class DeviceAddrTypeConverter {
        /**
         * The byte is widened as unsigned first, so the int overload sees a value from 0 to 255.
         */
        public static AddressType type(byte iSPP) {
            return type(HexUtils.toUnsigned(iSPP));
        }

        public static AddressType type(int iSPP) {
            AddressType addressType;

            // WiFi needs all four high bits and is tested first, so 0xF4 counts as WiFi even
            // though its 0x04 bit is set. Otherwise bit 0x04 alone decides BLE, so 0x14 maps to
            // BLE, while 0x10, 0x00 or any value without that bit maps to SPP.
            if ( (iSPP & DeviceAddrType_IsWiFi) == DeviceAddrType_IsWiFi ) {
                addressType = AddressType.WiFi;
            } else if ( (iSPP & 0x04) == 0x04 ) {
                addressType = AddressType.BLE;
            } else {
                addressType = AddressType.SPP;
            }

            return addressType;
        }

        /**
         * Inverse mapping: WiFi gives 0xF0, BLE gives 0x14, and SPP and every other constant,
         * Unknown included, give 0x10. Each of these three values converts back to the same
         * AddressType through type(int).
         */
        public static int type(AddressType deviceAddrType) {
            int iSPP;

            switch (deviceAddrType) {
            case WiFi:
                iSPP = DeviceAddrType_IsWiFi;
                break;
            case BLE:
                iSPP = DeviceAddrType_IsBLE;
                break;
            case SPP:
            default:
                iSPP = DeviceAddrType_IsSPP;
                break;
            }

            return iSPP;
        }

        /**
         * SPP地址类型标志
         */
        private final static int DeviceAddrType_IsSPP = 0x10;

        /**
         * BLE地址类型标志
         */
        private final static int DeviceAddrType_IsBLE  = 0x14;
        /**
         * WiFi flag with all four high bits set; type(int) requires every one of them.
         */
        private final static int DeviceAddrType_IsWiFi = 0xF0;
    }

    enum GeneralProgress {
        Start, Success, Success2, Failed, Cancelled, Timeout, Info
    }

    /**
     * toString returns each constant's Chinese description, so concatenation or logging shows that
     * text, while name() still gives the constant name.
     */
    enum PrintFailReason {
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

        private final String desp;

        PrintFailReason(String desp) {
            this.desp = desp;
        }

        @Override
        public String toString() {
            return desp;
        }
    }

    class Factory {
        public static IKMPrinterAsync getInstance() {
            // This returns the shared instance held by RenviVelAsync.
            return RenviVelAsync.getInstance();
        }

        /**
         * A device or address is supported when BluetoothUtils classifies it as any type other
         * than AddressType.Unknown; both overloads apply the same test.
         */
        public static boolean isPrinterSupported(BluetoothDevice device) {
            return BluetoothUtils.getPrinterType(device) != AddressType.Unknown;
        }

        public static boolean isPrinterSupported(String address) {
            return BluetoothUtils.getPrinterType(address) != AddressType.Unknown;
        }
    }


    void onNfcDiscovery(Intent data);

    /**
     * 默认配对密码
     */
    String DEFAULT_BOND_PASSWORD = "0000";
}
