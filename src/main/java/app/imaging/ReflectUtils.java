/*
 * Looks up fields and methods by name through a class and its superclasses, making them
 * accessible. It reads field values and falls back to a default when the read fails.
 */
package app.imaging;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ReflectUtils
{
	public final static Logger2 logger = Logger2.get("KMClass");

	public static Field findField(Class<?> type, String name)
	{
		if (type == null) return null;

		try
		{
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		}
		catch (NoSuchFieldException ignored)
		{
		}

		// When the field is not declared here, the search moves to the superclass. Passing Object
		// ends the search with null.
		return findField(type.getSuperclass(), name);

	}

	public static boolean readBooleanFieldOr(Class<?> type, Object obj, String name, boolean defValue)
	{
		// With no type given, the object's runtime class is searched, so a static field read with
		// a null obj needs the type. Any failure, such as a non-boolean field, returns defValue.
		if (obj != null && type == null) type = obj.getClass();
		if (type == null) return defValue;

		Field field = findField(type, name);
		if (field != null)
		{
			try
			{
				return field.getBoolean(obj);
			}
			catch (Throwable ignored)
			{
			}
		}
		return defValue;
	}

	public static boolean readBooleanField(Object obj, String name)
	{
		return readBooleanFieldOr(null, obj, name, false);
	}

	public static Object readFieldOr(Class<?> type, Object obj, String name, Object defValue)
	{
		if (obj != null && type == null) type = obj.getClass();
		if (type == null) return defValue;

		Field field = findField(type, name);
		if (field != null)
		{
			try
			{
				return field.get(obj);
			}
			catch (Throwable ignored)
			{
			}
		}
		return defValue;
	}

	public static Object readField(Object obj, String name)
	{
		return readFieldOr(null, obj, name, null);
	}

	public static Method findMethod(Class<?> type, String name, Class... argTypes)
	{
		if (type == null) return null;

		try
		{
			Method method = type.getDeclaredMethod(name, argTypes);
			if (method != null)
			{
				method.setAccessible(true);
				return method;
			}
		}
		catch (Exception ex)
		{
			// not declared here, continue with the superclass
		}
		// Parameter types must match exactly, and only the superclass chain is searched, not
		// interfaces.
		return findMethod(type.getSuperclass(), name, argTypes);
	}
}
