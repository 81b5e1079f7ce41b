/*
 * Implements IPort with empty behaviour. The constructor ignores its arguments, and every OpenPort
 * and WriteData overload returns 0. Both read methods return an empty array, IsOpen and ClosePort
 * return false, and the name, model and type getters return null. The setters and InitPort do
 * nothing, so a caller sees a port that stays closed and moves no data.
 */
package com.brabevia.kmlib.kmprintsdk.cpcl;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class BTOperator implements IPort {

	public BTOperator(Context context, String printerName) {
	}


	@Override
	public boolean ClosePort() {
		return false;
	}

	@Override
	public String GetPortType() {
		return null;
	}


	@Override
	public String GetPrinterModel() {
		return null;
	}

	@Override
	public String GetPrinterName() {
		return null;
	}
	@Override
	public void InitPort() {

	}

	@Override
	public void IsBLEType(boolean isBLE){

	}

	@Override
	public boolean IsOpen() {
		return false;
	}


	@Override
	public int OpenPort(UsbDevice device) {
		return 0;
	}


	@Override
	public int OpenPort(String address) {
		return 0;
	}


	@Override
	public int OpenPort(String usbSerial, String zkUsb) {
		return 0;
	}

	@Override
	public byte[] ReadData(int waitDuration) {
		return new byte[0];
	}
	@Override
	public byte[] ReadDataMillisecond(int waitDuration) {
		return new byte[0];
	}
	@Override
	public void SetReadTimeout(int timeout){

	}
	
	@Override
	public void SetWriteTimeout(int timeout){

	}

	@Override
	public int WriteData(String hexString) {
		return 0;
	}


	@Override
	public int WriteData(byte[] data) {
		return 0;
	}


	@Override
	public int WriteData(byte[] data, int length) {
		return 0;
	}


	@Override
	public int WriteData(byte[] data, int offset, int length) {
		return 0;
	}
	
}
