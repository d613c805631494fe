/*
 * Shows a modal yes/no alert whose buttons record the choice in a static flag.
 */
package com.elnoro.autoanswer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class util_Dialog {
    /**
     * Static, so it is shared by every dialog built here. The two button listeners write to it.
     */
    private static Boolean m_bResult = false;

    /**
     * Resets the flag to false, shows a dialog that cannot be cancelled with Back, and returns the
     * flag's current value. The positive button sets the flag to true and the negative button sets
     * it to false.
     */
    public static Boolean BasicDialog(Context c, String msg, String sOk, String sCancel) {
        m_bResult = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(sOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        util_Dialog.m_bResult = true;
                        dialog.cancel();
                    }
                })
                .setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        util_Dialog.m_bResult = false;
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        return m_bResult;
    }
}
