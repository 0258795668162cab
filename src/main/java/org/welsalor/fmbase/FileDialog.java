/*
 * Supplies dialog button descriptions. DialogButton pairs a string resource id with a click
 * listener, and two shared defaults label OK and Cancel with no listener attached.
 */
package org.welsalor.fmbase;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

public class FileDialog {
        
        public static class DialogButton
        {
                private static final String TAG = "DialogButton";
                private int miRid;
                private DialogInterface.OnClickListener mcListener;
                
                public DialogButton(int iRid, DialogInterface.OnClickListener cListener)
                {
                        miRid = iRid;
                        mcListener = cListener;
                }
                
                public int getRid()
                {
                        return miRid;
                }
                
                public DialogInterface.OnClickListener getListener()
                {
                        return mcListener;
                }
        }
		
        /**
         * Resource id value meaning no string is given, since Android does not generate 0 as a
         * resource id.
         */
        public static final int INVALID_RID = 0;
        private static final String TAG = "FileDialog";
    	/**
    	 * These can be shared across dialogs because DialogButton has only private fields and no
    	 * setters, so its values are fixed at construction.
    	 */
    	public static final DialogButton DEFAULT_BUTTON_OK = new DialogButton(R.string.dlg_btn_ok, null);
    	public static final DialogButton DEFAULT_BUTTON_CANCEL = new DialogButton(R.string.dlg_btn_cancel, null);
    	
    	private static DisplayMetrics sdisplayMetric;
    	private static Activity sActivity;
}
