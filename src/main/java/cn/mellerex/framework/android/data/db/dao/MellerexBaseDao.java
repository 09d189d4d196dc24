/*
 * Opens an ORMLite SQLite helper through a wrapping context whose database path calls come back to
 * the DAO, so a subclass can place its file anywhere by overriding getDatabasePath. getDao then
 * reads the entity class from the subclass's generic superclass and asks ORMLite for its Dao.
 */
package cn.mellerex.framework.android.data.db.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;

/**
 * Base DAO: an ORMLite open helper for one database file, giving the Dao of the entity T named
 * by the subclass's generic superclass. The file is opened at getDatabasePath(dbName), which
 * subclasses may override.
 */
public abstract class MellerexBaseDao<T, PK extends Serializable> extends OrmLiteSqliteOpenHelper {

	protected String TAG = getClass().getSimpleName();

	/**
	 * The database file name this helper opens.
	 */
	protected String curDbName;

	private Context context;

	protected MellerexBaseDao(Context context, String dbName, int version) {
		// The wrapper is built here so super receives it and SQLiteOpenHelper makes all its file
		// lookups through it.
		this(new DatabaseContext(context), dbName, version);
	}

	private MellerexBaseDao(DatabaseContext databaseContext, String dbName, int version) {
		super(databaseContext, dbName, null, version);
		// The helper opens the file lazily, so the context can be bound to this DAO after super.
		databaseContext.dao = this;
		// The unwrapped context serves the default path; using the wrapper here would call back
		// into getDatabasePath without end.
		this.context = databaseContext.getBaseContext();
		this.curDbName = dbName;
	}

	public File getDatabasePath(String dbName) {
		return context.getDatabasePath(dbName);
	}

	@SuppressWarnings("unchecked")
	public Dao<T, PK> getDao() throws SQLException {
		// The entity is the first type argument of the nearest parameterized superclass, e.g.
		// Traffic for a BaseDao<Traffic,Long>.
		Class<?> clazz = getClass();
		// Climbs past subclasses that add no type arguments up to the one that names T and PK.
		while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
			clazz = clazz.getSuperclass();
		}
		Type entity = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
		return super.getDao((Class<T>) entity);
	}

	/**
	 * Hands the database location to the DAO. SQLiteOpenHelper asks getDatabasePath on newer
	 * APIs and openOrCreateDatabase on older ones.
	 */
	private static class DatabaseContext extends ContextWrapper {

		private MellerexBaseDao<?, ?> dao;

		DatabaseContext(Context base) {
			super(base);
		}

		@Override
		public File getDatabasePath(String name) {
			return dao.getDatabasePath(name);
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
			// Both overloads open the file at the path the DAO chooses instead of the app's
			// default database folder.
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
		}
	}
}
