/*
 * Sends one Message to every registered Handler, handing each the result of
 * MessageUtils.copyMessage on it; the receiver list is changed and walked under this object's
 * lock.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.imaging.MessageUtils;

public class ProcessIntent {
	protected ArrayList<Handler> mHandlers = new ArrayList<Handler>();  // 上层

	/**
	 * A handler registered twice is kept twice and receives two messages per broadcast; null is
	 * ignored.
	 */
	public synchronized void registerReceiver(Handler handler) { // 注册，准备接收通知
		if(handler != null){
			mHandlers.add(handler);
		}
	}
	/**
	 * ArrayList.remove drops only the first matching registration.
	 */
	public synchronized void unregisterReceiver(Handler handler) { // 注销
		if(handler != null){
			mHandlers.remove(handler);
		}
	}
	public synchronized void unregisterAllReceiver() { // 全部注销
		mHandlers.clear();
	}
	
	/**
	 * Returns false only when no handler is registered, otherwise true.
	 */
	public synchronized boolean sendBroadcast(Message msg) {
		if (mHandlers.size()<=0) return false;	
		for(Handler handler : mHandlers)
			handler.sendMessage(MessageUtils.copyMessage(msg));

		return true;
	}
    /**
     * These overloads build a Message with no target and set only what, arg1, arg2 and obj.
     */
    public boolean sendBroadcast(int what) {
        return sendBroadcast(Message.obtain(null, what));
    }
    public boolean sendBroadcast(Object obj) {
        return sendBroadcast(Message.obtain(null, 0, 0, 0, obj));
    }
    public boolean sendBroadcast(int what, Object obj) {
        return sendBroadcast(Message.obtain(null, what, 0, 0, obj));
    }
    public boolean sendBroadcast(int what, int arg1) {
        return sendBroadcast(Message.obtain(null, what, arg1, 0));
    }
    public boolean sendBroadcast(int what, int arg1, int arg2) {
        return sendBroadcast(Message.obtain(null, what, arg1, arg2));
    }
    public boolean sendBroadcast(int what, int arg1, int arg2, Object obj) {
        return sendBroadcast(Message.obtain(null, what, arg1, arg2, obj));
    }

    @Override
    public String toString() {
        return "ProcessIntent [mHandlers=" + mHandlers + "]";
    }
	
	
}
