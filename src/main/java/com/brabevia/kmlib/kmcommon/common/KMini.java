/*
 * Wraps one private SharedPreferences file. Put methods chain and share one lazily created Editor,
 * so their values stay pending until commit() writes them synchronously and drops the editor,
 * while getters read straight from the stored preferences. getInstance lazily creates a shared
 * instance named after the application, and init replaces it with one for the given name.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.imaging.KMApplication;
import app.imaging.Logger;

/**
 * 轻量级的键值对数据SharedPreferences存储工具类
 */
public class KMini {
	public static final String ENCUID = "userid";
	public static final String UID = "uid";
	
	private static KMini m_instance = null;
	private final SharedPreferences m_ref;
	/**
	 * Null whenever no put is pending; enteredit creates it on the first put after a commit.
	 */
	private Editor m_editor;
	
	public static KMini getInstance() {
		if (m_instance == null) {
			m_instance = new KMini();
		}
		return m_instance;
	}

	/**
	 * Replaces the shared instance; puts still pending on the previous instance are not committed
	 * by this.
	 */
	public static void init(String key) {
        m_instance = new KMini(key);
	}

	private KMini() {
		this(KMApplication.getAppName());
	}

	/**
	 * 以key为键名的方式在主体应用包名下创建一个存储器
	 */
	public KMini(String key) {
        m_ref = KMApplication.getApplication().getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	public  <T extends Enum<T>> KMini putEnum( final String key, final T value ) {
		return putStr( key, value==null?null:value.toString() );
	}

	public  <T extends Enum<T>> T getEnum( T[] values, final String key, final T defaultValue ) {
		final String str = getString( key, defaultValue==null?null:defaultValue.toString() );
		return KMEnum2.findEnum(values, str ,defaultValue);
	}
	
	public KMini putStr(String key, String value) {
		enteredit().putString(key, value);
		return this;
	}

	public String getString(String key, String defaultValue) {
		return m_ref.getString(key, defaultValue);
	}

	/**
	 * A missing key yields an empty string, not null.
	 */
	public String getString(String key) {
		return m_ref.getString(key, "");
	}
	
	public KMini putBool(String key, boolean value) {
		enteredit().putBoolean(key, value);
		return this;
	}

	public boolean getBool(String key, boolean defaultValue) {
		return m_ref.getBoolean(key, defaultValue);
	}

	public boolean getBool(String key) {
		return m_ref.getBoolean(key, false);
	}

	public KMini putLong(String key, long value) {
		enteredit().putLong(key, value);
		return this;
	}

	public long getLong(String key, long defaultValue) {
		return m_ref.getLong(key, defaultValue);
	}

	public KMini putFloat(String key, float value) {
		enteredit().putFloat(key, value);
		return this;
	}

	public float getFloat(String key, float defaultValue) {
		return m_ref.getFloat(key, defaultValue);
	}

	public KMini putInt(String key, int value) {
		enteredit().putInt(key, value);
		return this;
	}

	/**
	 * A value stored under another type makes getInt throw ClassCastException, so the key is
	 * logged and the default returned.
	 */
	public int getInt(String key, int defaultValue) {
		try {
			return m_ref.getInt(key, defaultValue);
		} catch (Exception e) {
			Logger.logPlain("ERROR:" + key);
			return defaultValue;
		}
	}

	/**
	 * Bytes are stored as ints; the cast keeps the low 8 bits and negatives become 0, so a stored
	 * 300 reads as 44 and 200 reads as 0.
	 */
	public byte getByte(String key, byte defaultValue) {
		try {
			byte result = (byte) m_ref.getInt(key, defaultValue);
			if (result < 0)
				return 0;
			return result;
		} catch (Exception e) {
			Logger.logPlain("ERROR:" + key);
			return defaultValue;
		}
	}

	public KMini putByte(String key, byte value) {
		enteredit().putInt(key, value);
		return this;
	}

	private Editor enteredit() {
		if (m_editor == null) {
			m_editor = m_ref.edit();
		}
		return m_editor;
	}

	/**
	 * Does nothing when no put is pending; otherwise writes on the calling thread, and the next
	 * put starts a new editor.
	 */
	public KMini commit() {
		if (m_editor != null) {
            m_editor.commit();
		    m_editor = null;
		}
		return this;
	}
}
