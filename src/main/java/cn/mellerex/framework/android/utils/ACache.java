/*
 * Caches Serializable values as files: each key becomes a hashed file name, and each file holds an
 * expiry time followed by the serialized value. get returns one shared instance per cache folder,
 * whose synchronized methods keep put and getAsObject from overlapping within the process.
 */
package cn.mellerex.framework.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * File cache of Serializable values in getCacheDir()/ACache, one file per key, shared by every
 * context of the app. A value may be given a lifetime in seconds, after which it reads as null.
 */
public class ACache {

	private static final String TAG = "ACache";

	private static final Map<String, ACache> instanceMap = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized ACache get(Context ctx) {
		File cacheDir = new File(ctx.getCacheDir(), "ACache");
		ACache cache = instanceMap.get(cacheDir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(cacheDir);
			instanceMap.put(cacheDir.getAbsolutePath(), cache);
		}
		return cache;
	}

	/**
	 * Kept until overwritten.
	 */
	public void put(String key, Serializable value) {
		put(key, value, -1);
	}

	/**
	 * A saveTime of 0 or less keeps the value until overwritten.
	 */
	public synchronized void put(String key, Serializable value, int saveTime) {
		// Made on every write, since the folder may be gone; mkdirs leaves an existing folder
		// alone.
		cacheDir.mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(newFile(key)));
			// Expiry is absolute: saveTime 60 at time t stores t + 60000 ms, and the 1000L keeps
			// large second counts from overflowing int.
			out.writeLong(saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : -1);
			out.writeObject(value);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			close(out);
		}
	}

	/**
	 * Null when the key was never put, has expired or cannot be read.
	 */
	public synchronized Object getAsObject(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			long expiry = in.readLong();
			if (expiry != -1 && System.currentTimeMillis() > expiry) {
				// The stream is closed before the file is deleted, so an expired entry costs one
				// read and is gone for the next call.
				close(in);
				file.delete();
				return null;
			}
			return in.readObject();
		} catch (Exception e) {
			// A file that cannot be read stays on disk and yields null on each call until
			// overwritten.
			Log.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			close(in);
		}
	}

	private File newFile(String key) {
		// The MD5 of the key gives a fixed 32-character name, so any key, even one with '/', is a
		// valid file name.
		return new File(cacheDir, MD5.crypt(key));
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
