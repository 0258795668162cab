/*
 * Singleton access to the history table of visited paths, with online sync turned off. Adding a
 * path first removes any earlier row with the same path, inserts it again as the newest, and then
 * trims the oldest row once the count reaches the configured maximum. updateAll removes rows whose
 * file no longer exists.
 */
package org.welsalor.fmbase.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.fmbase.FMBaseConfig;

public class HistoryDao extends FMBaseBaseDao{
	
	private static HistoryDao me;
	private HistoryDao(){
	}
	
	/**
	 * Created on the first call and then reused, so every caller shares one instance.
	 */
	public static HistoryDao me(){
		if ( me == null ){
			me = new HistoryDao();
		}
		return me;
	}
	
	/**
	 * Rows come newest first by descending id, and maxCount becomes the query's row limit.
	 */
	public Cursor getHistoryList(int maxCount){
		return query(new String[]{"id", "path"}
			, null, null, "id desc", String.valueOf(maxCount));
	}
	
	@Override
	protected String getTableName(){
		return "t_history";
	}

	@Override
	protected String getSyncTableName() {
		return "pb_history";
	}
	
	/**
	 * Returning false keeps history rows out of online sync, unlike the bookmark and category
	 * DAOs, which do not override this.
	 */
	@Override
	protected boolean enableOnlineSync() {
		return false;
	}

	/**
	 * Deleting the path before the insert keeps each path at most once and moves a revisited path
	 * to the newest id.
	 */
	public long add(String path){
		delete("path=?", new String[]{path});
		ContentValues values = new ContentValues();
		values.put("path", path);
		long insertId = insert(values);
		long count = queryLong(getDbForQuery(), "select count(id) from "
				+ getTableName(), null);
		// The count is taken after the insert, and at most one row is removed per call; with a
		// maximum of 50 and 50 rows present, the smallest id is deleted and 49 rows remain.
		if ( count >= FMBaseConfig.me().getHistoryMaxCount() ){
			long minId = queryLong(getDbForQuery(), "select min(id) from "
					+ getTableName(), null);
			// The deletion only runs when the minimum id is positive.
			if ( minId > 0 ){
				getDbForUpdate().execSQL("delete from " + getTableName() + " where id=?"
						, new String[]{String.valueOf(minId)});
			}
		}
		return insertId;
	}
	
	public void delete(long id){
		delete("id=?", new String[]{String.valueOf(id)});
	}
	
	public Cursor getAllHistory(){
		return query(new String[]{"id", "path"}, null, null, "id desc");
	}
	
	/**
	 * Missing files are first collected into a list, so the cursor is fully read and closed before
	 * any row is deleted by path.
	 */
	public void updateAll(){
		Cursor c = getAllHistory();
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
