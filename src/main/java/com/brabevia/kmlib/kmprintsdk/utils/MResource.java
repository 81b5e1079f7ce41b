/*
 * Looks up resource ids by reflection on the class named by the app's package name plus ".c". It
 * picks the nested class whose name after the $ matches resPathName and reads a public static
 * field from it.
 */
package com.brabevia.kmlib.kmprintsdk.utils;

import android.content.Context;

/**
 * <p>
 * 功能描述：R.class 反射方式的的实现
 * </p>
 */
public class MResource {

	/**
	 * 反射获取指定的id
	 */
	@SuppressWarnings({ "rawtypes", })
	public static int getIdByName(Context context, String resPathName,
			String idName) {
		// Zero is returned when the outer class, the nested class or the field is not found.
		int id = 0;
		String className = context.getPackageName();
		Class outerClass;
		try {
			outerClass = Class.forName(className + ".c");
			Class[] nestedClasses = outerClass.getClasses();
			Class resClass = null;
			for (int i = 0; i < nestedClasses.length; i++) {
				// Nested class names have the form Outer$Inner, so index 1 of the split is the
				// inner name.
				String clazzName = nestedClasses[i].getName().split("\\$")[1];
				if (clazzName.equals(resPathName)) {
					resClass = nestedClasses[i];
					break;
				}
			}
			if (resClass != null)
				id = resClass.getField(idName).getInt(resClass);
		} catch (ClassNotFoundException | NoSuchFieldException
				| IllegalAccessException | SecurityException
				| IllegalArgumentException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 反射获取指定的id数组
	 */
	@SuppressWarnings({ "rawtypes", })
	public static int[] getIdsByName(Context context, String resPathName,
			String idName) {
		String className = context.getPackageName();
		Class outerClass;
		int[] resultIds = null;
		try {
			outerClass = Class.forName(className + ".c");
			Class[] nestedClasses = outerClass.getClasses();
			Class resClass = null;
			for (int i = 0; i < nestedClasses.length; i++) {
				Class nested = nestedClasses[i];
				String fullName = nested.getName();
				String nameParts[] = fullName.split("\\$");
				String clazzName = nameParts[1];
				if (clazzName.equals(resPathName)) {
					resClass = nested;
					break;
				}
			}
			if (resClass != null) {
				// The field value is returned only when it is non-null and an array; otherwise, or
				// on a lookup failure, the result stays null.
				if (resClass.getField(idName).get(resClass) != null
						&& resClass.getField(idName).get(resClass)
								.getClass().isArray()) {
					Object ids = resClass.getField(idName).get(
							resClass);
					resultIds = (int[]) ids;
				}

			}

		} catch (NoSuchFieldException | SecurityException
				| IllegalArgumentException | IllegalAccessException
				| ClassNotFoundException e) {
			e.printStackTrace();
		}
		return resultIds;

	}

}
