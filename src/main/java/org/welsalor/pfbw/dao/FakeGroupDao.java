/*
 * Stores named groups in table t_fake_group through a single lazily created instance. add returns
 * the id produced by insert, and FakeFilesDao.updateGroup writes that id into a file row's fgroup
 * column to put the file in the group. Groups can be renamed, deleted by id, fetched singly, or
 * listed in ascending id order.
 */
package org.welsalor.pfbw.dao;

import android.content.ContentValues;
import android.database.Cursor;

import org.welsalor.pfbw.core.PFBWConst;

public class FakeGroupDao extends PFBWBaseDao {
	
	private static FakeGroupDao me;
	
	private FakeGroupDao() {
	}
	
	public static FakeGroupDao me() {
		if (me == null) {
			me = new FakeGroupDao();
		}
		return me;
	}
	
	@Override
	protected String getSyncTableName() {
		return "pb_fake_group";
	}

	@Override
	protected String getTableName() {
		return "t_fake_group";
	}
	
	public long add(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return insert(values);
	}
	
	public void update(long id, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		update(values, "id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * Overrides the inherited delete(long) so that it removes the group row whose id matches.
	 */
	@Override
	public void delete(long id) {
		delete("id=?", new String[]{String.valueOf(id)});
	}
	
	public Cursor getAllGroup() {
		return query(PFBWConst.PROJECTION_FAKE_GROUP, null, null, "id asc");
	}
	
	public Cursor getById(long id) {
		return query(PFBWConst.PROJECTION_FAKE_GROUP, "id=?", new String[]{String.valueOf(id)}, null);
	}


}
