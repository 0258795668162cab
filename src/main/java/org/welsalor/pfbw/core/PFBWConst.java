/*
 * Holds shared constants: preference keys with their defaults, status codes for encode, rename and
 * decode, view and file type codes, directory names, and the table, column and projection names
 * for the fake-file and group tables. Other code compares ints against these values, as
 * VideoThumbGenerator does with TYPE_VIDEO, so changing a number breaks those comparisons.
 */
package org.welsalor.pfbw.core;

public class PFBWConst {
    public static final String SETTING_INNER_FILE_SORT_BY = "setting_inner_file_sort_by";
    public static final String SETTING_INNER_FILE_SORT_FLAG = "setting_inner_file_sort_flag";

    /**
     * The key string differs from the constant name; values are saved under the string, so
     * changing it means values saved under the old string are no longer found.
     */
    public static final String SETTING_BACKGROUND_EXIT = "setting_quit_background";
    public static final boolean DEFAULT_BACKGROUND_EXIT = false;

    public static final String SETTING_PRIVATE_WEAK = "setting_private_weak";
    public static final boolean DEFAULT_PRIVATE_WEAK = false;

    public static final String SETTING_FIRST_TIME_TO_PRIVATE_DIR = "setting_first_time_to_private_dir";

    public static final String SETTING_FIRST_TIME_ENCODE = "setting_first_time_encode";

    //原始目录之外的加密目录
    public static final String SETTING_HIDDEN_DIR = "setting_hidden_dir";

    public static final String SETTING_SLIDE_INTERVAL = "setting_slide_interval";
    public static final String SETTING_PICKTURE_SHUFFLE = "setting_picture_shuffle";
    public static final String SETTING_PLAY_GIF_IN_LIST = "setting_play_gif_in_list";

    /**
     * A separate key from SETTING_HIDDEN_DIR above, which PFBWConfig.getHiddenDir and setHiddenDir
     * use.
     */
    public static final String SETTING_HIDEN_FILE_DIR = "setting_hidden_file_dir";
    public static final String SETTING_HIDDEN_FILE_SORT_BY = "setting_hidden_file_sort_by";
    public static final String SETTING_HIDDEN_FILE_SORT_FLAG = "setting_hidden_file_sort_flag";

    public static final String SEPERATOR_FILE_EXT = "%%S%%";
    public static final String SEPERATOR_FILE_EXT_NEW = "extPBext";

    // encode index
    public static final int ENCODE_SUCCESS = 0;
    /**
     * ENCODE_ and RENAME_ codes share one scheme: 0 success, 1 failed, 2 success unknown.
     */
    public static final int ENCODE_FAILED = 1;
    public static final int ENCODE_SUCCESS_UNKNOWN = 2;

    public static final int RENAME_SUCCESS_UNKNOWN = 2;
    public static final int RENAME_SUCCESS = 0;
    public static final int RENAME_FAILED = 1;

    /**
     * Defaults for the slideshow and GIF keys declared earlier.
     */
    public static final int DEFAULT_SLIDE_INTERVAL = 3;
    public static final boolean DEFAULT_PICKTURE_SHUFFLE = false;
    public static final boolean DEFAULT_PLAY_GIF_IN_LIST = false;

    public static final String RESTORE_DIR = "100_Restore";

    // decode index
    public static final int DECODE_SUCCESS = 0;
    /**
     * Decode codes use their own numbering: 2 here means a rename failure, not an unknown success
     * as in the encode scheme, and unknown success is 4, so read a code only within its own
     * family.
     */
    public static final int DECODE_FAIL_TO_MKDIR = 1;
    public static final int DECODE_FAIL_TO_RENAME = 2;
    public static final int DECODE_FAIL_UNKNOWN = 3;
    public static final int DECODE_SUCCESS_UNKNOWN = 4;

    /**
     * PFBWConfig.getInnerDir joins this under /data/data/<package name>, and PFBWStorageManager
     * adds that path as a storage root.
     */
    public static final String INNER_FILE_DIR = "innerFB";

    /**
     * The leading dot hides the directory from default listings by the usual Unix convention.
     */
    public static final String HIDEN_FILE_DIR = ".hiddenFB";

    public static final String SETTING_CALCULATOR_INSTALL_REMIND = "setting_calculator_install_remind";

    public static final String SETTING_CALCULATOR_MODE = "setting_calculator_mode";

    //是否要进入加密相册前输入密码
    public static final String SETTING_LOGIN_ON_OPEN = "setting_login_on_open";
    public static final boolean DEFAULT_LOGIN_ON_OPEN = false;

    //看看多少层的文件夹没有
    public static final int HIDDEN_DIR_DEEPTH = 2;
    public static final int HIDDEN_DIR_WIDTH = 2;

    // view type
    public static final int VIEW_TYPE_CATEGORY = 1;        //分类
    public static final int VIEW_TYPE_PATH = 2;            //文件分布
    public static final int VIEW_TYPE_TYPE = 3;            //按格式
    public static final int VIEW_TYPE_SINGLE = 4;        //普通目录
    public static final int VIEW_TYPE_GROUP = 5;        //用户组
    /**
     * RestoreCommand offers itself only when the window type equals this value.
     */
    public static final int VIEW_TYPE_ENCODE = 6;        //加密模式

    public static final String SETTING_FILE_OPEN_IMAGE = "setting_file_open_image";
    public static final boolean DEFAULT_FILE_OPEN_IMAGE = true;

    public static final String SETTING_FILE_OPEN_VIDEO = "setting_file_open_video";
    public static final boolean DEFAULT_FILE_OPEN_VIDEO = true;

    /**
     * Defaults to false, while the other file-open switches default to true.
     */
    public static final String SETTING_FILE_OPEN_VIDEO_OLD = "setting_file_open_video_old";
    public static final boolean DEFAULT_FILE_OPEN_VIDEO_OLD = false;

    public static final String SETTING_FILE_OPEN_BOOK = "setting_file_open_book";
    public static final boolean DEFAULT_FILE_OPEN_BOOK = true;

    public static final String DATA_KEY_GROUP_ID = "group_id";
    public static final String DATA_KEY_VIEW_TYPE = "view_type";
    public static final String DATA_KEY_FORCE_SHOW_HIDDEN_FILES = "force_show_hidden_files";
    public static final String DATA_KEY_SHOW_CONTEXT_MENU = "show_context_menu";
    public static final String DATA_KEY_IS_VIEW_GIF = "is_gif";

    /***************************************************文件密储*************************************************************/
    public static final int VIEW_MODE_TYPE = 0;
    /**
     * A numbering separate from VIEW_TYPE_: these start at 0, so VIEW_MODE_GROUP and
     * VIEW_TYPE_CATEGORY are both 1 and the two sets must not be mixed.
     */
    public static final int VIEW_MODE_GROUP = 1;
    public static final int VIEW_MODE_UNGROUP = 2;

    //原始文件
    public static final int FAKE_HIDE = 1;
    //加密文件
    public static final int FAKE_ENCODE = 2;

    /**
     * Stored in the fileType column; VideoThumbGenerator compares that column with TYPE_VIDEO to
     * choose rows. GIF and PDF have codes of their own instead of sharing the picture or book
     * codes.
     */
    public static final int TYPE_PIC = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GIF = 3;
    public static final int TYPE_DIR = 4;
    public static final int TYPE_PDF = 5;

    /**
     * These strings appear as column names in the projections below, so each must match the table
     * schema exactly as spelled.
     */
    public static final String DB_TABLE_FAKE_FILES = "t_fake_files";
    public static final String DB_TABLE_FAKE_GROUP = "t_fake_group";

    public static final String DB_COLUMN_NAME = "name";
    public static final String DB_COLUMN_GROUP = "fgroup";
    public static final String DB_COLUMN_FAKE_PATH = "fakePath";
    public static final String DB_COLUMN_ORG_PATH = "orginalPath";
    public static final String DB_COLUMN_FAKE_MODE = "fakeMode";
    public static final String DB_COLUMN_IS_TARGET = "isTarget";
    public static final String DB_COLUMN_FILE_TYPE = "fileType";

    /**
     * The INDEX_FF_ positions refer to this order; inserting or moving an entry shifts every later
     * index.
     */
    public static final String[] PROJECTION_FAKE_FILES = new String[]{
            "id",
            DB_COLUMN_ORG_PATH,
            DB_COLUMN_FAKE_PATH,
            DB_COLUMN_FAKE_MODE,
            DB_COLUMN_IS_TARGET,
            DB_COLUMN_FILE_TYPE
    };

    /**
     * These are positions in PROJECTION_FAKE_FILES, e.g. INDEX_FF_FILE_TYPE 5 is "fileType".
     */
    public static final int INDEX_FF_ID = 0;
    public static final int INDEX_FF_ORG_PATH = 1;
    public static final int INDEX_FF_FAKE_PATH = 2;
    public static final int INDEX_FF_MODE = 3;
    public static final int INDEX_FF_IS_TARGET = 4;
    /**
     * VideoThumbGenerator reads the fake path at 2 and the file type at 5 from the encoded-file
     * cursor.
     */
    public static final int INDEX_FF_FILE_TYPE = 5;

    public static final String[] PROJECTION_FAKE_GROUP = new String[]{
            "id",
            DB_COLUMN_NAME
    };

    /**
     * INDEX_FG_ID 0 and INDEX_FG_NAME 1 follow the order of PROJECTION_FAKE_GROUP, in the same way
     * as the fake-file indices.
     */
    public static final int INDEX_FG_ID = 0;
    public static final int INDEX_FG_NAME = 1;
    /***************************************************文件密储*************************************************************/
}
