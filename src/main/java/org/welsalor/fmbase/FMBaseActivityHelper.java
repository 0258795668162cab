/*
 * Base application helper for the file manager. Subclasses supply the storage manager. On app
 * creation it reflectively calls the platform StorageManager's getVolumePaths, storing the first
 * path as the phone directory and the second as the SD card in FMBaseConfig. Card writability is
 * tested by creating a .check directory and deleting it.
 */
package org.welsalor.fmbase;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Method;

import org.welsalor.base.ActivityHelper;

abstract public class FMBaseActivityHelper extends ActivityHelper {
    protected static FMBaseActivityHelper instanceBase;
	/**
	 * Returns the shared helper held in instanceBase, which stays null until assigned.
	 */
	public static FMBaseActivityHelper me(){
		return instanceBase;
	}
	
	abstract public StorageManager createStorageManager(Context context);
	
	public boolean isShowHiddenFiles(File file){
		return FMBaseConfig.me().isShowHiddenFiles();
	}
	
	public void onAppCreate(Context context){
	    super.onAppCreate(context);
        android.os.storage.StorageManager sm = (android.os.storage.StorageManager) ctx().getSystemService(Context.STORAGE_SERVICE);
        try{
            Method m = android.os.storage.StorageManager.class.getMethod("getVolumePaths");
            m.setAccessible(true);
            String[] paths = (String[]) m.invoke(sm);
            // A null or empty result leaves both directories unset in FMBaseConfig.
            if(paths == null || paths.length <= 0)
                return;

            File phoneDir = new File(paths[0]);
            FMBaseConfig.me().setPhoneDir(phoneDir);

            if(paths.length > 1){
                File sdcardDir = new File(paths[1]);
                File test = new File(sdcardDir, ".check");
                // Recorded as the card's writability; the probe directory is removed only when it
                // was created.
                boolean result = test.mkdirs();
                FMBaseConfig.me().setSDCardDir(sdcardDir);
                FMBaseConfig.me().setSdcardCanWrite( result );
                if(result)
                    test.delete();
            }
        }catch( Exception e ){
            e.printStackTrace();
            // skip where cannot call getVolumePaths
        }
    }
	
	public String getUserGroup(){
	    return "123456789";
	}
	
	public boolean isEnableInnerMode(){
	    return false;
	}

    public boolean isEnableHideMode(){
        return false;
    }

    public FileManListener getFileManListener(){
	    return null;
	}
	
	public interface FileManListener{
	    public void onCopy(File file, File target);
	    public void onCut(File file, File target);
	    public void onNew(File file);
	    public void onDel(File file);
	    public void onRename(File old, File file);
	}
}
