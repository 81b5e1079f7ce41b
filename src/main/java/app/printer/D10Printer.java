/*
 * Manages a Bluetooth printer connection and print requests, keeping the connection state and
 * chosen device in static volatile fields that every instance shares. Each read and write of that
 * state locks the string literal "PrinterD10Sync"; Java interns string literals, so all those
 * blocks lock one object. connect moves the state from Disconnected through Connecting toward
 * Connected, re-checking between steps that no disconnect() has intervened. print proceeds only
 * while Connected, then rotates the bitmap and crops it to the spec's printer width.
 */
package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.imaging.BitmapUtils;
import app.imaging.ThreadUtils;
import app.printer.state.ConnectionState;
import app.printer.state.PrintActivity;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;
import printer.callback.PrinterCallback;

public class D10Printer extends PrinterBase {

	protected static final int[] copies = new int[] { 0 };
	protected static final int[] defaultCopies = new int[] { 0x11 };
	protected static final int[] orientations = new int[] { 0, 2 };
	protected static final PrinterParam spec = new PrinterParam(2,
			"D10",
			"1.0",
			"1.0.2015.106",
			"",
			0,
			203, 0,
			384,
			5,
			2,
			1,
			2,
			300,
			0,
			15,
			17,
			orientations,
			copies,
			defaultCopies
			);
	/**
	 * mmToDots(203) rounds 203 / 25.4 * 3.0 = 23.98 to 24.
	 */
	protected static final int dotsPerInch = mmToDots(203);

	protected static final PrinterParam printerSpec = spec;

	protected static volatile ConnectionState state = ConnectionState.Disconnected;
	protected static volatile PrinterDevice connection = null;

	public D10Printer(Context context, PrinterCallback callback) {
		super(context, callback);
	}

	/**
	 * Negative input returns -100; otherwise mm / 25.4 * 3.0 is rounded to the nearest whole
	 * number.
	 */
	protected static int mmToDots(int mm) {
		if (mm < 0) return -100;
		long dots = Math.round(mm / 25.4 * 3.0);
		if (dots > Integer.MAX_VALUE || dots < 0) return Integer.MAX_VALUE;
		return (int) dots;
	}
	
	// Подключение к устройству не реализовано
	private boolean tryConnect(BluetoothAdapter adapter, BluetoothDevice device) {
		return false;
	}

	@Override
	public boolean connect(PrinterDevice device) {
		if (device == null || device.getAddr() == null || device.getName() == null) return false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) return false;
		synchronized ("PrinterD10Sync") {
			ConnectionState checkState = getState();
			// Refuses to start while another connect is in its Connecting phase.
			if (checkState != null && checkState.equals(ConnectionState.Connecting)) return false;
		}
		// Resets the state to Disconnected; disconnect() leaves the stored device alone, and
		// setConnection then replaces it.
		disconnect();
		setState(ConnectionState.Connecting);
		setConnection(device);
		try {
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
			BluetoothDevice btDev = null;
			try {
				// getRemoteDevice throws IllegalArgumentException for a malformed address, which
				// resets the state below.
				btDev = adapter.getRemoteDevice(device.getAddr());
			} catch (IllegalArgumentException iae) {
				disconnect();
				return false;
			}
			if (btDev == null) {
				disconnect();
				return false;
			}
			// A disconnect() from another thread during the lookup leaves the state Disconnected,
			// so this attempt is abandoned.
			synchronized ("PrinterD10Sync") {
				ConnectionState checkState = getState();
				if (checkState == null || !checkState.equals(ConnectionState.Connecting)) {
					disconnect();
					return false;
				}
			}
			// Up to 10 attempts with a 200 ms sleep between them but none after the last, so at
			// most 9 × 200 = 1800 ms is spent sleeping.
			for (int i = 0; i < 10; i++) {
				if (tryConnect(adapter, btDev)) {
					synchronized ("PrinterD10Sync") {
						ConnectionState checkState = getState();
						if (checkState == null || !checkState.equals(ConnectionState.Connecting)) {
							disconnect();
							return false;
						}
					}
					setState(ConnectionState.Connected);
					return true;
				}
				else if (i < 9) ThreadUtils.sleep(200L);
			}
			disconnect();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			disconnect();
			return false;
		}
	}

	@Override
	public void disconnect() {
		synchronized ("PrinterD10Sync") {
			setState(ConnectionState.Disconnected);
		}

	}

	@Override
	public ConnectionState getState() {
		synchronized ("PrinterD10Sync") {
			return state;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean print(Bitmap bitmap, Bundle args) {
		if (bitmap == null) return false;
		synchronized ("PrinterD10Sync") {
			ConnectionState checkState = getState();
			if (checkState == null || !checkState.equals(ConnectionState.Connected)) return false;
		}
		int orientation = 0;
		setActivity(PrintActivity.Printing);
		if (args != null) {
			orientation = args.getInt("PRINT_DIRECTION", 0);
			// Values outside 0..270 fall back to 0; the switch accepts quarter-turn indices 1 to 3
			// as well as degrees 90, 180 and 270, and any other value rotates by 0.
			if (orientation < 0 || orientation > 270) orientation = 0;
			// Количество копий считывается, но не используется
			args.getInt("PRINT_COPIES", -100);
		}
		Bitmap sendBitmap = null;
		switch (orientation) {
			case 1:
				sendBitmap = BitmapUtils.rotate(bitmap, 90);
				break;
			case 2:
				sendBitmap = BitmapUtils.rotate(bitmap, 180);
				break;
			case 3:
				sendBitmap = BitmapUtils.rotate(bitmap, -90);
				break;
			case 90:
				sendBitmap = BitmapUtils.rotate(bitmap, 90);
				break;
			case 180:
				sendBitmap = BitmapUtils.rotate(bitmap, 180);
				break;
			case 270:
				sendBitmap = BitmapUtils.rotate(bitmap, -90);
				break;
			default:
				sendBitmap = BitmapUtils.rotate(bitmap, 0);
		}
		int width = sendBitmap.getWidth();
		int height = sendBitmap.getHeight();
		// Wider images are cropped around the centre: a 500-dot image against a 400-dot limit
		// gives sx = 50, keeping columns 50 to 449.
		if (width > printerSpec.printerWidth) {
			int sx = (width - printerSpec.printerWidth)/2;
			sendBitmap = Bitmap.createBitmap(sendBitmap, sx, 0, printerSpec.printerWidth, height);
			width = sendBitmap.getWidth();
			height = sendBitmap.getHeight();
		}
		// A DPI of 203 gives 203 / 25.4 = 7.99, rounded to 8 dots per mm; the sizes below use
		// integer division, so 390 dots become 48 mm.
		int dotsPerMm = Math.round(printerSpec.printerDPI / 25.4f);
		int widthMm = width / dotsPerMm;
		int heightMm = height / dotsPerMm;
		// Отправка данных на принтер не реализована, печать всегда неуспешна
		return false;
	}
	protected void setState(ConnectionState state) {
		synchronized ("PrinterD10Sync") {
			D10Printer.state = state;
		}
	}
	protected void setConnection(PrinterDevice device) {
		synchronized ("PrinterD10Sync") {
			connection = device;
		}		
	}
}
