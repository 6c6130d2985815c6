/*
 * Menu dialog on the current activity whose single item opens the control center.
 */
package com.weltania.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltania.android.core.ActivityContextHolder;

/**
 * 点击悬浮球打开的菜单
 */
class FloatingPopup {
    private AlertDialog dialog;

    boolean isShowing() {
        // False before open has been called and after the dialog is closed.
        return dialog != null && dialog.isShowing();
    }

    void open() {
        dialog = new AlertDialog.Builder(ActivityContextHolder.getCurrentActivity())
                .setTitle("悬浮菜单")
                .setItems(new String[]{"控制中心"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A new ControlCenter is made on each tap, and it records itself in
                        // ControlCenter.instance when shown.
                        new ControlCenter().show();
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }
}
