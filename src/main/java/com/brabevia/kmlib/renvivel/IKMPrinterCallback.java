package com.brabevia.kmlib.renvivel;

import android.graphics.Bitmap;

import com.brabevia.kmlib.enumt.AdapterInfo;
import com.brabevia.kmlib.kmcommon.device.RenviVelInfo;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;
import com.brabevia.kmlib.kmcommon.helper.PrintProgress;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterRespond;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmprintAsync.IKMPrinterAsync;

/**
 * Receives every event the printer layer reports, from adapter state through discovery, pairing,
 * configuration and printing. An implementation must supply all ten methods, so the abstract
 * adapters below are the shorter route when only a few events matter.
 */
public interface IKMPrinterCallback {
    /**
     * 资源适配器连接或是断连状态改变
     *
     * @param resAdapterInfo 资源适配器信息
     * @param extData        扩展数据
     */
    void onAdapterProgress(AdapterInfo resAdapterInfo, Object extData);

    /**
     * 打印机连接状态变化
     *
     * @param printerDevice 打印机信息
     * @param connStatus    连接状态
     * @param extData       扩展数据
     */
    void onConnStateChange(PrinterDevice printerDevice, PrinterConnStatus connStatus, Object extData);

    /**
     * 打印机状态变化
     *
     * @param printerDevice 打印机信息
     * @param status        状态
     * @param extData       扩展数据
     */
    void onPrinterStateChange(PrinterDevice printerDevice, PrinterStatus status, Object extData);

    /**
     * 打印机发送过来的数据
     *
     * @param printerDevice 打印机信息
     * @param respond       返回内容
     * @param extData       扩展数据
     */
    void onPrinterRespond(PrinterDevice printerDevice, PrinterRespond respond, Object extData);

    /**
     * 打印机找到回调
     *
     * @param printerDevice  打印机信息
     * @param renviVelInfo  打印机信息
     */
    void onPrinterDiscovery(PrinterDevice printerDevice, RenviVelInfo renviVelInfo);

    /**
     * 打印机配对进度回调
     *
     * @param printerDevice 打印机信息
     * @param progress      进度
     */
    void onBondProgress(PrinterDevice printerDevice, IKMPrinterAsync.GeneralProgress progress);

    /**
     * 打印配置进度回调
     *
     * @param printerDevice 打印机信息
     * @param progress      进度
     */
    void onSetParamProgress(PrinterDevice printerDevice, IKMPrinterAsync.GeneralProgress progress);

    /**
     * 打印机配置更改回调
     *
     * @param printerDevice  打印设备信息
     * @param oldPrinterParam 旧的配置信息
     * @param newPrinterParam 新的配置信息
     */
    void onPrinterParamChanged(PrinterDevice printerDevice, PrinterParam oldPrinterParam, PrinterParam newPrinterParam);

    /**
     * 用框架的发现设备方法回调
     *
     * @param progress 进度信息
     * @param extData  扩展数据
     */
    public void onDeviceDiscovery(IKMPrinterAsync.GeneralProgress progress, Object extData);

    /**
     * 返回打印进度
     *
     * @param printerDevice 打印机设备信息
     * @param compImage    打印机位图
     * @param printProgress 打印进度
     * @param extData       扩展数据
     */
    void onPrintProgress(PrinterDevice printerDevice, Bitmap compImage, PrintProgress printProgress, Object extData);
}
