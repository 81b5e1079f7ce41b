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
		int id = 0;
		// The lookup class is "<packageName>.c", so this works only while such a class exists
		// under the package name.
		String className = context.getPackageName();
		Class classA;
		try {
			classA = Class.forName(className + ".c");
			Class[] cc = classA.getClasses();
			Class temp = null;
			for (int i = 0; i < cc.length; i++) {
				// Nested class names look like Outer$inner; index 1 is the inner simple name
				// compared with resPathName.
				String clazzName = cc[i].getName().split("\\$")[1];
				if (clazzName.equals(resPathName)) {
					temp = cc[i];
					break;
				}
			}
			// Returns 0 when no nested class matches or on any reflection error.
			if (temp != null)
				id = temp.getField(idName).getInt(temp);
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
		Class classA;
		int[] resultIds = null;
		try {
			classA = Class.forName(className + ".c");
			Class[] glassApps = classA.getClasses();
			Class activityClass = null;
			for (int i = 0; i < glassApps.length; i++) {
				Class temcl = glassApps[i];
				String fullName = temcl.getName();
				String clname[] = fullName.split("\\$");
				String clazzName = clname[1];
				if (clazzName.equals(resPathName)) {
					activityClass = temcl;
					break;
				}
			}
			if (activityClass != null) {
				// Only an array-valued field is returned; scalar fields and errors give null.
				if (activityClass.getField(idName).get(activityClass) != null
						&& activityClass.getField(idName).get(activityClass)
								.getClass().isArray()) {
					Object ids = activityClass.getField(idName).get(
							activityClass);
					// The cast assumes an int array; another array type throws ClassCastException,
					// which is not caught.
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
