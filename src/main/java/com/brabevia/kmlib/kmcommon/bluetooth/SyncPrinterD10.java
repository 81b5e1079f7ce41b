/*
 * Implements the D10 model of the synchronous printer with a fixed default parameter set and a
 * Bluetooth connect routine. Its connection state, last requested device and parameters are
 * static, so every instance shares them under its own static Lock. connectSynchronous checks the
 * adapter, moves the state from Disconnected to Connecting, resolves the remote device and retries
 * opening it. It sets Connected only if the state is still Connecting afterwards, and resets to
 * Disconnected on every other path once Connecting has been set. printSynchronous requires the
 * Connected state, rotates the bitmap by the requested direction, crops it to the printer width
 * and converts its size to millimetres.
 */
package com.brabevia.kmlib.kmcommon.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brabevia.kmlib.kmcommon.common.KMBitmap;
import com.brabevia.kmlib.kmcommon.common.KMTask;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;
import com.brabevia.kmlib.kmcommon.helper.AddressType;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterWorkStatus;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;

public class SyncPrinterD10 extends SyncPrinter {
	/**
	 * Hides the base constant with the same value; the static helper here reads this one.
	 */
	protected static final int MM_NUMBER = 3;
	
	protected static final int Default_DeviceType = 2;
	protected static final String Default_DeviceName = "D10";
	protected static final String Default_DeviceVersion = "1.0";
	protected static final String Default_SoftwareVersion = "1.0.2015.106";
	protected static final int Default_PrinterDPI = 203;
	protected static final int Default_PrinterWidth = 384;
	protected static final int Default_PrintCPCL = 0;	// false
	protected static final int Default_PrintDensity = 5;
	protected static final int Default_PrintSpeed = 2;
	protected static final int Default_PrintQuality = 1;
	protected static final int Default_GapType = 2;
	protected static final int Default_GapLen = 300;
	protected static final int Default_MotorMode = 0;
	protected static final int Default_AutoPowerOff = 15;
	protected static final int Default_Language = 17;
	/**
	 * 203 dpi over 3 mm gives 24 lines.
	 */
	protected static final int Default_LinesOfMMNum = sGetLinesOfMMNum(Default_PrinterDPI);
	protected static final int[] Default_CapGapType = { 0, 2, };
	protected static final int[] Default_CapMotorMode = { 0, };
	protected static final int[] Default_CapLanguage = { 17, };
	/**
	 * Every instance shares this one object through mPrinterParam, and getPrinterParam returns the
	 * object itself.
	 */
	protected static final PrinterParam Default_PrinterParam =
			new PrinterParam(Default_DeviceType
							, Default_DeviceName
							, Default_DeviceVersion
							, Default_SoftwareVersion
							, ""
							, Default_PrintCPCL
							, Default_PrinterDPI
							, 0
							, Default_PrinterWidth
							, Default_PrintDensity
							, Default_PrintSpeed
							, Default_PrintQuality
							, Default_GapType
							, Default_GapLen
							, Default_MotorMode
							, Default_AutoPowerOff
							, Default_Language
							, Default_CapGapType
							, Default_CapMotorMode
							, Default_CapLanguage);
	
	/**
	 * Hides the base class's instance Lock. Methods in this class synchronize on this literal,
	 * while inherited ones such as setPrinterWorkStatus still use the base monitor.
	 */
	protected static final String Lock = "PrinterD10Sync";
	/**
	 * Static, so the connection state is shared across all D10 instances; the inherited
	 * mDeviceConnState field is not updated by this class.
	 */
	protected static volatile PrinterConnStatus mDeviceState = PrinterConnStatus.Disconnected;	// 缓存的打印机状态
	protected static final PrinterParam mPrinterParam = Default_PrinterParam;				// 缓存的打印机参数
	/**
	 * Set at the start of each connect attempt and not cleared by disconnectSynchronous.
	 */
	protected static volatile PrinterDevice mBTAddress = null;				// 缓存的打印机蓝牙地址
	
	public SyncPrinterD10(Context context, IKMPrinterCallback callback)
	{
		super(context, callback);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//	helper function
	////////////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * Converts a per-inch value into the count per MM_NUMBER millimetres.
	 * 
	 * @param perInchValue the per-inch value
	 * @return the converted count, -100 for a negative value
	 */
	protected static int sGetLinesOfMMNum(int perInchValue) {
		// Same conversion as the base helper, but bound to this class's MM_NUMBER; -100 marks
		// negative input.
		if (perInchValue < 0)
			return -100;

        long temp = Math.round(perInchValue / 25.4 * MM_NUMBER);

        if (temp >= Integer.MAX_VALUE || temp < 0) {

            return Integer.MAX_VALUE;
        }

        return (int)temp;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//	Inner Helper
	////////////////////////////////////////////////////////////////////////////////////////////////
	protected void setDeviceState(PrinterConnStatus state)
	{
    	synchronized(Lock)
    	{
        	// Unlike the inherited setPrinterConnStatus, this does not notify the callback.
        	mDeviceState = state;
    	}
	}
	
	protected void setmBTAddress(PrinterDevice device)
	{
		synchronized (Lock) {
			mBTAddress = device;
		}
	}
	
	protected PrinterDevice getmBTAddress()
	{
		synchronized (Lock) {
			return mBTAddress;
		}
	}

	public boolean connectSynchronous(String macAddress, AddressType type)
	{
		// Wraps the address and type in a PrinterDevice and delegates to the overload below.
		PrinterDevice device = new PrinterDevice(macAddress, type);

		return connectSynchronous(device);
	}
	
	@Override
	public boolean connectSynchronous(PrinterDevice device)
	{
        // Rejects incomplete devices before any state is touched, so a false here leaves the
        // previous connection state as it was.
        if (null == device || device.getAddr() == null || device.getAddressType()==null)
        {
            return false;
        }

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {

            return false;
        }

        // if bluetooth is not enabled
        if (!bluetoothAdapter.isEnabled()) {

            return false;
        }

        boolean isConnected = false;
        // Refuses a second connect while another is still Connecting, without changing the state.
        synchronized (Lock) {
            PrinterConnStatus state = this.getPrinterConnStatus();
            if (state != null && state.equals(PrinterConnStatus.Connecting)) {
                // communication is in progress
                return false;
            }
        }

        // Resets to Disconnected first, then marks Connecting so other callers see the connect in
        // progress.
        this.disconnectSynchronous();

        // the initial state of the link is the connection
        this.setDeviceState(PrinterConnStatus.Connecting);
        // Stores the caller's object as is; the inherited mPPPdevice used by the callback is not
        // set.
        this.setmBTAddress(device);

        try {
            // cancel discovery before connecting
            if (bluetoothAdapter.isDiscovering()) {

                // An active discovery scan slows a Bluetooth connection, so it is stopped first.
                bluetoothAdapter.cancelDiscovery();

            }

            // resolve the remote device
            BluetoothDevice connectBTdevice;
            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed MAC address,
                // which ends the attempt as Disconnected.
                connectBTdevice = bluetoothAdapter.getRemoteDevice(device.getAddr());
            } catch (IllegalArgumentException e) {

                this.disconnectSynchronous();
                return false;
            }
            if (connectBTdevice == null) {

                this.disconnectSynchronous();
                return false;
            }
            // Another thread may have called disconnectSynchronous meanwhile; if the state is no
            // longer Connecting, the attempt is abandoned.
            synchronized (Lock) {
                PrinterConnStatus state = this.getPrinterConnStatus();
                if (state == null
                        || !state.equals(PrinterConnStatus.Connecting)) {
                    this.disconnectSynchronous();
                    return false;
                }
            }

            // Makes up to ten open attempts with a 200 ms pause between them: nine pauses, or
            // about 1.8 s of sleeping in total.
            for (int i = 0; i < 10; i++) {
                // connect the device
                isConnected = this.zpSDK_zp_open(bluetoothAdapter, connectBTdevice);

                if (isConnected) {
                    // Checked again after opening, so a disconnect requested during the open wins
                    // over the success.
                    synchronized (Lock) {
                        PrinterConnStatus state = this
                                .getPrinterConnStatus();
                        if (state == null
                                || !state.equals(PrinterConnStatus.Connecting)) {
                            isConnected = false;
                            return false;
                        }
                    }

                    this.setDeviceState(PrinterConnStatus.Connected);
                    return true;
                }

                // No pause after the tenth attempt.
                if (i < 9)
                    KMTask.Sleep(200);
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.disconnectSynchronous();
        } finally {
            // reset the connection status unless the connection succeeded
            if (!isConnected) {
                // Covers the loop running out and the failed recheck after opening. Disconnect may
                // run twice on some paths, which only sets the state again.
                this.disconnectSynchronous();
            }
        }
        return false;
	}
	
	private boolean zpSDK_zp_open(BluetoothAdapter bluetoothAdapter, BluetoothDevice connectBTdevice) {
		return false;
	}

	@Override
	public void disconnectSynchronous()
	{
		synchronized(Lock)
		{
			// setDeviceState takes the same Lock again, which is allowed because Java monitors are
			// reentrant.
			this.setDeviceState(PrinterConnStatus.Disconnected);
		}
	}
	@Override
	public PrinterConnStatus getPrinterConnStatus()
	{
		synchronized(Lock)
    	{
    		// Returns the shared static state, not the inherited per-instance field.
    		return mDeviceState;
    	}
	}
	@Override
	public PrinterParam getPrinterParam()
	{
		PrinterParam temp = null;;
    	synchronized(Lock)
    	{
    		if(getPrinterConnStatus() != PrinterConnStatus.Connected)
    		{
    			temp = null;
    		}
    		else
    		{
    			// The shared static default object itself is returned, so changes made through it
    			// are seen by every instance.
    			temp =  mPrinterParam;
    		}
    	}
		return temp;
	}
	@Override
	public boolean printSynchronous(Bitmap bitmap, Bundle options)
	{
		Bitmap bitMap = null;

		// A null bitmap is rejected before the connection is checked or the work state changes.
		if (null == bitmap) {
			return false;
		}
		// check connect
		synchronized (Lock) {
			PrinterConnStatus state = this.getPrinterConnStatus();

			// Printing needs the Connected state; anything else, including null, returns false.
			if (null == state || !state.equals(PrinterConnStatus.Connected))
				return false;
		}

		// printing...
		this.setPrinterWorkStatus(PrinterWorkStatus.Printing);
		
		// Without options, the direction stays 0 and the copies value stays at -100.
		int direction = 0;
		int copy = -100;
		if (null != options) {
			// Get the print direction value
			direction = options.getInt("PRINT_DIRECTION", 0);
			// Values outside 0 to 270 fall back to 0. Values inside the range but not listed
			// below, such as 45, also end in the default case.
			if (direction < 0 || direction > 270)
				direction = 0;
			// Print copy
			copy = options.getInt("PRINT_COPIES", -100);
		}

		// Both the codes 1, 2 and 3 and the angles 90, 180 and 270 are accepted; 3 and 270 rotate
		// by -90 degrees.
		switch (direction) {
		case 1:
			bitMap = KMBitmap.bmpRotate(bitmap, 90);
			break;
		case 2:
			bitMap = KMBitmap.bmpRotate(bitmap, 180);
			break;
		case 3:
			bitMap = KMBitmap.bmpRotate(bitmap, -90);
			break;
		case 90:
			bitMap = KMBitmap.bmpRotate(bitmap, 90);
			break;
		case 180:
			bitMap = KMBitmap.bmpRotate(bitmap, 180);
			break;
		case 270:
			bitMap = KMBitmap.bmpRotate(bitmap, -90);
			break;
		default:
            // Rotating by 0 in the default case means bitMap is assigned on every path.
            bitMap = KMBitmap.bmpRotate(bitmap, 0);
        }

        int printWidth = bitMap.getWidth();
        int printHeight = bitMap.getHeight();

        // Takes the static defaults, not the inherited mSyncPrinterParam, so the width and DPI are
        // those of the D10 constants.
        com.brabevia.kmlib.kmcommon.device.PrinterParam printerParam = this.mPrinterParam;

        int width_vlaue = printerParam.printerWidth;

        // Wider images keep their centre: with width 500 and printer width 384 the offset is (500
        // - 384) / 2 = 58, so columns 58 to 441 remain.
        if (printWidth > width_vlaue) {
            // Cut out the middle part of the source bitmap
            int offset = (printWidth - width_vlaue) / 2;
            bitMap = Bitmap.createBitmap(bitMap, offset, 0, width_vlaue,
                    printHeight);

            printWidth = bitMap.getWidth();
            printHeight = bitMap.getHeight();
        }

        int printerDpi = printerParam.printerDPI;
        // 203 / 25.4 = 7.99, rounded to 8 dots per millimetre.
        int dotsPerMm = Math.round(printerDpi / 25.4f);

        // The division is done on ints before widening, so the fraction is dropped: 384 dots give
        // 48 mm and 383 dots give 47 mm.
        double printWidth_mm = (printWidth / dotsPerMm);
        double printHeight_mm = (printHeight / dotsPerMm);

		return false;
	}
	
	private static boolean checkBitmapScale(Bitmap bitmap, double MaxWidth_mm, double MaxHeight_mm) {

		return false;
	}

	@Override
	public void QueryStatus() {
		
	}

	@Override
	public PrinterStatus QueryStatusSync() {
		return null;
	}

	@Override
	public void QueryVersion() {
		
	}

	@Override
	public String QueryVersionSync() {
		return null;
	}

	@Override
	public void QueryName() {
		
	}

	@Override
	public void QueryParams() {
		
	}

	@Override
	public void QueryDatasize() {
		
	}

	@Override
	public int QueryDatasizeSync() {
		return 0;
	}

	@Override
	public void QueryBuffer() {
		
	}

	@Override
	public void QueryBattery() {
		
	}

	@Override
	public int QueryBatterySync() {
		return 0;
	}

	@Override
	public void QueryQuality() {
		
	}

	@Override
	public int QueryQualitySync() {
		return 0;
	}

	@Override
	public void QueryDensity() {
		
	}

	@Override
	public int QueryDensitySync() {
		return 0;
	}

	@Override
	public void QuerySpeed() {
		
	}

	@Override
	public int QuerySpeedSync() {
		return 0;
	}

	@Override
	public void QueryGaptype() {
		
	}

	@Override
	public int QueryGaptypeSync() {
		return 0;
	}

	@Override
	public byte[] QueryUpgradeCodeSync() {
		return new byte[0];
	}

	@Override
	public void setPrintSpeed(int value) {
		
	}

	@Override
	public void setPrintQulity(int value) {
		
	}

	@Override
	public void setPrintDensity(int value) {
		
	}

	@Override
	public void setGapType(int value, float gapLength) {
		
	}

	@Override
	public void queryPrinterStyle() {
		
	}

	@Override
	public void CancelPrint() {
		
	}

	@Override
	public void sendUpgrade(byte[] data) {
		
	}

	@Override
	public int getACK(int ackType) {
		return 0;
	}

	@Override
	public int readdata(byte[] inbuffer, int bytesToRead, long timeout) {
		return 0;
	}

	@Override
	public int writedata(byte[] outbuffer, int bytesToWrite, long timeout) {
		return 0;
	}

	@Override
	public int getBattery() {
		return -1;
	}

	@Override
	public void startAsyncRead() {
		
	}

	@Override
	public void stopAsyncRead() {
		
	}

	@Override
	public void notifyWait(boolean recv) {
		
	}
}
