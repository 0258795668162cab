/*
 * Stores records of backups in an SQLite table, t_backup, holding each backup's path, directory,
 * date in milliseconds, auto flag and comment. Every read and write goes through the single
 * DBHelper, which creates the table on first open and adds the newer columns when upgrading. The
 * add overloads fill ContentValues and pass them to insert, while queries run through the
 * five-argument query and counts through queryLong. Auto backups are marked with backupAuto=1, the
 * value that hasAutoBackup counts and updateAutoBackupState rewrites.
 */
package org.welsalor.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import org.welsalor.base.BackupColumns;
import org.welsalor.base.Config;

/**
 * One lazily created shared instance. Its helper opens "backup.db" at schema version 3 with the
 * context from Config.
 */
public class BackupDao {

	private static BackupDao me;

	private BackupDao() {
	}

	public static BackupDao me() {
		if (me == null) {
			me = new BackupDao();
		}
		return me;
	}

	class DBHelper extends DatabaseOpenHelper {
		public DBHelper(Context context, String fileName,
                        int version, boolean debug) {
			super(context, fileName, null, version, debug);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createBackupTable(db);
		}

		/**
		 * New databases get every column here, so onUpgrade only runs for files created under an
		 * older schema.
		 */
		protected void createBackupTable(SQLiteDatabase db) {
			String sql = "Create Table t_backup (_id INTEGER PRIMARY KEY AUTOINCREMENT,backupPath Text,"
					+ "backupDir Text,"
					+ "backupDate Long,"
					+ "backupAuto Integer,"
					+ "comment Text);";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Steps run in order and are cumulative: upgrading from 1 to 3 adds backupAuto and
			// then backupDir, while upgrading from 2 to 3 adds only backupDir.
			if (oldVersion <= 1 && newVersion >= 2) {
				db.execSQL("ALTER TABLE t_backup ADD COLUMN backupAuto Integer");
			}
			if (oldVersion <= 2 && newVersion >= 3) {
				db.execSQL("ALTER TABLE t_backup ADD COLUMN backupDir Text");
			}
		}
	}

	/**
	 * Built when the instance is created, so Config must already hold an app context before the
	 * first call to me().
	 */
	protected DBHelper dbHelper = new DBHelper(Config.me().getAppContext(), "backup.db",
            3, false);

	protected String getTableName() {
		return "t_backup";
	}

	protected SQLiteDatabase getDbForUpdate() {
		return dbHelper.getWritableDatabase();
	}

	protected SQLiteDatabase getDbForQuery() {
		return dbHelper.getReadableDatabase();
	}

	protected static long queryLong(SQLiteDatabase db, String sql,
			String[] args) {
		// Any failure, such as a missing table, is swallowed and reported as -1.
		long result = -1;
		try {
			result = DatabaseUtils.longForQuery(db, sql, args);
		} catch (Exception ex) {
		}
		return result;
	}

	public long insert(ContentValues values) {
		SQLiteDatabase db = getDbForUpdate();
		return db.insert(getTableName(), null, values);
	}

	public int delete(String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDbForUpdate();
		return db.delete(getTableName(), selection, selectionArgs);
	}

	public void delete(long id) {
		delete("_id=?", new String[] { String.valueOf(id) });
	}

	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return query(projection, selection, selectionArgs, sortOrder, null);
	}

	public Cursor getAll() {
		return query(BackupColumns.PROJECTION, null, null,
				"backupDate desc");
	}

	/**
	 * Because a failed count yields -1, a failing query reads as no auto backup.
	 */
	public boolean hasAutoBackup() {
		SQLiteDatabase db = getDbForQuery();
		return queryLong(db, "select count(*) from " + getTableName()
				+ " where backupAuto=1", null) > 0;
	}

	public int getBackupCount() {
		SQLiteDatabase db = getDbForQuery();
		// Returns -1 rather than throwing when the count query fails.
		return (int) queryLong(db, "select count(*) from " + getTableName(),
				null);
	}

	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String limit) {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(getTableName());
		SQLiteDatabase db = getDbForQuery();
		return query.query(db, projection, selection, selectionArgs, null,
				null, sortOrder, limit);
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert; the boolean is stored as 1 or 0.
	 */
	public long add(String dir, String backupPath, String title, long backupDate,
			boolean backupAuto) {
		ContentValues values = new ContentValues();
		values.put("backupPath", backupPath);
		values.put("backupDir", dir);
		values.put("comment", title);
		values.put("backupAuto", backupAuto ? 1 : 0);
		values.put("backupDate", backupDate);
		return insert(values);
	}

	public long add(String dir, String backupPath, String title,
			boolean backupAuto) {
		ContentValues values = new ContentValues();
		values.put("backupPath", backupPath);
		values.put("backupDir", dir);
		values.put("comment", title);
		values.put("backupAuto", backupAuto ? 1 : 0);
		values.put("backupDate", System.currentTimeMillis());
		return insert(values);
	}

	public Cursor getById(long id) {
		return query(BackupColumns.PROJECTION, "_id=?",
				new String[] { String.valueOf(id) }, null);
	}

	/**
	 * Records the path as its own directory and leaves comment and backupAuto null, so such rows
	 * never match backupAuto=1.
	 */
	public long add(String backupPath, long backupDate) {
		ContentValues values = new ContentValues();
		values.put("backupPath", backupPath);
		values.put("backupDate", backupDate);
		values.put("backupDir", backupPath);
		return insert(values);
	}

	/**
	 * Rewrites the comment and date of every auto row at once using the current time; with no auto
	 * rows it changes nothing.
	 */
	public void updateAutoBackupState(String title) {
		SQLiteDatabase db = getDbForUpdate();
		db.execSQL("update "
				+ getTableName()
				+ " set comment=? ,backupDate=? where backupAuto=1",
				new String[] { title, String.valueOf(System.currentTimeMillis()) });
	}
}
