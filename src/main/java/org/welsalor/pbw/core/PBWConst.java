/*
 * Holds the settings keys and default values for the private folder, the database name and
 * version, and the server base URL.
 */
package org.welsalor.pbw.core;

import org.welsalor.pbw.R;

public class PBWConst {
    public static final String SETTING_PRIVATE_DIR_NAME = "setting_private_dir_name";
    public static final String SETTING_PRIVATE_DIR_TOP = "setting_private_dir_top";
    public static final boolean DEFAULT_PRIVATE_DIR_TOP = true;
    public static final int DEFAULT_PRIVATE_DIR_NAME = R.string.private_dir_def_name;
    public static final String DB_NAME = "filemanager.db";
    /**
     * Raising this requires a matching step in PBBaseDao's upgradeTable.
     */
    public static final int DB_VERSION = 7;
    public static final String HTTP_SERVER = "http://203.0.113.10:9090";
}
