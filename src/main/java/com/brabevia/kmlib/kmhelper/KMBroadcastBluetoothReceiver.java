/*
 * Reacts to system Bluetooth broadcasts for a printer library: lost ACL links, adapter state
 * changes, bond state changes and pairing requests. A lost link either closes and frees the shared
 * synchronous PrinterInstance and sends the dropped address to the constructor's Handler, or
 * passes the disconnect to the asynchronous printer. Adapter states go as AdapterInfo values to
 * the callback held in KMBroadcastCommonReceiver. Bond results go to the synchronous printer's
 * notifyWait, and pairing requests are only logged.
 */
package com.brabevia.kmlib.kmhelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brabevia.kmlib.dialog.DialogWaiting;
import com.brabevia.kmlib.enumt.AdapterInfo;
import com.brabevia.kmlib.kmcommon.bluetooth.BluetoothUtils;
import com.brabevia.kmlib.kmcommon.common.KMToast;
import com.brabevia.kmlib.kmprintAsync.IKMPrinterAsync;
import com.brabevia.kmlib.kmprintSync.PrinterInstance;

import app.imaging.Logger;

/**
 * Bluetooth 类型的广播接收器
 */
public class KMBroadcastBluetoothReceiver extends BroadcastReceiver
{
	/**
	 * May be null, in which case the disconnect path sends no address message.
	 */
	private final Handler mhandler;

	public KMBroadcastBluetoothReceiver(Handler handler)
	{
		mhandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Logger.logPlain("蓝牙广播：" + action);

		if(action==null)
			return;

		if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
		{
			// The else branch below belongs to this check, so a device that is not T20 serial
			// always calls the async disconnect, whatever address the intent carries.
			if (renviVelHelper.getInstance().getDevice().isT20Serial())
			{
				if (PrinterInstance.getInstance() != null)
				{
					BluetoothDevice lost = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String chkaddr = lost.getAddress();

					// When a device name is set, a disconnect from any other address is ignored.
					if (renviVelHelper.getInstance().getDevice().getName().length() > 0
							&& !chkaddr.equalsIgnoreCase(renviVelHelper.getInstance().getDevice().getAddr()))
						return;

					RenviVel.canPrinting = false;
					KMToast.show("打印机连接丢失！", 0);
					if (mhandler != null)
					{
						// The message's what and arg fields keep their default 0. The lost address
						// travels in obj as a Bundle under the key "address".
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("address", chkaddr);
						msg.obj = b;
						mhandler.sendMessage(msg);
					}

					PrinterInstance.getInstance().closeConnection();
					PrinterInstance.freeInstance();
				}
			} else
				IKMPrinterAsync.Factory.getInstance().do_disconnect();

		}
		else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
		{// 蓝牙开关

			// Reads the default adapter's current state when the broadcast arrives, rather than
			// the state extra carried in the intent.
			int state = BluetoothAdapter.getDefaultAdapter().getState();
			switch (state)
			{
			case BluetoothAdapter.STATE_OFF:
				KMToast.show("--蓝牙已经关闭");
				DialogWaiting.Hide();
				KMBroadcastCommonReceiver.mRenviVelCallback.onAdapterProgress(AdapterInfo.AdapterDisabled, null);

				break;
			case BluetoothAdapter.STATE_ON:
				KMToast.show("--蓝牙已经打开");
				DialogWaiting.Hide();
				KMBroadcastCommonReceiver.mRenviVelCallback.onAdapterProgress(AdapterInfo.AdapterEnabled, null);

				
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				KMToast.show("--蓝牙正在关闭中");
				KMBroadcastCommonReceiver.mRenviVelCallback.onAdapterProgress(AdapterInfo.AdapterDisabling, null);

				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				KMToast.show("--蓝牙正在打开中");
				// Turning on is still reported as AdapterDisabled; AdapterEnabled is sent only
				// when STATE_ON arrives.
				KMBroadcastCommonReceiver.mRenviVelCallback.onAdapterProgress(AdapterInfo.AdapterDisabled, null);

				break;
			default:
				break;
			}
		} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))// 配对广播
		{

			BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The default of -1 matches no case, so an intent without this extra falls to default
			// and is ignored.
			int bondstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
			switch (bondstate)
			{
			case BluetoothDevice.BOND_NONE:
				Logger.logPlain("设备" + dev.toString() + "未配对成功");
				// A missing or removed bond passes false to notifyWait and BOND_BONDED passes
				// true; BOND_BONDING is only logged.
				if (renviVelHelper.getPrintSync().m_printer != null)
					renviVelHelper.getPrintSync().m_printer.notifyWait(false);
				
			
				break;
			case BluetoothDevice.BOND_BONDING:
				Logger.logPlain("设备" + dev.toString() + "配对进行中");
				break;
			case BluetoothDevice.BOND_BONDED:
				Logger.logPlain("设备" + dev.toString() + "配对成功");
				if (renviVelHelper.getPrintSync().m_printer != null)
					renviVelHelper.getPrintSync().m_printer.notifyWait(true);
				break;

			default:
				break;
			}
		} else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST))// 配对请求
		{
			BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Integer.MIN_VALUE marks a missing extra; for the key it makes the log print "none".
			int paringtype = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
			int pairingkey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, Integer.MIN_VALUE);

			// the pairing key itself is not logged
			Logger.logPlain("ACTION_PAIRING_REQUEST： " + dev.toString() + ",type=" + paringtype + ",key="
					+ (pairingkey != Integer.MIN_VALUE ? "***" : "none"));
		}

	}

	/**
	 * Confirms pairing, aborts the broadcast, then sets the PIN. The log records whether the
	 * broadcast is ordered or sticky just before the abort, because abortBroadcast applies only to
	 * ordered broadcasts.
	 */
	private void confirmPairing(BluetoothDevice device, String pin)
	{
		BluetoothUtils.setPairingConfirmation(device, true);
		// 确认配对
		Logger.logVerbose("order...", "isOrderedBroadcast:" + isOrderedBroadcast() + ",isInitialStickyBroadcast:"
				+ isInitialStickyBroadcast());
		abortBroadcast();
		BluetoothUtils.setPin(device, pin);

	}
}
