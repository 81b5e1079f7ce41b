/*
 * Lazily creates one Handler on the main looper and shares it, synchronized.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

public
abstract class MainHandler
{
	protected static Handler	mainHandler;

	public static synchronized Handler getMainHandler()
		{
			if (mainHandler == null)
				mainHandler = new Handler(Looper.getMainLooper());
			return mainHandler;
		}
}
