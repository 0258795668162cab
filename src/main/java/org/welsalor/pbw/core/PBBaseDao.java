/*
 * Builds the app's single SQLite database. It supplies the database name and version, registers
 * the per-table DAOs that share the helper, and creates or migrates the schema. Call born() or
 * bornOnlyMyselfAndBase() before me(). internalInit must run before initDefault, because
 * initDefault reads the appContext that internalInit stores.
 */
package org.welsalor.pbw.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.dao.BaseDao;
import org.welsalor.base.dao.ConfigDao;
import org.welsalor.fmbase.db.BookmarkDao;
import org.welsalor.fmbase.db.CategoryDao;
import org.welsalor.fmbase.db.FMBaseBaseDao;
import org.welsalor.fmbase.db.HistoryDao;
import org.welsalor.pbw.R;
import org.welsalor.pfbw.dao.FakeFilesDao;
import org.welsalor.pfbw.dao.FakeGroupDao;
import org.welsalor.pfbw.dao.PFBWBaseDao;

public class PBBaseDao extends PFBWBaseDao{
    @Override
    protected String getTableName()
    {
        // Null table names mark this as a container DAO that owns no table of its own; its rows
        // live in the registered table DAOs.
        return null;
    }

    @Override
    protected String getSyncTableName()
    {
        return null;
    }

    private static PBBaseDao instance;

    public static void born()
    {
        // Also stores the object in the inherited instanceSuper, so callers going through the
        // parent's accessor get this subclass too.
        instanceSuper = instance = new PBBaseDao();
    }

    public static void bornOnlyMyselfAndBase()
    {
        // Leaves instanceSuper untouched, unlike born().
        instance = new PBBaseDao();
    }

    public static PBBaseDao me()
    {
        return instance;
    }

    @Override
    protected void internalInit(Context context, boolean onlyMyself)
    {
        PBBaseDao.appContext = context;
        // One helper per init; every DAO registered below goes through it.
        dbHelper = new SFBDatabaseHelper(context);
        registerTableDao(FakeFilesDao.me());
        registerTableDao(FakeGroupDao.me());
        registerTableDao(BookmarkDao.me());
        registerTableDao(HistoryDao.me());
        registerTableDao(CategoryDao.me());
        registerTableDao(ConfigDao.me());
    }

    public void initDefault()
    {
        // Adds two default fake groups with localized names taken from string resources.
        FakeGroupDao.me().add(appContext.getString(R.string.fake_group_def_1));
        FakeGroupDao.me().add(appContext.getString(R.string.fake_group_def_2));
    }

    @Override
    public String getDbName()
    {
        return PBWConst.DB_NAME;
    }

    @Override
    public int getDbVersion()
    {
        // Must match the highest step in upgradeTable (currently 7), or newer steps never run.
        return PBWConst.DB_VERSION;
    }

    protected class SFBDatabaseHelper extends FMBaseDatabaseHelper {
        public SFBDatabaseHelper(Context context)
        {
            super(context);
        }

        /**
         * Builds the full current schema in one pass, including columns that the upgrade steps add
         * piecemeal.
         */
        @Override
        protected void createTables(SQLiteDatabase db)
        {
            BaseDao.createConfigTable(db);
            FMBaseBaseDao.createBookmarkTable(db);
            FMBaseBaseDao.createHistoryTable(db);
            createFakeFilesTable(db);
            createFakeGroupTable(db);
            FMBaseBaseDao.createFileCategoryTable(db, ActivityHelper.me().getFileCategoryTableName());
            BaseDao.createFeedbackTable(db);
        }

        @Override
        protected void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            if (oldVersion <= 1 && newVersion >= 2)
            {
                FMBaseBaseDao.createFileCategoryTable(db, ActivityHelper.me().getFileCategoryTableName());
            }
            if (oldVersion <= 2 && newVersion >= 3)
            {
                // The group table is created before t_fake_files gains its fgroup column, which
                // presumably refers to it.
                createFakeGroupTable(db);
                db.execSQL("ALTER TABLE t_fake_files ADD COLUMN fgroup Long");
            }
            if (oldVersion <= 3 && newVersion >= 4)
            {
                BaseDao.createFeedbackTable(db);
            }
            if (oldVersion <= 4 && newVersion >= 5)
            {
                db.execSQL("ALTER TABLE t_fake_files ADD COLUMN fileType Integer default -1");
            }
            if (oldVersion <= 5 && newVersion >= 6)
            {
                BaseDao.addTableColumn(db, "t_feedback", "model", "Text");
                BaseDao.addTableColumn(db, "t_feedback", "version", "Integer");
            }
            if (oldVersion <= 6 && newVersion >= 7)
            {
                BaseDao.createConfigTable(db);
                BaseDao.addSyncTableColumn(db, "t_feedback");
                // Debug log tables get sync columns only when debugging is enabled at upgrade
                // time.
                if (ActivityHelper.me().enableDebug())
                {
                    BaseDao.addSyncTableColumn(db, "t_log");
                    BaseDao.addSyncTableColumn(db, "t_log_filter");
                }

                BaseDao.addSyncTableColumn(db, "t_fake_files");
                BaseDao.addSyncTableColumn(db, "t_fake_group");
                BaseDao.addSyncTableColumn(db, "t_bookmark");
                BaseDao.addSyncTableColumn(db, "t_history");
                BaseDao.addSyncTableColumn(db, "t_category");
            }
        }
    }
}
