/*
 * Shared base for the file-manager DAOs. It gives a database helper that is built from this DAO's
 * name and version, and it provides static statements that create the bookmark, history and
 * category tables. Each table gets an autoincrement key, the columns from
 * syncTableColumnForCreate, and a path or name/fileExt text column.
 */
package org.welsalor.fmbase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.welsalor.base.dao.BaseDao;

public abstract class FMBaseBaseDao extends BaseDao{
	
	/**
	 * Passed as the version to FMBaseDatabaseHelper, so subclasses that override it change the
	 * version the helper is opened with.
	 */
	public int getDbVersion(){
		return 0;
	}

	/**
	 * Being an inner class, the helper reads getDbName and getDbVersion from the enclosing DAO
	 * instance when it is constructed.
	 */
	public abstract class FMBaseDatabaseHelper extends DatabaseHelper{
		public FMBaseDatabaseHelper(Context context) {
			super(context, getDbName(), getDbVersion(), false);
		}
	}

	/**
	 * The text from syncTableColumnForCreate is placed between the key column and the final path
	 * column, so it must join cleanly with both.
	 */
	public static void createBookmarkTable(SQLiteDatabase db){
		db.execSQL("Create Table t_bookmark (_id INTEGER PRIMARY KEY"
				+" AUTOINCREMENT,"
				+ syncTableColumnForCreate()
			 	+ "path Text);");
	}
	public static void createHistoryTable(SQLiteDatabase db){
		db.execSQL("Create Table t_history (_id INTEGER PRIMARY KEY"
					+" AUTOINCREMENT,"
					+ syncTableColumnForCreate()
					+ "path Text);");
	}
	/**
	 * The table name is a parameter, so the caller decides which category table is created; name
	 * sits before the sync columns and fileExt after them.
	 */
	public static void createFileCategoryTable(SQLiteDatabase db, String fileTypeTable){
		db.execSQL("Create Table " + fileTypeTable
				+ " (_id INTEGER PRIMARY KEY"
				+" AUTOINCREMENT,name Text,"
				+ syncTableColumnForCreate()
				+ "fileExt Text);");
	}
}
