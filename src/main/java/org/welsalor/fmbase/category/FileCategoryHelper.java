/*
 * Maps files to FileCategoryType values and keeps a count and total size for each category.
 * getCategoryFromPath classifies a path, first by media type and then by extension.
 * refreshCategoryInfo zeroes every entry in sCategories and refills Music, Video and Picture from
 * aggregate media-store queries. The current category picks a filename filter from the static
 * filters map, which all instances share and which only setCustomCategory fills here.
 */
package org.welsalor.fmbase.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FilenameFilter;
import java.util.HashMap;

import org.welsalor.fmbase.util.Util;

public class FileCategoryHelper {
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_PATH = 1;
    public static final int COLUMN_SIZE = 2;
    public static final int COLUMN_DATE = 3;

    private static final String LOG_TAG = "FileCategoryHelper";

    private Context mContext;

    static private String[] ZIP_EXTS = new String[] {"zip", "rar"};
    static private String APK_EXT = "apk";
    static private String THEME_EXT = "mtz";

    /**
     * Static, so a filter set through one helper is seen by every helper; getFilter yields null
     * for a category with no entry.
     */
    static public HashMap<FileCategoryType, FilenameExtFilter> filters = new HashMap<FileCategoryType, FilenameExtFilter>();
    
    public enum FileCategoryType {
    	All,
        Music,
        Video,
        Picture,
        Theme,
        Doc,
        Zip,
        Apk,
        Custom,
        Other,
        Favorite,
    };

    /**
     * Categories reset by refreshCategoryInfo; All, Custom and Favorite are not among them.
     */
    public static FileCategoryType[] sCategories = new FileCategoryType[] {
    	FileCategoryType.Music,
    	FileCategoryType.Video,
    	FileCategoryType.Picture,
    	FileCategoryType.Theme,
    	FileCategoryType.Doc,
    	FileCategoryType.Zip,
    	FileCategoryType.Apk,
    	FileCategoryType.Other
    };
    
    public class CategoryInfo {
        public long count;
        public long size;
    }

    private FileCategoryType mCategory;
    /**
     * Filled lazily by getCategoryInfo and setCategoryInfo; getCategoryInfos returns this same
     * map, not a copy.
     */
    private HashMap<FileCategoryType, CategoryInfo> mCategoryInfo = new HashMap<FileCategoryType, CategoryInfo>();

    public FileCategoryHelper(Context context) {
        mContext = context;
        mCategory = FileCategoryType.All;
    }

    public FileCategoryType getCurCategory() {
        return mCategory;
    }
    
    public void setCurCategory(FileCategoryType category) {
        mCategory = category;
    }
    
    /**
     * Switches to Custom and replaces any earlier Custom filter, so only the latest extension list
     * applies.
     */
    public void setCustomCategory(String[] ext) {
    	mCategory = FileCategoryType.Custom;
    	if (filters.containsKey(FileCategoryType.Custom))
    		filters.remove(FileCategoryType.Custom);
        filters.put(FileCategoryType.Custom, new FilenameExtFilter(ext));
    }

    public FilenameFilter getFilter() {
    	
        return filters.get(mCategory);
    }

    public HashMap<FileCategoryType, CategoryInfo> getCategoryInfos() {
        return mCategoryInfo;
    }
    
    /**
     * Returns the stored entry, or creates, stores and returns a zeroed one, so callers never get
     * null and later refreshes update the same object.
     */
    public CategoryInfo getCategoryInfo(FileCategoryType category) {
    	if (mCategoryInfo.containsKey(category))
    		return mCategoryInfo.get(category);
    	
    	CategoryInfo info = new CategoryInfo();
    	mCategoryInfo.put(category, info);
    	return info;
    }
    
    private void setCategoryInfo(FileCategoryType category, long count, long size) {
        CategoryInfo info = mCategoryInfo.get(category);
        if (info == null) {
        	info = new CategoryInfo();
        	mCategoryInfo.put(category, info);
        }
        info.count = count;
        info.size = size;
    }

    /**
     * Only the three media categories have a content URI; any other category gives null.
     */
    private Uri getContentUriByCategory(FileCategoryType category) {
        switch (category) {
            case Music:
                return MediaStore.Audio.Media.getContentUri("external");
            case Video:
                return MediaStore.Video.Media.getContentUri("external");
            case Picture:
                return MediaStore.Images.Media.getContentUri("external");
            default:
                return null;
        }
    }

    /**
     * Zeroing first means categories with no media query, such as Zip or Apk, report a count and
     * size of 0 instead of older values.
     */
    public void refreshCategoryInfo() {
    	for (FileCategoryType type : sCategories) {
    		setCategoryInfo(type, 0, 0);
    	}
        refreshMediaCategory(FileCategoryType.Music,
                getContentUriByCategory(FileCategoryType.Music));
        refreshMediaCategory(FileCategoryType.Video,
                getContentUriByCategory(FileCategoryType.Video));
        refreshMediaCategory(FileCategoryType.Picture,
                getContentUriByCategory(FileCategoryType.Picture));
    }

    /**
     * Asks the provider for one aggregate row holding the row count and the sum of the _size
     * column, then stores both. It returns false if the query gives no cursor or no row, and the
     * category's values are left unchanged.
     */
    private boolean refreshMediaCategory(FileCategoryType category,
            Uri contentUri) {
        String[] columns = new String[] {
                "COUNT(*)", "SUM(_size)"
        };
        Cursor cursor = mContext.getContentResolver().query(contentUri, columns, null, null,
                null);
        if (cursor == null) {
            Log.e(LOG_TAG, "fail to query uri:" + contentUri);
            return false;
        } else if (cursor.moveToNext()) {
            setCategoryInfo(category, cursor.getLong(0), cursor.getLong(1));
            Log.v(LOG_TAG, "Retrieved " + category.name() + " info >>> count:" 
                    + cursor.getLong(0) + " size:" + cursor.getLong(1));
            cursor.close();
            return true;
        }
        return false;
    }
    
    /**
     * Case-insensitive membership test; an empty array never matches.
     */
    static private boolean matchExts(String ext, String[] exts) {
        for (String ex : exts) {
            if (ex.equalsIgnoreCase(ext))
                return true;
        }
        return false;
    }
    
    /**
     * Media-type results win over the extension rules, so a recognised audio, video, image or
     * document type is returned before the extension is examined.
     */
    static public FileCategoryType getCategoryFromPath(String path) {
        MediaFile.MediaFileType type = MediaFile.getFileType(path);
        if (type != null) {
            if (MediaFile.isAudioFileType(type.fileType))
                return FileCategoryType.Music;
            else if (MediaFile.isVideoFileType(type.fileType))
                return FileCategoryType.Video;
            else if (MediaFile.isImageFileType(type.fileType))
                return FileCategoryType.Picture;
            else if (Util.sDocMimeTypesSet.contains(type.mimeType))
            	return FileCategoryType.Doc;
        }
        
        // The last dot in the whole path is used, so '/sdcard/x.dir/readme' gives the extension
        // 'dir/readme' and falls through to Other.
        int dotPosition = path.lastIndexOf('.');
        if (dotPosition < 0)
            return FileCategoryType.Other;
        
        String ext = path.substring(dotPosition + 1);
        if (ext.equalsIgnoreCase(APK_EXT))
            return FileCategoryType.Apk;
        
        if (ext.equalsIgnoreCase(THEME_EXT))
            return FileCategoryType.Theme;

        // For example 'backup.RAR' gives 'RAR', which matches 'rar' ignoring case, so the result
        // is Zip.
        if (matchExts(ext, ZIP_EXTS))
            return FileCategoryType.Zip;

        return FileCategoryType.Other;
    }
}
