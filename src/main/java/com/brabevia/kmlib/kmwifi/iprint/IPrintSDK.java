package com.brabevia.kmlib.kmwifi.iprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;

/**
 * 包含打印条码(一维和二维),图片,文本和直线等接口
 */
public interface IPrintSDK
{
	/**
	 * 打印机连接成功
	 */
	int TYPE_CONNECT_SUCCESS = 1;
	/**
	 * 打印机连接时发生错误
	 */
	int TYPE_CONNECT_ERROR = 2;
	/**
	 * 打印机正在连接
	 */
	int TYPE_CONNECTING = 0;
	/**
	 * 打印机正在打印
	 */
	int TYPE_PRINTING = 3;
	/**
	 * 打印机正在断开连接
	 */
	int TYPE_DISCONNECTING = 6;
	/**
	 * 打印机断开连接成功
	 */
	int TYPE_DISCONNECT_SUCCESS = 7;
	/**
	 * 打印机断开连接时发生错误
	 */
	int TYPE_DISCONNECT_ERROR = 8;
	/**
	 * 打印机打印成功
	 */
	int TYPE_PRINT_SUCCESS = 4;
	/**
	 * 打印机打印失败
	 */
	int TYPE_PRINT_ERROR = 5;
	
	
	/**
	 * 设置打印机参数
	 * @param bundle 打印机参数
	 */
	void setPrintParam(Bundle bundle);

	/**
	 * 初始化打印机
	 * @param context 上下文对象
	 * @param address 连接地址
	 * @param connectType 连接方式
	 */
	void initPrinter(Context context, String address, int port, IProtocol.ProtocolType printerType, IProtocol.ConnectType connectType);

	/**
	 * 打开链接
	 */
	void openPrinter() throws Exception;

	/**
	 * 关闭打印机连接
	 */
	void closePrinter();

	/**
	 * 终止打印
	 */
	void abortPrinter();

	/**
	 * 开始新的打印任务
	 * 
	 * @param dWidth
	 *            标纸的宽度
	 * @param dHeight
	 *            标签的高度
	 * @param iJobSet
	 *            打印份数
	 */
	void startJob(double dWidth, double dHeight, int iJobSet);

	/**
	 * 结束提交当前打印任务
	 */
	void commitJob();

	/**
	 * 页面旋转
	 * 
	 * @param dAngle
	 *            旋转角度
	 */
	void rotate(float dAngle);

	/**
	 * 输出位图
	 * 
	 * @param img
	 *            输出的Bitmap对象
	 * @param bx
	 *            x坐标
	 * @param by
	 *            y坐标
	 */
	void drawBitmap(Bitmap img, double bx, double by);

	/**
	 * 打印图片
	 *
	 * @param img    图片
	 * @param x      打印位置x值
	 * @param y      打印位置y值
	 * @param width  打印图片的宽
	 * @param height 打印图片的高
	 */
	void drawBitmap(Bitmap img, double x, double y, double width, double height);

	/**
	 * 输出文本
	 * 
	 * @param text
	 *            打印内容
	 * @param bx
	 *            x坐标
	 * @param by
	 *            y坐标
	 * @param dFontWidth
	 *            字体宽
	 * @param dFontHeight
	 *            字体高
	 */
	void drawText(String text, double bx, double by, double dFontWidth, double dFontHeight, double dRotate,
			int textMode);

	/***
	 * 在指定的位置绘制一个二维码
	 * 
	 * @param sBarContent
	 *            构成二维码的字符串
	 * @param bx
	 *            x坐标
	 * @param by
	 *            y坐标
	 * @param bModWidth
	 *            模块宽度
	 * @param dRotate
	 *            旋转角度
	 */
	void draw2DQRCode(String sBarContent, double bx, double by, double bModWidth, double dRotate);
	
	/***
	 * 在指定的位置绘制一个一维码
	 * @param sBarContent 构成条码的字符串
	 * @param barcodeType 条码类型
	 * @param bx x坐标
	 * @param by y坐标
	 * @param bHeight 条码高度
	 * @param dModWidth 模块宽度
	 * @param dRotate 旋转角度
	 */
	void draw1DBarCode(String sBarContent, BarcodeFormat barcodeType, double bx, double by, double bHeight, double dModWidth,
			double dRotate);

	/**
	 * 绘制直线
	 * 
	 * @param bx1
	 *            起点x坐标
	 * @param by1
	 *            起点y坐标
	 * @param bx2
	 *            终点x坐标
	 * @param by2
	 *            终点y坐标
	 * @param dThickness
	 *            线宽
	 */
	void drawLine(double bx1, double by1, double bx2, double by2, int dThickness);
}
