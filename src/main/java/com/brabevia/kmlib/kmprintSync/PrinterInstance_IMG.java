/*
 * Wraps one Bluetooth printer connection held in static state and offers raw byte sends, status
 * and setting queries, lookup among bonded devices and a drawing-job API. The static singleton
 * mPrinter and the static port are created by getPrinterInstance, opened by openConnection, and
 * cleared by closeConnection or by a failed open; openPrinter and openPrintByAddress therefore
 * close any old instance before building a new one. Outgoing bytes go through sendBytesData or
 * sendBytesData2, which split or group data toward a 512-byte packet size and check the static
 * pause and stop flags between packets. Layout calls need startjob first, which creates the
 * printdraw target that every load and draw method forwards to; until then those methods return
 * false.
 */
package com.brabevia.kmlib.kmprintSync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.brabevia.kmlib.kmcommon.device.BasePrinterPort;
import com.brabevia.kmlib.kmcommon.device.BluetoothPort;
import com.brabevia.kmlib.kmcommon.device.PrintUtils;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmcommon.utils.EAN13;
import com.brabevia.kmlib.kmprintAsync.CommandT20;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 打印机操作接口
 *
 */
public class PrinterInstance_IMG {

	private static final String TAG = "PrinterInstance";
	/**
	 * Static, so every instance shares one port, and each construction replaces it for all
	 * callers.
	 */
	private static BasePrinterPort myPrinterPort = null;

	public static PrinterInstance_IMG mPrinter = null;
	public static Handler DeviceHandler = null;
	/**
	 * Volatile so that a change made on another thread is seen by the busy-wait loops in the send
	 * methods, which pause while this is true.
	 */
	public static volatile boolean ispausewritedata=false;
	/**
	 * When set, the send methods return -3 after the current packet and leave the rest of the data
	 * unsent.
	 */
	public static volatile boolean isstopwritedata=false;
	public static Handler receiveCallHandler = null;

	/**
	 * Alignment codes 0 to 2, kept statically and written only by the set methods below.
	 */
	public static int Horizontal=0;
	public static int Vertical=0;
	static Thread thread;
	public static byte[] data2=new byte[10];
	public static int len2=0;
	public static int times2=0;
	public static printdraw mDraw=null;

	/**
	 * 共有方法 - 获取本类对象（全局唯一）
	 *
	 * @return 本类对象
	 */
	public synchronized static PrinterInstance_IMG getPrinterInstance(BluetoothDevice somePrinter, Handler hd, int num, Handler receiveHandler) {
		// num is not used; this overload behaves exactly like the three-argument version.
		return getPrinterInstance(somePrinter,hd,receiveHandler);

	}


	public synchronized static PrinterInstance_IMG getPrinterInstance(BluetoothDevice somePrinter, Handler hd, Handler receiveHandler) {
		// Only the first call, or the first call after mPrinter has been cleared, builds an
		// instance; later calls return the existing one and ignore their arguments.
		if (mPrinter == null) {
			mPrinter = new PrinterInstance_IMG(somePrinter, hd,receiveHandler);
		}
		return mPrinter;
	}

	/**
	 * 构造方法 - 初始化各项数值
	 */
	public PrinterInstance_IMG(BluetoothDevice somePrinter, Handler hd, Handler receiveHandler) {
		// With a null device no port is created, so openConnection returns false and the send and
		// read methods return -1.
		if (somePrinter != null) {
			myPrinterPort = new BluetoothPort(somePrinter, hd);
			DeviceHandler = hd;
		} else {
			myPrinterPort = null;
		}
		receiveCallHandler = receiveHandler;
	}

	/**
	 * 打开打印机设备的连接
	 *
	 * @return 是否连接成功
	 */
	public boolean openConnection() {
		if (myPrinterPort == null) {
			return false;
		}
		// 打开端口
		boolean openRes = myPrinterPort.open();

		// Clearing the singleton on failure lets the next getPrinterInstance call build a fresh
		// instance for another device.
		if (!openRes) {
			// 出错就置空
			mPrinter = null;
		}
		return openRes;
	}

	/**
	 * 关闭打印机设备的连接
	 *
	 */
	public void closeConnection() {
		if (myPrinterPort != null) {
			myPrinterPort.close();
		}
		// Cleared even when there is no port, so the next getPrinterInstance call always
		// constructs a new instance.
		mPrinter = null;
	}

	/**
	 * 写入数据
	 *
	 * @param data
	 *            写入的字节数据
	 * @return 成功返回数据长度 ; -1 无端口 ; -2 数据为空 ; -3中断
	 */
	public int sendBytesData(byte[] data) {
		if (myPrinterPort == null)
			return -1;

		if (data == null || data.length == 0) {
			// 数据问题
			return -2;
		}
		// Data is cut into full 512-byte packets plus a remainder, e.g. 1300 bytes gives count 2,
		// two packets of 512, and a remainder of 276 written last.
		int size=512;
		Log.d("10000","分包大小:"+size);
		int count=data.length/size;
		// One buffer is reused for every full packet, so each write receives the next 512 bytes
		// copied into the same array.
		byte[] tail=new byte[size];
		byte[] yu=new byte[data.length-count*size];
		// Data shorter than one packet is written in a single call, with no pause or stop check.
		if(count<1) {
			// 写入
			if (myPrinterPort.write(data) < 0) {
				// 设备问题
				return -3;
			}
		}else {
			for(int i=0;i<=count-1;i++)
			{
				System.arraycopy(data, i*size, tail, 0, size);
				// 写入
				myPrinterPort.write(tail);
				try {
					// A 20 ms gap after each full packet, before the stop and pause flags are
					// checked.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isstopwritedata)
				{
					return -3;
				}else {
					// Spins without sleeping until pause is cleared; stop still ends the send with
					// -3 while paused.
					while (ispausewritedata) {
						if(isstopwritedata)
						{
							return -3;
						}
					}
				}

			}

			System.arraycopy(data, count*size, yu, 0,data.length-count*size);
			if (myPrinterPort.write(yu) < 0) {
				// 设备问题
				return -3;
			}
		}

		// Success reports the total byte count, not the number of writes.
		return data.length;
	}

	/**
	 * Sends a list of byte arrays, never splitting an array, and on success returns the number of
	 * arrays in the list rather than the number of bytes.
	 */
	public int sendBytesData2(ArrayList<byte[]> data) {
		if (myPrinterPort == null)
			return -1;

		if (data == null || data.size() == 0) {
			// 数据问题
			return -2;
		}

		//组合成一包512字节
		ArrayList<byte[]> tmplist=new ArrayList<>();
		byte[] tmpbuff=new byte[0];
		int len=0;
		for(byte[] d:data)
		{
			// Starts a new packet when adding the next array would pass 512 bytes, e.g. arrays of
			// 300, 200 and 100 give packets of 500 and 100.
			if(len+d.length>512)
			{
				tmplist.add(tmpbuff);
				len=0;
				tmpbuff=new byte[0];
			}
			// Appends by copying into a new, longer array, so each packet grows one array at a
			// time.
			byte[] newArray = new byte[tmpbuff.length + d.length];
			System.arraycopy(tmpbuff, 0, newArray, 0, tmpbuff.length);
			System.arraycopy(d, 0, newArray, tmpbuff.length, d.length);
			tmpbuff=newArray;
			len=len+d.length;

		}
		// Flushes the last partial packet, which the loop never adds itself.
		if(tmpbuff.length>0)
		{
			tmplist.add(tmpbuff);
		}

		for(byte[] list:tmplist) {
			if (myPrinterPort.write(list) < 0) {
				// 设备问题
				return -3;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Same stop and pause handling as sendBytesData, applied after every packet, including
			// the last one.
			if (isstopwritedata) {
				return -3;
			} else {
				while (ispausewritedata) {
					if (isstopwritedata) {
						return -3;
					}
				}
			}
		}

		return data.size();
	}

	/**
	 * 检测打印机连接状态
	 *
	 * @return 是否连接成功
	 */
	public boolean getPrintState() {
		if (myPrinterPort != null && myPrinterPort.connected()) {
			return true;
		}
		return false;
	}

	/**
	 * 从打印机获取数据
	 *
	 * @return 读取的字节数
	 */
	public int read(byte[] data) {
		if (myPrinterPort == null)
			return -1;
		if (data == null || data.length == 0) {
			return -2;
		}
		return myPrinterPort.read(data);
	}

	public PrinterStatus getPrinterState(int timeout){
		// Clearing the receive handler here means chkPrinterStatusAsync sends nothing afterwards
		// until a handler is set again.
		receiveCallHandler = null;
		if (mPrinter == null)
			return PrinterStatus.Fail;
		long in_time = System.currentTimeMillis();
		mPrinter.sendBytesData(CommandT20.CMD_ASK_STATUS);
		byte[] revbuffer;
		// Polls with a fresh 10-byte buffer until read reports data or timeout milliseconds have
		// passed; on timeout the buffer is all zero and the header check below yields Fail.
		do{
			revbuffer=new byte[10] ;
		}while(read(revbuffer) <= 0 && System.currentTimeMillis()-in_time <= timeout);
		// A valid reply starts with 0x1E 0x02, and its third byte holds the status that
		// PrinterStatus.fromT20 maps.
		if(revbuffer[0]==0x1E&&revbuffer[1]==0x02)
		{
			return PrinterStatus.fromT20(revbuffer[2]);
		}
		return PrinterStatus.Fail;
	}

	//初始化
	public boolean setPrintDesity(int i)
	{
		// Each setting and query method below needs an instance, which only shows that
		// getPrinterInstance has run, then checks its argument range before delegating to
		// PrintUtils.
		if (mPrinter == null){
			return false;
		}
		// Accepted density values are 0 to 14 inclusive.
		if(i<0||i>14)
		{
			return false;
		}
		PrintUtils.setPrintDesity(i);
		return  true;
	}
	public boolean setPrintSpeed(int i)
	{
		if (mPrinter == null){
			return false;
		}
		// Accepted speed values are 0 to 4 inclusive.
		if(i<0||i>4)
		{
			return false;
		}
		PrintUtils.setPrintSpeed(i);
		return  true;
	}
	public boolean setPrintQulity(int i)
	{
		if (mPrinter == null){
			return false;
		}
		if(i>2||i<0)
		{
			return false;
		}

		PrintUtils.setPrintQulity(i);
		return  true;
	}
	public boolean setPageType(int i)
	{
		if (mPrinter == null){
			return false;
		}
		if(i>2||i<0)
		{
			return false;
		}

		PrintUtils.setPageType(i);
	return  true;
	}

	public int getPrinterStatus(int i)
	{
		if (mPrinter == null){
			return -1;
		}
		// Only status selectors 1 to 4 are passed on; anything else returns -1.
		if(i>4||i<1)
		{
			return -1;
		}
		return PrintUtils.getPrinterStatus(i);
	}

	public String findPrinterInfo(int i)
	{
		if(mPrinter ==null)
			return null;
		// Only codes 65 to 70 inclusive are forwarded; others return null.
		if(i<65||i>70)
		{
			return null;
		}
		return PrintUtils.sendFindPrint(i);
	}
	public int queryPrintingStatus(int i)
	{
		if(mPrinter ==null)
			return -1;
		if(i==1||i==2)
		{
			return PrintUtils.queryPrintingStatus(i);
		}
		return -1;
	}
	//查询卷纸
	public int[] queryLen()
	{
		if (mPrinter == null) {
			return null;
		}
		return PrintUtils.queryLen();

	}
	//查询电池
	public byte[] getPrintV() {
		if (mPrinter == null)
			return null;
		return PrintUtils.queryBattery();
	}
	//查询连接状态
	public int queryConnectStatus() {
		if (mPrinter == null)
			return -1;
		return PrintUtils.queryConnectStatus();
	}

	public boolean powerOff()
	{
		if (mPrinter == null){
			return false;
		}

		PrintUtils.powerOff();
		return  true;
	}
	//获取第一个蓝牙打印
	public static BluetoothDevice getFirstPrinter() {
		// Returns the first device in the bonded set's iteration order, or null when none is
		// bonded.
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter
				.getDefaultAdapter().getBondedDevices();
		if (pairedDevices != null) {
			Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
			if (iterator != null) {
				if (iterator.hasNext()) {
					return iterator.next();
				}
			}
		}
		return null;
	}

	public static String getAllPrinters(String name)
	{
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		StringBuilder str=new StringBuilder();

		// A null name becomes an empty filter, which every device with a non-null name matches.
		if(name==null)
			name="";
		if (pairedDevices != null) {
			for(BluetoothDevice device:pairedDevices)
			{
				// getName() can return null for a bonded device; such a device is skipped.
				if(device.getName()!=null&&device.getName().contains(name))
				{
					// Every match is followed by a comma, so two matches give "addr1,addr2," and
					// no match gives an empty string.
					str.append(device.getAddress());
					str.append(",");
				}
			}
		}

		return str.toString();
	}

	public static List<String> getAllPrinterAddress(String name)
	{
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		List<String> list=new ArrayList<String>();
		if (pairedDevices != null) {
			for(BluetoothDevice device:pairedDevices)
			{
				// name must not be null here, because String.contains throws NullPointerException
				// for a null argument.
				if(device.getName()!=null&&device.getName().contains(name))
				{
					list.add(device.getAddress());
				}
			}
		}
		return list;
	}

	public static List<BluetoothDevice> getDevicebyName(String name)
	{
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		List<BluetoothDevice> list=new ArrayList<BluetoothDevice>();
		if (pairedDevices != null) {
			for(BluetoothDevice device:pairedDevices)
			{
				if(device.getName()!=null&&device.getName().contains(name))
				{
					list.add(device);
				}
			}
		}
		return list;
	}

	public static List<BluetoothDevice> getDevicebyAddress(String address)
	{
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		List<BluetoothDevice> list=new ArrayList<BluetoothDevice>();
		if (pairedDevices != null) {
			for(BluetoothDevice device:pairedDevices)
			{
				// Substring match, so a partial address can select several devices.
				if(device.getAddress().contains(address))
				{
					list.add(device);
				}
			}
		}
		return list;
	}

	public static boolean openPrinter(String name)
	{
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		boolean found=false;
		if (pairedDevices != null) {
			for(BluetoothDevice device:pairedDevices)
			{
				// Stops at the first matching device that opens; a failed open clears mPrinter and
				// the loop moves on to the next match.
				if(found)break;
				if(device.getName()!=null&&device.getName().contains(name))
				{

					if(mPrinter!=null)
					{
						// Closing first clears mPrinter, so getPrinterInstance below builds an
						// instance for this device instead of returning the old one.
						mPrinter.closeConnection();
					}
					// Reuses the handlers saved by the previous construction.
					PrinterInstance_IMG.getPrinterInstance(device,DeviceHandler, receiveCallHandler);

					// 连接失败时继续尝试下一个匹配的设备
					found = PrinterInstance_IMG.mPrinter.openConnection();
				}
			}
		}

		return found;

	}

	public static boolean openPrintByAddress(String address)
	{
		// BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for an address that is
		// not well formed.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(address);
		{

			if(mPrinter!=null)
			{
				mPrinter.closeConnection();

			}
			PrinterInstance_IMG.getPrinterInstance(device,DeviceHandler, receiveCallHandler);

		}


		return PrinterInstance_IMG.mPrinter.openConnection();

	}


	public void startjob(int Height, int Width,int offset_x)
	{
		// Each call replaces the current job, so anything drawn into the previous printdraw is
		// dropped unless commitjob ran first.
		mDraw=new printdraw();

		mDraw.startjob(Height,Width,offset_x);
	}
	public static void startjob(int Height, int Width)
	{
		mDraw=new printdraw();

		mDraw.startjob(Height,Width);

	}
	public boolean commitjob()
	{
		if(mDraw==null)return false;

		return mDraw.commitjob();
	}

    public static boolean setTextsize(float textsize)
    {
		if(mDraw!=null)
		{
			mDraw.setTextsize(textsize);
			return true;
		}
        return false;
    }

	public static float getTextsize()
	{
		if(mDraw!=null)
		{
			return mDraw.getTextsize();
		}
		return 0;
	}

    public static boolean loadText(String text, int nX,int nY,int Width,int Height)
    {
		if(mDraw!=null)
		{
			mDraw.drawText(text,nX,nY, Width, Height);
			return true;
		}
        return false;
    }
	public static boolean loadText(String text, int nX,int nY,int Width,int Height,float textsize)
	{
		if(mDraw!=null)
		{
			mDraw.drawText(text,nX,nY, Width, Height,textsize);
			return true;
		}
		return false;
	}

    public static boolean loadText(String text, int nX,int nY,int Width,int Height,int LineWith)
    {
		if(mDraw!=null)
		{
			mDraw.drawText(text,nX,nY, Width, Height,LineWith);
			return true;
		}
        return false;
    }

	public boolean loadText(String text, int nX,int nY,int Width,int Height,float textsize,int LineWith)
	{
		if(mDraw!=null)
		{
			mDraw.drawText(text,nX,nY, Width, Height,textsize,LineWith);
			return true;
		}
		return false;
	}

	public static boolean loadbarcode(String text, int BarcodeType, int nX, int nY,int Width,int Height)
	{
		if(mDraw!=null)
		{
			mDraw.drawbarcode(text,nX,nY,Width,Height,BarcodeType);
			return true;
		}
		return false;
	}

	public static boolean loadbarcode(String text, int BarcodeType, int nX, int nY,int Width,int Height,int nXm)
	{
		if(mDraw!=null)
		{
			mDraw.drawbarcode(text,nX,nY,Width,Height,BarcodeType,nXm);
			return true;
		}
		return false;
	}

	public boolean drawEAN13C(String text, String montent,int x, int y,int width, int height, int textsize)
	{
		if(mDraw==null) {
			return  false;
		}
		try {
			EAN13 bar=new EAN13();
			// Module sizes are the given values divided by 12.5, e.g. textsize 25 gives w 2 and
			// width 400 gives a bitmap width of 32.
			int w=(int)(textsize/12.5);
			bar.setData(text,montent, w, w);
			Bitmap bitmap=bar.getBitmap((int) (width/12.5), (int) (height/12.5));
			mDraw.drawimage(bitmap,x,y,width, height);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public  boolean loadqrcode(String text, int nX, int nY,int Size)
	{
		if(mDraw!=null)
		{
			mDraw.drawqrcode(text,nX,nY,Size);
			return true;
		}
		return false;
	}

	public static boolean setLinesize(float LineSize)
	{
		if(mDraw!=null)
		{
			mDraw.setLinesize(LineSize);
			return true;
		}
		return false;
	}

	public static float getLinesize()
	{
		if(mDraw!=null)
		{
		   return mDraw.getLinesize();
		}
		return 0;
	}

	public static boolean loadline(int startX, int startY,int stopX,int stopY,int LineType)
	{
		if(mDraw!=null)
		{
			mDraw.drawline(startX,startY,stopX,stopY,LineType);
			return true;
		}
		return false;
	}

	public static boolean loadline(int startX, int startY,int stopX,int stopY,int LineType,float LineSize)
	{
		if(mDraw!=null)
		{
			mDraw.drawline(startX,startY,stopX,stopY,LineType,LineSize);
			return true;
		}
		return false;
	}

	/**
	 * Chosen over the float LineSize overload by argument type, so an int last argument means line
	 * length and a float means line width.
	 */
	public static boolean loadline(int startX, int startY,int stopX,int stopY,int LineType,int LineLen)
	{
		if(mDraw!=null)
		{
			mDraw.drawline(startX,startY,stopX,stopY,LineType,LineLen);
			return true;
		}
		return false;
	}

	public static boolean loadline(int startX, int startY,int stopX,int stopY,int LineType,int LineLen,float LineSize)
	{
		if(mDraw!=null)
		{
			// This drawline overload takes LineSize before LineType and LineLen.
			mDraw.drawline(startX,startY,stopX,stopY,LineSize,LineType,LineLen);
			return true;
		}
		return false;
	}

	public static boolean loadcircular(int x, int y,int mRadius,int FullFlg)
	{
		if(mDraw!=null)
		{
			mDraw.drawcircular(x,y,mRadius,FullFlg);
			return true;
		}
		return false;
	}

	public static boolean loadcircular(int x, int y, int mRadius, int FullFlg, float LineSize)
	{
		if(mDraw!=null)
		{
			mDraw.drawcircular(x,y,mRadius,FullFlg,LineSize);
			return true;
		}
		return false;
	}

	public static boolean loadellipse(int x, int y, int Rotor2, int Rotor1, int FullFlg)
	{
		if(mDraw!=null)
		{
			mDraw.drawellipse( x,  y,  Rotor2,  Rotor1,  FullFlg);
			return true;
		}
		return false;
	}

	public static boolean loadellipse(int x, int y, int Rotor2, int Rotor1, int FullFlg, float LineSize)
	{
		if(mDraw!=null)
		{
			mDraw.drawellipse(x, y,  Rotor2,  Rotor1,  FullFlg,LineSize);
			return true;
		}
		return false;
	}

	public static boolean loadrectangle(int x, int y, int Width,int Height, int FullFlg, int LineLen) {
		if (mDraw != null) {
			mDraw.drawrectangle(x, y, Width, Height, FullFlg, LineLen);
			return true;
		}
		return false;
	}

	public static boolean loadrectangle(int x, int y, int Width,int Height, int FullFlg, int LineLen, float LineSize)
	{
		if(mDraw!=null)
		{
			mDraw.drawrectangle(x, y, Width, Height, FullFlg, LineLen, LineSize);
			return true;
		}
		return false;
	}

	public static boolean loadimage(Bitmap bmp, int nX, int nY, int Width,int Height) {
		if (mDraw != null) {
			mDraw.drawimage(bmp, nX, nY, Width, Height);
			return true;
		}
		return false;
	}

	public static  Bitmap getprintbitmap()
	{
		if(mDraw!=null)
		{
			return mDraw.getprintbitmap();
		}
		return null;
	}

	public  void setItemHorizontalAlignment(int HorizontalAlignment)
	{
		// Values other than 0, 1 or 2 are ignored and keep the previous alignment.
		switch (HorizontalAlignment)
		{
			case 0:
				Horizontal=0;
				break;
			case 1:
				Horizontal=1;
				break;
			case 2:
				Horizontal=2;
				break;
		}
	}
	public static int getItemHorizontalAlignment()
	{
		return Horizontal;
	}

	public void setItemVerticalAlignment(int VerticalAlignment)
	{


		// As with horizontal alignment, only 0 to 2 change the stored value.
		switch (VerticalAlignment)
		{
			case 0:
				Vertical=0;
				break;
			case 1:
				Vertical=1;
				break;
			case 2:
				Vertical=2;
				break;
		}
	}
	public static int getItemVerticalAlignment()
	{
		return Vertical;
	}

	public void chkPrinterStatusAsync()
	{
		// Only sends the status query; the reply is not read here, and nothing is sent when no
		// receive handler is set.
		if(receiveCallHandler!=null)
		{
			mPrinter.sendBytesData(CommandT20.CMD_ASK_STATUS);
		}
	}
}
