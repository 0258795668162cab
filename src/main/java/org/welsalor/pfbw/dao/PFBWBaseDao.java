/*
 * Holds the SQLite schemas for the fake-files and fake-group tables, built on a database the
 * caller passes in. Column names here must match the literals used in the DAOs, including the
 * spelling orginalPath.
 */
package org.welsalor.pfbw.dao;

import android.database.sqlite.SQLiteDatabase;

import org.welsalor.fmbase.db.FMBaseBaseDao;

public abstract class PFBWBaseDao extends FMBaseBaseDao {

	public static void createFakeFilesTable(SQLiteDatabase db) {
		// The base class's sync columns are spliced between other column definitions, so their
		// text has to carry its own trailing separator; fgroup starts at 0 (no group) and fileType
		// at -1.
		String createTable = "Create Table t_fake_files (" + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"fakePath Text," +
				"fakeMode Integer," +
				syncTableColumnForCreate() +
				"fgroup Long Default 0," +
				"fileType Integer Default -1," +
				"isTarget Integer," +
		"orginalPath Text);";
		db.execSQL(createTable);	
	}

	public static void createFakeGroupTable(SQLiteDatabase db) {
		String createTable = "Create Table t_fake_group (" + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				syncTableColumnForCreate() +
				"name Text);";
		db.execSQL(createTable);	
	}


}
