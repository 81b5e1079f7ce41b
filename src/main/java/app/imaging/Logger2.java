/*
 * Keeps named loggers in a static registry keyed by the upper-cased tag. Each logger forwards to
 * Logger only when its level is at or below the android.util.Log priority of the message. The
 * default level 1 is below VERBOSE (2), so loggers from get emit every level.
 */
package app.imaging;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class Logger2
{
	private static Logger2 head = null;

	private static final Map<String, Logger2> registry = new HashMap<String, Logger2>();

	private static int defaultLevel = 1;

	private final String tag;
	private final Logger2 parent;
	private int level;

	public Logger2(String tag, int level)
	{
		this.tag = tag;
		this.level = level;

		// Each new logger links to the one created before it, and its registry entry always
		// replaces any entry with the same key.
		this.parent = head;
		head = this;

		registry.put(tag.toUpperCase(), this);
	}

	public static Logger2 get(String tag)
	{
		return getOrCreate(tag, defaultLevel);
	}

	public static Logger2 getOrCreate(String tag, int level)
	{
		String key = tag.toUpperCase();
		// An existing tag matches regardless of case, and the level argument is then ignored.
		if (registry.containsKey(key))
		{
			return registry.get(key);
		}
		return new Logger2(tag, level);
	}

	public void verbose(String message)
	{
		if (isVerboseEnabled())
		{
			Logger.logVerbose(tag, message);
		}
	}

	public void verboseFormat(String format, Object... args)
	{
		if (isVerboseEnabled())
		{
			// The string is formatted only after the level check, so disabled calls skip
			// String.format.
			Logger.logVerbose(tag, String.format(format, args));
		}
	}

	public boolean isVerboseEnabled()
	{
		return level <= android.util.Log.VERBOSE;
	}

	public void info(String message)
	{
		if (isInfoEnabled())
		{
			Logger.logInfo(tag, message);

		}
	}

	private boolean isInfoEnabled()
	{
		return level <= android.util.Log.INFO;
	}

	public void warnFormat(String format, Object... args)
	{
		if (isWarnEnabled())
		{
			Logger.logWarn(tag, String.format(format, args));

		}
	}

	private boolean isWarnEnabled()
	{
		return level <= android.util.Log.WARN;
	}

	public void debug(String message)
	{
		if (isDebugEnabled())
		{
			Logger.logDebug(tag, message);

		}
	}

	public boolean isDebugEnabled()
	{
		return level <= android.util.Log.DEBUG;
	}

	public void error(String message)
	{
		if (isErrorEnabled())
		{
			Logger.logError(tag, message);

		}
	}

	public void errorFormat(String format, Object... args)
	{
		if (isErrorEnabled())
		{
			Logger.logError(tag, String.format(format, args));

		}
	}

	public boolean isErrorEnabled()
	{
		return level <= android.util.Log.ERROR;
	}
}
