package org.welsalor.base.widget.dialog;

import android.app.Activity;

import com.hjq.common.ui.dialog.SelectDialog;

/**
 * What a single choice dialog over a string array shows: its items, the preselected index and the
 * two button labels.
 */
public class ArraySelectDialogParam {
    public Activity context;
    public String title;
    public String[] items;
    public int selected;
    public String okBtnLabel;
    public String cancelBtnLabel;
    public SelectDialog.OnListener<String> selectListener;
}
