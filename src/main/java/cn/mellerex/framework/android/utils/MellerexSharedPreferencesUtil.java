/*
 * Base for typed preference helpers: subclasses name the keys and call these getters, which return
 * defValue when the key is absent, and setters, which each commit their own edit.
 */
package cn.mellerex.framework.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private SharedPreferences file named after the package. Each set is
 * written at once.
 */
public class MellerexSharedPreferencesUtil {

	private SharedPreferences sharedPreferences;

	protected MellerexSharedPreferencesUtil(Context context) {
		// Named after the package, so every subclass instance reads and writes the same file.
		sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	protected String getString(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	protected int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	protected long getLong(String key, long defValue) {
		return sharedPreferences.getLong(key, defValue);
	}

	protected float getFloat(String key, float defValue) {
		return sharedPreferences.getFloat(key, defValue);
	}

	protected boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	protected void setString(String key, String value) {
		// commit writes to disk before returning, on the caller's thread, and each setter is a
		// separate write, so setting several keys is not one atomic change.
		sharedPreferences.edit().putString(key, value).commit();
	}

	protected void setInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}

	protected void setLong(String key, long value) {
		sharedPreferences.edit().putLong(key, value).commit();
	}

	protected void setFloat(String key, float value) {
		sharedPreferences.edit().putFloat(key, value).commit();
	}

	protected void setBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
}
