package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a context by unwrapping ContextWrappers; null when there is none.
 */
public abstract class AppHolder
{
	public static Activity findActivity(Context context)
		{
			while (context instanceof ContextWrapper)
			{
				// Checked before unwrapping, since an Activity is itself a ContextWrapper; an
				// application context ends as null.
				if (context instanceof Activity)
					return (Activity)context;
				context = ((ContextWrapper)context).getBaseContext();
			}
			return null;
		}
}
