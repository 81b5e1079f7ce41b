/*
 * Reads the platform window manager by reflection to list root windows and find the top activity.
 * getWindowManager calls WindowManagerGlobal.getInstance, or WindowManagerImpl.getDefault when
 * that class cannot be loaded. getViewInfos reads the manager's mRoots field and wraps each root
 * in a ViewInfo holding its view, visibility flag, context, activity and title. getTopActivity
 * then searches those wrappers. Failures are logged and returned as null, not thrown.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import app.imaging.KMApplication;
import app.imaging.Logger2;
import app.imaging.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("DefaultLocale") public
abstract class WindowInspector
{
	public static final Logger2 log = Logger2.get("KMWindow");

	public static
	class ViewInfo
	{
		/**
		 * The raw window-manager entry, and every other field is read from it once in the
		 * constructor.
		 */
		public final Object	root;
		public final View	view;

		public final Context context;
		public final boolean appVisible;

		public final Activity activity;
		public final CharSequence title;

		public
		ViewInfo(Object root)
			{
				this.root = root;
				appVisible = ReflectUtils.readBooleanField(root, "mAppVisible");
				this.view = (View)ReflectUtils.readField(root, "mView");
				this.context = this.view.getContext();
				// AppHolder.findActivity resolves an activity from the view's context; when it
				// yields null, title becomes null and getTaskId returns 0.
				this.activity = AppHolder.findActivity(this.context);
				title = activity == null ? null : activity.getTitle();
			}

		public int getTaskId() { return this.activity == null ? 0 : this.activity.getTaskId(); }

		@Override
			public String toString()
			{

				return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]",
						this.context == null ? null : this.context.getClass().getSimpleName(),
						getTaskId(),
						title,
						this.appVisible
						);
			}
	}

	public static Activity getTopActivity()
		{
			ArrayList<ViewInfo> infos = getViewInfos();
			if (infos == null || infos.size() <= 0)
				return null;

			// Scans from the last root backward, so the latest window in mRoots that has an
			// activity wins.
			for (int i = infos.size() - 1; i >= 0; i--)
			{
				Activity activity = infos.get(i).activity;
				if (activity != null)
					return activity;
			}

			// Reached only when roots exist but none resolved to an activity; a null or empty list
			// has already returned null.
			return KMApplication.getCurrentActivity();
		}

	public static ArrayList<ViewInfo> getViewInfos()
		{
			Object windowManager = getWindowManager();
			if (windowManager == null)
				return null;

			ArrayList<ViewInfo> result = new ArrayList<ViewInfo>();
			try
			{
				// mRoots is read as an array when the object implements WindowManager and as an
				// Iterable otherwise. A field of the other type throws ClassCastException, and the
				// method then returns null.
				if (windowManager instanceof WindowManager)
				{
					Object[] roots = (Object[]) ReflectUtils.readField(windowManager, "mRoots");
					if (roots != null)
						for (int i = 0; i < roots.length; i++)
						{
							Object root = roots[i];
							try
							{
								result.add(new ViewInfo(root));
							} 
							catch (Throwable e)
							{
								log.warnFormat("KMWindow.getViewInfos() new ViewInfo(%s) failed.", root);
							}
				        }        		
				} 
				else
				{
					@SuppressWarnings("unchecked")
					Iterable<Object> mRoots = (Iterable<Object>)ReflectUtils.readField(windowManager, "mRoots");
					if (mRoots != null)
						for (Object root : mRoots)
						{
							try
							{
								result.add(new ViewInfo(root));
							} 
							catch (Throwable e)
							{
								log.warnFormat("KMWindow.getViewInfos() new ViewInfo(%s) failed.", root);
							}
				        }
				}
			} 
			catch (ClassCastException e)
			{
				log.errorFormat("KMWindow.getViewInfos() failed for %s", e.toString());
				return null;
			}
			catch (Throwable e)
			{
				log.errorFormat("KMWindow.getViewInfos() failed for %s", e.toString());
				return null;
			}

			return result;
		}

	public static Object getWindowManager()
		{
			// WindowManagerGlobal is tried first, and WindowManagerImpl is looked up only when
			// that class is not found.
			Class<?> windowManagerGlobalClass = null;

			try
			{
				windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
				log.debug("getWindowManager() with android.view.WindowManagerGlobal");
			} 
			catch (ClassNotFoundException e)
			{
				log.debug("getWindowManager() without android.view.WindowManagerGlobal");
			}

			Object result = null;
			if (windowManagerGlobalClass != null)
			{
				Method getInstance = ReflectUtils.findMethod(windowManagerGlobalClass, "getInstance", null);
				if (getInstance == null)
				{
					log.error("getWindowManager() failed for getInstance failed.");
					return null;
				}
				try
				{
					// getInstance is static, so it is invoked with a null receiver; each
					// reflective failure below logs and returns null.
					result =  getInstance.invoke(null);
				} 
				catch (IllegalArgumentException e)
				{
					log.error("getWindowManager() failed for getInstance failed for IllegalArgumentException.");
					return null;
				} 
				catch (IllegalAccessException e)
				{
					log.error("getWindowManager() failed for getInstance failed for IllegalAccessException.");
					return null;
				} 
				catch (InvocationTargetException e)
				{
					log.error("getWindowManager() failed for getInstance failed for InvocationTargetException.");
					return null;
				}
			} 
			else
			{
				Class<?> windowManagerImplClass = null;
				try
				{
					windowManagerImplClass = Class.forName("android.view.WindowManagerImpl");
				} 
				catch (ClassNotFoundException e)
				{
					log.error("KMWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
					return null;
				}

				Method getDefault = ReflectUtils.findMethod(windowManagerImplClass, "getDefault", null);
				if (getDefault == null)
				{
					log.error("KMWindow.getWindowManager() failed for getDefault failed.");
					return null;
				}
				try
				{
					result =  getDefault.invoke(null);
				} 
				catch (IllegalArgumentException e)
				{
					log.error("KMWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
					return null;
				} 
				catch (IllegalAccessException e)
				{
					log.error("KMWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
					return null;
				} 
				catch (InvocationTargetException e)
				{
					log.error("KMWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
					return null;
				}
			}

			// A null from the static getter is logged but still returned, so callers such as
			// getViewInfos must check it.
			if (result == null)
				log.error("KMWindow.getWindowManager() failed for return value is null.");

			return result;
		}
}
