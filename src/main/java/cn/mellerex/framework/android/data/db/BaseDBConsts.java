package cn.mellerex.framework.android.data.db;

/**
 * Base of the app's database constants. Subclasses say where the database files live.
 */
public abstract class BaseDBConsts {

	/**
	 * The folder that holds the database file dbName.
	 */
	public abstract String getDbFolder(String dbName);
}
