/*
 * Holds one shared ChooseUserDialog behind a lazily created, double-checked singleton. init must
 * be called with a Context before show, or show does nothing. Calling init again replaces the
 * dialog with a new one.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;

public class ChooseUserDialogManager {
    private volatile static ChooseUserDialogManager mInstance;
    private ChooseUserDialog chooseUserDialog;

    public static ChooseUserDialogManager getInstance() {
        if (mInstance == null) {
            synchronized (ChooseUserDialogManager.class) {
                if (mInstance == null) {
                    mInstance = new ChooseUserDialogManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context){
        chooseUserDialog = new ChooseUserDialog(context);
    }

    public void show(ChooseUserDialog.IChooseUserListener callback) {
        if (chooseUserDialog == null) {
            return;
        }
        chooseUserDialog.show(callback);
    }
}
