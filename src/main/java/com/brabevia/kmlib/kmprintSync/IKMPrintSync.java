package com.brabevia.kmlib.kmprintSync;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.brabevia.kmlib.kmcommon.helper.PrintResult;

import java.io.InputStream;

/**
 * Synchronous printing contract. A job runs as startJob, then startPage, drawing calls and endPage
 * for each page, then commitJob; abortJob ends a job early. Draw calls take int coordinates, while
 * startJob sizes the page in millimetres.
 */
public interface IKMPrintSync {

	/**
	 * open the printer according to current configuration, by default, this will open printer done,
	 * for multiple printers situation. so recommend to use openPrinter(String ip, String mac)
	 * 
	 * @return true正确打开打印机，false防止多次打开，或连接打印机不成功
	 */
	public PrintResult openPrinter();

	/**
	 * open the printer with specified ip and mac address, for multiple printers.
	 * 
	 * @param ip    如果是使用wifi连接（kmprint xxxxxx），就需要指定ip
	 * @param bleMac 如果是使用蓝牙连接（kmble xxxxx），就需要指定ble的mac
	 * @return true正确打开打印机，false防止多次打开，或连接打印机不成功
	 */
	public PrintResult openPrinter(String ip, String bleMac);

	/**
	 * check if printer is currently connected from app's perspective, is bluetooth connected.
	 * , it is too complex to get the current connected status of printer, we can estimate in some cases that we know the
	 * connected printer is ok.
	 *
	 * @return true打印机连接着，false打印机没有连接
	 */
	public boolean isConnected();

	/**
	 * close the connected printer.
	 * 
	 * @return 关闭端口时返回的状态码
	 */
	public int closePrinter();

	/**
	 * get version of exported library of printer
	 *
	 * @return 库的版本号
	 */
	public String getVersion();

	/*************** various fixed settings *********************/

	/**
	 * start a new print job
	 * 
	 * @param pageWidth  页面宽--毫米
	 * @param pageHeight 页面高--毫米
	 * @param numCopies  打印的份数
	 * @return true打印成功，false打印失败
	 */
	public PrintResult startJob(float pageWidth, float pageHeight, int numCopies);

	/**
	 * start a new print job
	 * 
	 * @param pageWidth  页面宽--毫米
	 * @param pageHeight 页面高--毫米
	 * @param offset     页面间隙--毫米
	 * @param numCopies  打印的份数
	 * @return true打印成功，false打印失败
	 */
	public PrintResult startJob(float pageWidth, float pageHeight, float offset, int numCopies);

	/**
	 * start a new print job
	 * 
	 * @param pageWidth  页面宽--毫米
	 * @param pageHeight 页面高--毫米
	 * @param offset     页面间隙--毫米
	 * @param numCopies  打印的份数
	 * @param job_name   online status monitor中看到的任务名
	 * @return true打印成功，false打印失败
	 */
	public PrintResult startJob(float pageWidth, float pageHeight, float offset, int numCopies, String job_name);

	/**
	 * start a new page
	 * 
	 * @return true打印成功，false打印失败
	 */
	public PrintResult startPage();

	/**
	 * end a new page
	 * 
	 * @return true打印成功，false打印失败
	 */
	public PrintResult endPage();

	/**
	 * commit a print job
	 * 
	 * @return true打印成功，false打印失败
	 */
	public PrintResult commitJob();

	/**
	 * abort the job when printing
	 * 
	 * @return true打印成功，false打印失败
	 */
	public PrintResult abortJob();

	/*************** various settings *********************/
	/**
	 * set current printer's Orientation
	 * 
	 * @param orientation the param
	 * @return true打印成功，false打印失败
	 */
	public PrintResult setItemOrientation(int orientation);

	/**
	 * get current printer's Orientation
	 * 
	 * @return 返回值：页面翻转角度如
	 */
	public int getItemOrientation();

	/**
	 * set current printer's HorizontalAlignment
	 * 
	 * @param alignment the param
	 * @return true打印成功，false打印失败
	 */
	public PrintResult setItemHorizontalAlignment(int alignment);

	/**
	 * get current printer's HorizontalAlignment
	 * 
	 * @return Alignment 返回对齐方式(暂时不支持)
	 */
	public int getItemHorizontalAlignment();

	/**
	 * set current printer's VerticalAlignment
	 * 
	 *
	 * @param alignment the param
	 * @return true打印成功，false打印失败
	 */
	public PrintResult setItemVerticalAlignment(int alignment);

	/**
	 * get current printer's VerticalAlignment
	 * 
	 * @return Alignment 返回对齐方式
	 */
	public int getItemVerticalAlignment();

	/**
	 * set current printer's Pen's Alignment
	 * 
	 *
	 * @param alignment the param
	 * @return true打印成功，false打印失败
	 */
	public PrintResult setItemPenAlignment(int alignment);

	/**
	 * get current printer's Pen's Alignment
	 * 
	 *
	 * @return param 返回值：来自于DOTMCommand和PenColor参数值
	 */
	public int getItemPenAlignment();


	/****************************** 各种作图函数 *****************************/
	public PrintResult drawText(String text, int left, int top, int width, int height, int fontsize);

	/**
	 * Same as the overload above, with textStyle passed through as given; the accepted values come
	 * from the implementation.
	 */
	public PrintResult drawText(String text, int left, int top, int width, int height, int fontsize, int textStyle);

	/**
	 * Draws the image loaded from the file named by sFileName into the given box.
	 */
	public  PrintResult drawImage(String sFileName, int left, int top, int width, int height);

	/**
	 * compress picks how the bitmap data is encoded for sending; the overload without it leaves
	 * that choice to the implementation.
	 */
	public PrintResult drawBitmap(Bitmap bitmap, int left, int top, int width, int height, int compress);

	public PrintResult drawBitmap(Bitmap bitmap, int left, int top, int width, int height);

	/**
	 * The image is read from the stream; closing the stream is not part of this contract.
	 */
	public PrintResult drawBitmap(InputStream inputStream, int left, int top, int width, int height);

	public PrintResult drawBitmap(InputStream inputStream, int left, int top, int width, int height, int compress);

	/**
	 * Drawable form of drawBitmap, taking the same box and compress arguments.
	 */
	public PrintResult drawDrawable(Drawable d, int left, int top, int width, int height, int compress);

	public PrintResult drawDrawable(Drawable d, int left, int top, int width, int height);

	public PrintResult drawLine(int startX, int startY, int endX, int endY, int penSize);

	/**
	 * dashLineLen sets the dash length; the longer overload also sets the gap with dashSpaceLen.
	 */
	public PrintResult drawDashLine(int startX, int startY, int endX, int endY, int penSize, int dashLineLen, int penParam);

	/**
	 * libSelect is passed through as given; its values are set by the implementation.
	 */
	public PrintResult drawDashLine(int startX, int startY, int endX, int endY, int penSize, int dashLineLen,
			int dashSpaceLen, int penParam, int libSelect);

	/**
	 * itemParam carries the dash pattern as an array instead of separate length arguments.
	 */
	public PrintResult drawDashLine(int startX, int startY, int endX, int endY, int penSize, int[] itemParam, int penParam);

	/**
	 * barcodeType picks the symbology; the overload with barcodeParam passes one more setting
	 * through to it.
	 */
	public PrintResult draw1DBarcode(String code, int left, int top, int width, int height, int barcodeType);

	public PrintResult draw1DBarcode(String code, int left, int top, int width, int height, int barcodeType, int barcodeParam);

	public PrintResult draw2DPdf417(String code, int left, int top, int width, int height);

	public PrintResult draw2DQRCode(String code, int left, int top, int width, int height);

	/**
	 * penParam sets the outline style; the Fill variants take no pen and draw solid shapes.
	 */
	public PrintResult drawEllipse(int left, int top, int width, int height, int penParam);

	public PrintResult drawFillEllipse(int left, int top, int width, int height);

	public PrintResult drawFillRectangle(int left, int top, int width, int height);

	public PrintResult drawRectangle(int left, int top, int width, int height, int penParam);

	/**
	 * lineWidth and lineHeight are passed with the box and shape the rounded corners.
	 */
	public PrintResult drawFillRoundRectangle(int left, int top, int width, int height, int lineWidth, int lineHeight);

	public PrintResult drawRoundRectangle(int left, int top, int width, int height, int lineWidth, int lineHeight, int penParam);


	/******************打印机的各种参数 ************************/
	/**
	 * set various params according to the given id and value
	 *
	 * @param id 参数id
	 * @param value 参数值
	 *
	 * @return 返回设置结果
	 */
	public int setParam(int id, int value);

	/**
	 * get param according to the given id
	 *
	 * @param id 参数id
	 *
	 * @return 返回参数值
	 */
	public int getParam(int id);

}
