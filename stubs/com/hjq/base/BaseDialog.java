// A stand-in for the hjq template's BaseDialog: the dialog its builders create.
package com.hjq.base;

import android.app.AlertDialog;
import android.content.Context;

public class BaseDialog extends AlertDialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
