package org.welsalor.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * DAO over t_config, the database copy of the global config (Config.writeToGlobalConfig): one row
 * per value, as name and text.
 */
public class ConfigDao extends BaseDao {
	private static ConfigDao me;

	private ConfigDao() {
	}

	public static ConfigDao me() {
		if (me == null) {
			me = new ConfigDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_config";
	}

	@Override
	protected String getSyncTableName() {
		return "pb_config";
	}

	public Map<String, Object> getAll() {
		Map<String, Object> map = new HashMap<>();
		Cursor c = query(new String[]{"name", "value"}, null, null);
		while (c.moveToNext()) {
			map.put(c.getString(0), c.getString(1));
		}
		c.close();
		return map;
	}

	/**
	 * Replaces the stored values with those of map, in one transaction.
	 */
	public void saveAll(Map<String, Object> map) {
		SQLiteDatabase db = getDbForUpdate();
		db.beginTransaction();
		try {
			deleteAll();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("name", entry.getKey());
				values.put("value", String.valueOf(entry.getValue()));
				insert(values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
