package org.welsalor.base;

/**
 * Columns of the backup table t_backup (backup.db, BackupDao).
 */
public class BackupColumns {
    public static final String _ID = "_id";
    /** The backup file. */
    public static final String BACKUP_PATH = "backupPath";
    /** The folder the backup file was written to. */
    public static final String BACKUP_DIR = "backupDir";
    /** When the backup was made, in milliseconds. */
    public static final String BACKUP_DATE = "backupDate";
    /** 1 for an automatic backup. */
    public static final String BACKUP_AUTO = "backupAuto";
    /** The backup's title. */
    public static final String COMMENT = "comment";

    public static final String[] PROJECTION = {_ID, BACKUP_PATH, BACKUP_DIR, BACKUP_DATE, BACKUP_AUTO, COMMENT};
}
