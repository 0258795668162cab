/*
 * Keeps a record in table t_fake_files of each file the app has faked: its original path, its fake
 * path, a mode, a target flag, a group id and a computed file type. A single lazily created
 * instance is shared through me(). Entries enter through add, which skips any fake path already
 * recorded, so fakePath works as the lookup key for most reads and updates. Cursor queries select
 * mode-2 rows, filtered further by target flag or group. Scalar helpers map one path to the other
 * or count matching rows, and fixFileTypes recomputes the stored type of every row.
 */
package org.welsalor.pfbw.dao;

import android.content.ContentValues;
import android.database.Cursor;

import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConst;

public class FakeFilesDao extends PFBWBaseDao {
	
	/**
	 * Shared instance, created on the first call to me() and reused afterwards.
	 */
	private static FakeFilesDao me;
	
	private FakeFilesDao() {
	}
	
	public static FakeFilesDao me() {
		if (me == null) {
			me = new FakeFilesDao();
		}
		return me;
	}

	@Override
	protected String getSyncTableName() {
		return "pb_fake_files";
	}

	@Override
	protected String getTableName() {
		return "t_fake_files";
	}
	
	/**
	 * A repeat add for a fake path that already has a row does nothing, so the first row's mode,
	 * target flag and original path stay in place.
	 */
	public void add(int fakeMode, boolean isTarget, String orgPath, String path) {
		if (isFaked(path)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("orginalPath", orgPath);
		// The type is derived from both paths by the helper at insert time and is stored, not
		// recomputed on read.
		values.put("fileType", PFBWActivityHelper.me().getFileType(orgPath, path));
		values.put("fakeMode", fakeMode);
		// Stored as 1 or 0 in an integer column, which is why the target query compares
		// isTarget=1.
		values.put("isTarget", isTarget ? 1 : 0);
		values.put("fakePath", path);
		insert(values);
	}
	
	/**
	 * Walks every row from getAll and, for each one, writes back the file type that the helper
	 * computes from the row's original and fake paths.
	 */
	public void fixFileTypes() {
		Cursor cursor = getAll();
		while (cursor != null && cursor.moveToNext()) {
			long id = cursor.getLong(PFBWConst.INDEX_FF_ID);
			String orgPath = cursor.getString(PFBWConst.INDEX_FF_ORG_PATH);
			String path = cursor.getString(PFBWConst.INDEX_FF_FAKE_PATH);
			// Both bound values are passed as strings, so the numeric type and id are converted
			// with String.valueOf first.
			getDbForUpdate().execSQL("update " + getTableName() + " set fileType=? where id=?", new String[]{
					String.valueOf(PFBWActivityHelper.me().getFileType(orgPath, path)),
					String.valueOf(id)
			});
		}
		// The cursor is closed only after the loop; a null cursor skips both the loop and the
		// close.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Shorthand for add with the target flag set.
	 */
	public void add(int fakeMode, String orgPath, String path) {
		add(fakeMode, true, orgPath, path);
	}

	
	public Cursor getAllEncodeIsTarget() {
		return query(PFBWConst.PROJECTION_FAKE_FILES, "fakeMode=2 and isTarget=1", null, null);
	}

	public Cursor getAllEncode() {
		return query(PFBWConst.PROJECTION_FAKE_FILES, "fakeMode=2", null, null);
	}

	public Cursor getEncodeByGroup(long groupId) {
		return query(PFBWConst.PROJECTION_FAKE_FILES, "fakeMode=2 and fgroup=?", new String[]{String.valueOf(groupId)}, null);
	}

	/**
	 * Ungrouped means a group id of zero or less (the column defaults to 0) or null, and
	 * directory-type entries are excluded.
	 */
	public Cursor getEncodeNoGroup() {
		return query(PFBWConst.PROJECTION_FAKE_FILES, "fakeMode=2 and (fgroup<=0 or fgroup is null) and fileType<>?", 
				new String[]{String.valueOf(PFBWConst.TYPE_DIR)});
	}

	public Cursor getAll() {
		return query(PFBWConst.PROJECTION_FAKE_FILES, null, null, null);
	}
	
	public void deleteByOrgPath(String path) {
		delete("orginalPath=?", new String[]{path});
	}
	
	public void deleteByFakePath(String path) {
		delete("fakePath=?", new String[]{path});
	}
	
	/**
	 * Maps a fake path back to its original path, the reverse of getFakePath.
	 */
	public String getOrgPath(String path) {
		return queryString(getDbForQuery(), "select orginalPath from " + getTableName() + " where fakePath=?", new String[]{path});
	}
	
	public int getFileType(String path) {
		return (int) queryLong(getDbForQuery(), "select fileType from " + getTableName() + " where fakePath=?", new String[]{path});
	}

	public String getFakePath(String path) {
		return queryString(getDbForQuery(), "select fakePath from " + getTableName() + " where orginalPath=?", new String[]{path});
	}
	
	/**
	 * Holds when at least one row has this fake path, whatever its mode.
	 */
	public boolean isFaked(String path) {
		return queryLong(getDbForQuery(), "select count(id)  from " + getTableName() + " where fakePath=? ", new String[]{path}) > 0;
	}

	public boolean isOrgPathFaked(String path) {
		return queryLong(getDbForQuery(), "select count(id)  from " + getTableName() + " where orginalPath=? ", new String[]{path}) > 0;
	}
	
	/**
	 * Like isFaked but limited to mode 1; isEncodeFaked does the same for mode 2.
	 */
	public boolean isHideFaked(String path) {
		return queryLong(getDbForQuery(), "select count(id)  from " + getTableName() + " where fakePath=? and fakeMode=1", new String[]{path}) > 0;
	}
	
	public boolean isEncodeFaked(String path) {
		return queryLong(getDbForQuery(), "select count(id)  from " + getTableName() + " where fakePath=? and fakeMode=2", new String[]{path}) > 0;
	}
	
	public void updateFakePath(String oldPath, String newPath) {
		sqlUpdate("update " + getTableName() + " set fakePath=? where fakePath=?", new String[]{newPath, oldPath}, -1);
	}

	/**
	 * Assigns the row with this fake path to a group id, as returned by FakeGroupDao.add;
	 * getGroupCount counts rows per group.
	 */
	public void updateGroup(String path, long group) {
		sqlUpdate("update " + getTableName() + " set fgroup=? where fakePath=?", new String[]{String.valueOf(group), path}, group);
	}
	
	public int getGroupCount(long group) {
		return (int) queryLong(getDbForQuery(), "select count(id) from " + getTableName() + " where fgroup=?", new String[]{String.valueOf(group)});
	}
	
}
