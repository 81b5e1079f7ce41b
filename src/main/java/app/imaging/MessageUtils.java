/*
 * Detaches the data Bundle before calling Message.obtain so the clone gets no copy, then attaches
 * the Bundle to both messages.
 */
package app.imaging;

import android.os.Bundle;
import android.os.Message;

public class MessageUtils
{
//复制消息,副本与原消息共用同一个数据 Bundle
	public static Message copyMessage(Message msg)
	{
		if (msg == null) return null;
		Bundle bundle = msg.peekData();
		msg.setData(null);
		Message msg2 = Message.obtain(msg);
		msg.setData(bundle);

		if (msg2 == null) return null;

		msg2.setData(bundle);
		return msg2;
	}
}
