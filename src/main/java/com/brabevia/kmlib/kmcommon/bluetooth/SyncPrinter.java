/*
 * Holds the cached state of a synchronously driven Bluetooth printer and leaves connecting,
 * printing and querying to subclasses. Connection state, work state, device and parameters are
 * guarded by the shared Lock. setPrinterConnStatus also reports each change to the cached
 * IKMPrinterCallback along with the cached device. Socket streams come from mBluetoothSocket, with
 * the cached streams as a fallback. The chkwrite and chkflush helpers pass data to mWriter and
 * report false when no writer is set.
 */
package com.brabevia.kmlib.kmcommon.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterWorkStatus;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SyncPrinter {
	protected static final String LOG_TAG = "TXX_Synchronous";
	// The default value of mm is three lines
	protected static final int MM_NUMBER = 3;

	/**
	 * A String literal is interned by the JVM, so every SyncPrinter instance synchronizes on one
	 * and the same monitor object, not on a per-object lock.
	 */
	protected final String Lock = "T1-20SynchronousLock";
	protected volatile PrinterConnStatus 	mDeviceConnState 	= null;	// 缓存的打印机连接状态
	protected volatile PrinterStatus 		mPrinterState 		= null;	// 缓存的打印机状态
	public volatile PrinterDevice 			mPPPdevice 			= null;	// 缓存的打印机设备
	protected volatile PrinterWorkStatus    mDeviceWorkState 	= null;	// 缓存的设备工作状态
	protected volatile PrinterParam 		mSyncPrinterParam 	= null;

	protected volatile int 		mBufferSize 			= 0;
	protected volatile long 	mErrorTimeout 			= 0;
	protected volatile byte[] 	mRevDataBuffer 			= null;
	protected volatile int 		mRevDataBufferOffset 	= 0;
	protected Context m_context;					// Cached context of the caller
	IKMPrinterCallback m_callback;  	// Cache the callback interface of the printer conn status

	protected volatile BluetoothSocket 	mBluetoothSocket 	= null;
	protected volatile InputStream 		mInputStream 		= null;	// The input stream of the socket
	protected volatile OutputStream 	mOutputStream 		= null;	// The output stream of the socket
	protected volatile SocketWriter 	mWriter 			= null;	// The socket write object
	protected volatile SocketReader 	mReader 			= null;	// The socket read object

	public SyncPrinter()
	{
		this(null, null);
	}
	
	public SyncPrinter(Context context, IKMPrinterCallback callback)
	{
		this.m_context  = context;
		this.m_callback = callback;

	}

	protected void setPrinterConnStatus(PrinterConnStatus state)
	{
    	synchronized(Lock)
    	{
        	mDeviceConnState = state;
        	
        	// The callback runs while Lock is held and receives the cached mPPPdevice, which is
        	// null until setPrinterDevice has been called, and an empty message.
        	if(null != m_callback) m_callback.onConnStateChange(mPPPdevice,state,"");
    	}
	}
	
	public PrinterConnStatus getPrinterConnStatus()
	{
		synchronized(Lock)
    	{
    		return mDeviceConnState;
    	}
	}

	public PrinterWorkStatus getPrinterWorkStatus()
	{
		synchronized(Lock)
    	{
    		return mDeviceWorkState;
    	}
	}

	protected void setPrinterWorkStatus(PrinterWorkStatus state)
	{
		synchronized(Lock)
    	{
        	mDeviceWorkState = state;
    	}
	}

	public PrinterStatus getPrinterStatus()
	{
    		// Read without Lock; the volatile field alone makes the latest written value visible.
    		return mPrinterState;
	}

	public boolean isConnecting() {
		synchronized (Lock) {
			// Reads the field directly rather than calling getPrinterConnStatus, so a subclass
			// that overrides that getter is not consulted here.
			if (mDeviceConnState != null
					&& mDeviceConnState == PrinterConnStatus.Connecting)
				return true;
			else
				return false;
		}
	}

	protected void setPrinterParamValue(PrinterParam parameter)
	{
    	synchronized(Lock)
    	{
        	// Caches what parameter.clone() returns; a null parameter throws NullPointerException
        	// inside the lock.
        	mSyncPrinterParam = parameter.clone();
    	}
	}
	public PrinterParam getPrinterParam()
	{
		PrinterParam temp = null;
    	synchronized(Lock)
    	{
    		// Parameters are only handed out while Connected, otherwise null. The nested getter
    		// takes Lock again, which Java monitors allow because they are reentrant.
    		if(getPrinterConnStatus() != PrinterConnStatus.Connected)
    		{
    			temp = null;
    		}
    		else
    		{
    			temp =  mSyncPrinterParam;
    		}
    	}
		return temp;
	}

	
	public PrinterDevice getPrinterDevice()
	{
		synchronized(Lock)
    	{
    		return mPPPdevice;
    	}
	}


	protected void setPrinterDevice(PrinterDevice device)
	{
		synchronized(Lock)
    	{
        	// As with the parameters, a null device throws NullPointerException.
        	mPPPdevice = device.clone();
    	}
	}


	protected void setmBufferSize(int iSize)
	{
    	// Not guarded by Lock; only volatile visibility applies.
    	mBufferSize = iSize;
	}
	
	protected int getmBufferSizeValue()
	{
    	return mBufferSize;
	}
	protected OutputStream getOutputStream() {
		try {
			if (null == mBluetoothSocket) {
				return null;
			}
			// Asks the socket each time. If that throws IOException, the cached mOutputStream is
			// returned instead, and it may itself be null.
			return mBluetoothSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return mOutputStream;
		}
	}
	
	protected InputStream getInputStream() {
		try {
			if (null == mBluetoothSocket) {
				return null;
			}
			// Same pattern as getOutputStream: null without a socket, and the cached mInputStream
			// on IOException.
			return mBluetoothSocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return mInputStream;
		}
	}
	
	protected boolean chkwrite(byte[] buffer)
	{
		// False means no writer is set; otherwise the writer's own result is passed through.
		if (null == mWriter) {
			return false;
		}
		
		return mWriter.write(buffer);
	}
	
	protected boolean chkwrite(byte[] buffer, int offset, int count)
	{
		if (null == mWriter) {
			return false;
		}
		
		return mWriter.write(buffer, offset, count);
	}
	
	protected boolean chkflush()
	{
		if (null == mWriter) {
			return false;
		}
		
		// The flush outcome is not reported, so true only means a writer existed.
		mWriter.flush();
		
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Helper function
	////////////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * Converts a per-inch value into the count per MM_NUMBER millimetres.
	 * 
	 * @param perInchValue the per-inch value
	 * @return the converted count, -100 for a negative value
	 */
	protected static int sGetLinesOfMMNum(int perInchValue) {

		// Negative input yields the sentinel -100 rather than a count.
		if (perInchValue < 0)
			return -100;

        // Converts inches to millimetres, scaled to MM_NUMBER mm: 203 dpi gives 203 / 25.4 * 3 =
        // 23.98, rounded to 24.
        long temp = Math.round(perInchValue / 25.4 * MM_NUMBER);

        // Results at or past the int range are capped to Integer.MAX_VALUE before the narrowing
        // cast.
        if (temp >= Integer.MAX_VALUE || temp < 0) {

            return Integer.MAX_VALUE;
        }

		return (int) temp;
	}

	public abstract boolean connectSynchronous(PrinterDevice device);
	
	public abstract void disconnectSynchronous();
	
	public abstract boolean printSynchronous(Bitmap bitmap, Bundle options);
	
	/**
	 * Query methods come in a void form and, for most of them, a Sync form that returns the value.
	 * QueryName, QueryParams and QueryBuffer have no Sync form, and the upgrade code has only the
	 * Sync form.
	 */
	public abstract void QueryStatus();
	public abstract PrinterStatus QueryStatusSync();
	public abstract void QueryVersion();
	public abstract String QueryVersionSync();
	public abstract void QueryName();
	public abstract void QueryParams();
	public abstract void QueryDatasize();
	public abstract int QueryDatasizeSync();
	public abstract void QueryBuffer();
	public abstract void QueryBattery();
	public abstract int QueryBatterySync();
	public abstract void QueryQuality();
	public abstract int QueryQualitySync();
	public abstract void QueryDensity();
	public abstract int QueryDensitySync();
	public abstract void QuerySpeed();
	public abstract int QuerySpeedSync();
	public abstract void QueryGaptype();
	public abstract int QueryGaptypeSync();
	public abstract byte[] QueryUpgradeCodeSync();

	public abstract void setPrintSpeed(int value);
	public abstract void setPrintQulity(int value);
	public abstract void setPrintDensity(int value);
	public abstract void setGapType(int value, float gapLength);

	public abstract void queryPrinterStyle();

	public abstract void CancelPrint();

	public abstract void sendUpgrade(byte[] data);

	public abstract int getACK(int timeout);

	public abstract int readdata(byte[] inbuffer, int bytesToRead, long timeout);
	public abstract int writedata(byte[] outbuffer, int bytesToWrite, long timeout);
	public abstract int getBattery();
	public abstract void startAsyncRead();
	public abstract void stopAsyncRead();
	public abstract void notifyWait(boolean recv);
	
}
