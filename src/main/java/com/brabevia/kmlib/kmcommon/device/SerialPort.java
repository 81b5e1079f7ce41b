/*
 * Wraps a serial device file as a PrinterPort. The constructor checks read and write access and,
 * when it is missing, asks su to chown the file to this app's uid and chmod it 660. open calls a
 * native routine from the serial_port library for a FileDescriptor and wraps it in input and
 * output streams that write and read then use, returning byte counts or negative codes. Every
 * state change goes through setState, which logs it and posts the state code to the caller's
 * Handler; reading and writing act only after a successful open.
 */
package com.brabevia.kmlib.kmcommon.device;

import android.os.Handler;
import android.util.Log;

import app.connection.PrinterPort;
import app.imaging.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort implements PrinterPort{
	
	private static final String TAG = "WifiPrinter";
    /** 打开的串口 */
    private File comDevice;
    /** 打开串口所附带的标志 */
    private final int comFlags;
    /** 打开串口所设定的通信速率 */
    private final int comBaudrate;

	/**
	 * Descriptor from the native open; both streams wrap this one descriptor.
	 */
	private FileDescriptor mFd;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	
    /** 状态更改消息通知 */    
    private final Handler mHandler;
    
    /** 串口的三种状态标志 */
    static final int O_ERRSECURITY = 102;
    static final int O_CLOSED = 103;
    static final int O_OPENED = 101;

    /**
     * Holds one of the three codes above; it starts at O_CLOSED and afterwards changes only in
     * setState.
     */
    private int mState;
    
    

    /** 载入C库
     * load the JNI shared libs */
    static {
        // Runs once when the class loads; if the library cannot be found, loading fails with
        // UnsatisfiedLinkError before any port can be built.
        System.loadLibrary("serial_port");
    }
	
    /** 串口构造
     * @param device 串口设备
     * @param baudrate 串口通信速率
     * @param handler 状态通知消息
     * @throws SecurityException */
    public SerialPort(File device, int baudrate, int flags, Handler handler) throws SecurityException {
        
        comDevice = device;
        comBaudrate = baudrate;
        comFlags = flags;
        mHandler = handler;
        // Set directly rather than through setState, so no message is posted for the initial
        // closed state.
        mState = O_CLOSED;
        
        try {
            // 检测是否有读写权限
            if (!device.canRead() || !device.canWrite()) {
                //尝试将设备文件属主改为本应用并执行 chmod 660，以给予本应用读写权限
                // 需要root权限
                Process su;
                // Sends chown and chmod commands to a root shell and exits it; a nonzero exit code
                // or still-missing access counts as failure.
                su = Runtime.getRuntime().exec("/system/bin/su");
                String cmd = "chown " + android.os.Process.myUid() + " " + device.getAbsolutePath() + "\n"
                + "chmod 660 " + device.getAbsolutePath() + "\n"
                + "exit\n";

                su.getOutputStream().write(cmd.getBytes());
                if ((su.waitFor() != 0) || !device.canRead()
                    || !device.canWrite()) {
                    throw new SecurityException();
                }
            }
        } catch (Exception e) {
            // Every failure of the check, including the SecurityException thrown above, ends here:
            // the error state is posted and a new SecurityException is thrown, so the original
            // cause appears only in the printed stack trace.
            setState(O_ERRSECURITY);
            e.printStackTrace();
            throw new SecurityException();
        }
    }

    /** 重载串口打开（不支持） */
    @Override
    public boolean open(String device, int baudrate) {
    	// The device is fixed by the constructor, so the overload that names a device always
    	// reports failure.
    	return false;
    }

    /* 串口打开 */
    @Override
    public boolean open() {
        Log.i(TAG, "open....");
        // 调用 native 串口打开
        try {
            // close sets comDevice to null, so a closed port cannot be opened again; a new
            // SerialPort is needed.
            if (comDevice == null)
                return false;
            mFd = SerialPort.open(comDevice.getAbsolutePath(),
                comBaudrate, comFlags);
        } catch (Exception e) {
            mFd = null;
            e.printStackTrace();
        }
        if (mFd == null) {
            Logger.logError(TAG, "native open returns null");
            setState(O_ERRSECURITY);
            return false;
        }
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
        setState(O_OPENED);
        return true;
    }

    /** 串口关闭 */
    @Override
    public void close() {
        Logger.logInfo(TAG, "close()");
        // 调用 native 串口关闭
        close1();

        // null 对象以释放
        comDevice = null;
        mFileInputStream = null;
        mFileOutputStream = null;
        // An earlier error state is kept, so the handler sees O_CLOSED only when the port had not
        // failed.
        if (mState != O_ERRSECURITY) {
            setState(O_CLOSED);
        }
    }

    /** 串口写入 */
    @Override
    public int write(byte[] buffer) {
    	// Returns -3 when not open, -1 on an I/O error, -2 on any other exception such as a null
    	// buffer, otherwise the whole buffer length, since FileOutputStream.write writes all bytes
    	// or throws.
    	if (mFileOutputStream == null) return -3;
    	try {
    		mFileOutputStream.write(buffer);
    		mFileOutputStream.flush();
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    		return -1;
    	}catch (Exception e) {
    		e.printStackTrace();
    		return -2;
    	}
        return buffer.length;
    }

    /** 串口读取 */
    @Override
    public int read(byte[] buffer) {
        // Gives -1 when the port is not open or on an I/O error, 0 when nothing is waiting,
        // otherwise the byte count read.
        int length = -1;
        if (buffer == null) {
            throw new NullPointerException("buffer is null!");
        }
        try {
        	if (mFileInputStream != null)
        	{
        		// Only reads when bytes are already waiting, so this call never blocks; it returns
        		// the number of bytes actually read into the buffer.
        		length = mFileInputStream.available();
        		if (length > 0)
        			length = mFileInputStream.read(buffer);
        	}
        	Log.w(TAG, "read length:"+length);
        } catch (IOException e) {
            Logger.logInfo(TAG, "read error");
            e.printStackTrace();
            return -1;
        }
        return length;
    }

    /** native串口关闭 */
    public native void close1();
    /** native串口打开 */
    private static native FileDescriptor open(String path, int baudrate, int flags);

    /** 设置状态并通知 */
    private synchronized void setState(int state) {
        // Synchronized so state changes from different threads are logged and posted one at a
        // time; the message's what field is the state code.
        int oldState = mState;
        mState = state;
        Logger.logInfo(TAG, "setState() " + oldState + " -> " + state);
        // 消息通知
        if (mHandler != null)
            mHandler.obtainMessage(mState).sendToTarget();
    }

    /** 通信状态 */
    @Override
    public boolean connected() {
        return true;
    }

	@Override
	public int read(byte[] data, int length) {
		return 0;
	}
}
