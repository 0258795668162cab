package org.welsalor.base.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper of a database file of its own; with debug, every opening is logged with the
 * file's schema version.
 */
public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {
	private final boolean mDebug;

	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			boolean debug) {
		super(context, name, factory, version);
		mDebug = debug;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (mDebug) {
			Log.d("DatabaseOpenHelper", "open " + getDatabaseName() + " version " + db.getVersion());
		}
	}
}
