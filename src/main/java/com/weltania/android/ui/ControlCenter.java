/*
 * Shows a dialog on the current activity with the channel code from ConfigHolder.
 */
package com.weltania.android.ui;

import android.app.AlertDialog;

import com.weltania.android.core.ActivityContextHolder;
import com.weltania.android.core.ConfigHolder;

/**
 * 控制中心,显示时悬浮球不显示
 */
class ControlCenter {
    /**
     * Set by show to the control center shown last.
     */
    static ControlCenter instance;
    private AlertDialog dialog;

    boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    void show() {
        instance = this;
        // Needs a current activity; the close button only dismisses the dialog.
        dialog = new AlertDialog.Builder(ActivityContextHolder.getCurrentActivity())
                .setTitle("控制中心")
                .setMessage("渠道: " + ConfigHolder.getInstance().getChannelCode())
                .setPositiveButton("关闭", null)
                .show();
    }
}
