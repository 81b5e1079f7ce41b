/*
 * Sends text as broadcasts under a settable action string, and holds a receiver that shows a
 * matching broadcast's message as a toast prefixed with MMM:.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.imaging.ToastUtil;

public
class Tracer
{
	private static Context		context;

	public static String action;

	private static final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(action))
					{
						ToastUtil.show("MMM:" + intent.getStringExtra("msg"));
					}
				}
		};

	public static void sendMessage(String msg)
		{

			// With no context the message is silently dropped.
			if (context != null)
			{
				Intent intent = new Intent(action).putExtra("msg", msg);
				context.sendBroadcast(intent);
			}
		}
}
