package org.welsalor.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;

/**
 * Base of the table DAOs. One DAO (the app's, e.g. PBBaseDao) owns the DatabaseHelper and shares it
 * with the table DAOs through registerTableDao, so all tables live in one database file.
 *
 * Every table carries the sync columns of syncTableColumnForCreate(): "id", the row id the code
 * uses (queries, foreign values such as fgroup). insert() fills it with the new row's _id.
 * Every write is reported to ActivityHelper.notifyDataModified.
 */
public abstract class BaseDao {
	protected static BaseDao instanceSuper;
	protected static Context appContext;

	protected DatabaseHelper dbHelper;

	/**
	 * SQLiteOpenHelper that builds the schema through the hooks createTables (new database) and
	 * upgradeTable (older version on disk). debug logs both events.
	 */
	public abstract static class DatabaseHelper extends SQLiteOpenHelper {
		private final boolean mDebug;
		private boolean mCreated;

		public DatabaseHelper(Context context, String name, int version, boolean debug) {
			super(context, name, null, version);
			mDebug = debug;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (mDebug) {
				Log.d("BaseDao", "create " + getDatabaseName());
			}
			createTables(db);
			mCreated = true;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (mDebug) {
				Log.d("BaseDao", "upgrade " + getDatabaseName() + " " + oldVersion + " -> " + newVersion);
			}
			upgradeTable(db, oldVersion, newVersion);
		}

		protected abstract void createTables(SQLiteDatabase db);

		protected abstract void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	public static BaseDao me() {
		return instanceSuper;
	}

	/**
	 * Opens the app's database (the DAO stored by born(), with the table DAOs it registers), fills
	 * a newly created one through initDefault, then loads the global config kept in it; run once at
	 * app start.
	 */
	public static void init(Context context) {
		instanceSuper.internalInit(context, false);
		instanceSuper.getDbForUpdate();
		if (instanceSuper.dbHelper.mCreated) {
			instanceSuper.initDefault();
		}
		Config.me().loadGlobalConfig();
	}

	/**
	 * Hook to add the default rows to a database that has just been created.
	 */
	public void initDefault() {
	}

	/**
	 * Subclasses create dbHelper and register their table DAOs here. onlyMyself asks to set up
	 * this DAO alone.
	 */
	protected void internalInit(Context context, boolean onlyMyself) {
		appContext = context;
	}

	/**
	 * The table DAO then works on this DAO's database.
	 */
	public void registerTableDao(BaseDao dao) {
		dao.dbHelper = dbHelper;
	}

	protected abstract String getTableName();

	/**
	 * Name of the table on the sync server.
	 */
	protected abstract String getSyncTableName();

	/**
	 * Whether the table takes part in online sync.
	 */
	protected boolean enableOnlineSync() {
		return true;
	}

	public String getDbName() {
		return dbHelper.getDatabaseName();
	}

	public SQLiteDatabase getDbForQuery() {
		return dbHelper.getReadableDatabase();
	}

	public SQLiteDatabase getDbForUpdate() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Column definitions shared by every table, each followed by a comma.
	 */
	public static String syncTableColumnForCreate() {
		return "id Long,";
	}

	/**
	 * Adds the sync columns to a table created before they existed; old rows keep their _id as id.
	 */
	public static void addSyncTableColumn(SQLiteDatabase db, String table) {
		if (addTableColumn(db, table, "id", "Long")) {
			db.execSQL("update " + table + " set id=_id");
		}
	}

	/**
	 * Adds the column unless the table lacks or already has it; true when it was added.
	 */
	public static boolean addTableColumn(SQLiteDatabase db, String table, String column, String type) {
		Set<String> columns = new HashSet<>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			columns.add(c.getString(1).toLowerCase());
		}
		c.close();
		if (columns.isEmpty() || columns.contains(column.toLowerCase())) {
			return false;
		}
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
		return true;
	}

	public static void createConfigTable(SQLiteDatabase db) {
		db.execSQL("Create Table t_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ syncTableColumnForCreate()
				+ "name Text,value Text);");
	}

	public static void createFeedbackTable(SQLiteDatabase db) {
		db.execSQL("Create Table t_feedback (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ syncTableColumnForCreate()
				+ "message Text,isReply Integer,date Long,model Text,version Integer);");
	}

	/**
	 * Inserts the row and returns its id (-1 on failure).
	 */
	public long insert(ContentValues values) {
		SQLiteDatabase db = getDbForUpdate();
		long rowId = db.insert(getTableName(), null, values);
		if (rowId != -1) {
			db.execSQL("update " + getTableName() + " set id=_id where _id=?", new Object[]{rowId});
			ActivityHelper.me().notifyDataModified();
		}
		return rowId;
	}

	public void update(ContentValues values, String selection, String[] selectionArgs) {
		getDbForUpdate().update(getTableName(), values, selection, selectionArgs);
		ActivityHelper.me().notifyDataModified();
	}

	/**
	 * Runs an update statement on this DAO's database; id is the row or group the change is
	 * about (-1 for none).
	 */
	public void sqlUpdate(String sql, String[] bindArgs, long id) {
		getDbForUpdate().execSQL(sql, bindArgs);
		ActivityHelper.me().notifyDataModified();
	}

	public void delete(String selection, String[] selectionArgs) {
		getDbForUpdate().delete(getTableName(), selection, selectionArgs);
		ActivityHelper.me().notifyDataModified();
	}

	public void delete(long id) {
		delete("id=?", new String[]{String.valueOf(id)});
	}

	public void deleteAll() {
		delete(null, null);
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs) {
		return query(projection, selection, selectionArgs, null);
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return query(projection, selection, selectionArgs, sortOrder, null);
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder,
			String limit) {
		return getDbForQuery().query(getTableName(), projection, selection, selectionArgs, null, null,
				sortOrder, limit);
	}

	/**
	 * First column of the first row as a long; -1 when there is no row.
	 */
	public static long queryLong(SQLiteDatabase db, String sql, String[] selectionArgs) {
		try {
			return DatabaseUtils.longForQuery(db, sql, selectionArgs);
		} catch (SQLiteDoneException e) {
			return -1;
		}
	}

	/**
	 * First column of the first row as a string; null when there is no row.
	 */
	public static String queryString(SQLiteDatabase db, String sql, String[] selectionArgs) {
		try {
			return DatabaseUtils.stringForQuery(db, sql, selectionArgs);
		} catch (SQLiteDoneException e) {
			return null;
		}
	}
}
