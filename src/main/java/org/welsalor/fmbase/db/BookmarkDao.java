/*
 * Singleton access to the bookmark table, which stores one path per row. Paths are added, removed
 * and listed through the base DAO's query and delete helpers. updateAll prunes rows whose file no
 * longer exists, reading every row before deleting any.
 */
package org.welsalor.fmbase.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.ActivityHelper;

public class BookmarkDao extends FMBaseBaseDao{
	private static BookmarkDao me;
	private BookmarkDao(){
	}
	
	/**
	 * Created on the first call and then reused, so every caller shares one instance.
	 */
	public static BookmarkDao me(){
		if ( me == null ){
			me = new BookmarkDao();
		}
		return me;
	}

	@Override
	protected String getSyncTableName() {
		return "pb_bookmark";
	}
	
	@Override
	protected String getTableName(){
		return "t_bookmark";
	}
	
	/**
	 * Rows come newest first by descending id, and maxCount becomes the query's row limit, so a
	 * value of 5 returns at most the five most recent bookmarks.
	 */
	public Cursor getBookmarkList(int maxCount){
		return query(new String[]{"id", "path"}
			, null, null, "id desc", String.valueOf(maxCount));
	}
	
	/**
	 * The insert result is returned as the new row id, and an "add_bookmark" event is logged after
	 * the insert.
	 */
	public long add(String path){
		ContentValues values = new ContentValues();
		values.put("path", path);
		long id = insert(values);
		ActivityHelper.me().logEvent("add_bookmark");
		return id;
	}
	
	/**
	 * Deletes every row with this path, so duplicate rows are all removed together.
	 */
	public void delete(String path){
		delete("path=?", new String[]{path});
	}
	
	public Cursor getAllBookmark(){
		return query(new String[]{"id", "path"}, null, null, null);
	}
	
	/**
	 * Looks up the id of a row with this path and reports existence only when that id is positive.
	 */
	public boolean isExisted(String path){
		long n = queryLong(getDbForQuery(), "select id from "
				+ getTableName() + " where path=?", new String[]{path});
		return n > 0;
	}
	
	/**
	 * Missing files are first collected into a list, so the cursor is fully read and closed before
	 * any row is removed.
	 */
	public void updateAll(){
		Cursor c = getAllBookmark();
		List<String> notExisted = new ArrayList<String>();
		while ( c != null && c.moveToNext() ){
			String p = c.getString(1);
			File f = new File(p);
			if ( !f.exists() )
				notExisted.add(p);
		}
		if ( c != null )
			c.close();
		for ( String path : notExisted ){
			delete("path=?", new String[]{path});
		}
	}
}
