/*
 * Logs every broadcast it receives by action name and, for a Bluetooth adapter connection-state
 * change, also logs a short Chinese label for the new state; it changes no state and sends nothing
 * on.
 */
package com.brabevia.kmlib.kmwifi.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * desc   : 广播
 */
public class MyBroadCastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(getClass().getSimpleName(), action);
        if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            // The state arrives as a boxed extra and is unboxed by the cast; values outside the
            // four listed states fall to default and are not logged.
            int connectState = (int) intent.getExtras().get(BluetoothAdapter.EXTRA_CONNECTION_STATE);
            switch (connectState) {
                case BluetoothAdapter.STATE_DISCONNECTED:// 断开
                    Log.i(getClass().getSimpleName(), "已断开");
                    break;
                case BluetoothAdapter.STATE_CONNECTING:// 正在连接
                    Log.i(getClass().getSimpleName(), "连接中");
                    break;
                case BluetoothAdapter.STATE_CONNECTED:// 连接
                    Log.i(getClass().getSimpleName(), "已连接");
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:// 断开中
                    Log.i(getClass().getSimpleName(), "断开中");
                    break;
                default:
                    break;
            }
        }
    }


}
