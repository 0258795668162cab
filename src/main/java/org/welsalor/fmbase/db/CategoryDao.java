/*
 * Singleton access to the file-category table, whose rows pair a name with a fileExt value. Its
 * table name is supplied at runtime by ActivityHelper instead of being fixed. Add, update and
 * delete address rows through the base DAO, and update and delete match rows by id.
 */
package org.welsalor.fmbase.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.welsalor.base.ActivityHelper;

public class CategoryDao extends FMBaseBaseDao {

	private static CategoryDao me;
	private CategoryDao(){
	}
	
	/**
	 * Created on the first call and then reused, so every caller shares one instance.
	 */
	public static CategoryDao me(){
		if ( me == null ){
			me = new CategoryDao();
		}
		return me;
	}
	
	@Override
	protected String getSyncTableName() {
		return "pb_category";
	}
	
	/**
	 * Every query, insert, update and delete in this class uses whatever name ActivityHelper
	 * returns here.
	 */
	@Override
	protected String getTableName(){
		return ActivityHelper.me().getFileCategoryTableName();
	}

	public long add(String name, String fileExt){
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("fileExt", fileExt);
		return insert(values);
	}
	
	/**
	 * Overwrites both name and fileExt on the row whose id matches, passing the id as a string
	 * argument.
	 */
	public void update(long id, String name, String fileExt){
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("fileExt", fileExt);
		update(values, "id=?", new String[]{String.valueOf(id)});
	}

	@Override
	public void delete(long id){
		delete("id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * Columns come back as id, name, fileExt at cursor indexes 0, 1 and 2, ordered oldest first by
	 * ascending id.
	 */
	public Cursor getAllCategory(){
		return query(new String[]{"id", "name", "fileExt"}, null, null, "id asc");
	}
	
	/**
	 * The cursor holds name at index 0 and fileExt at index 1; an unknown id yields a cursor with
	 * no rows.
	 */
	public Cursor getById(long id){
		return query(new String[]{"name", "fileExt"}, "id=?", new String[]{String.valueOf(id)}, null);
	}
}
