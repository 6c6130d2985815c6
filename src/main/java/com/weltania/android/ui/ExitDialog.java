/*
 * Asks the player, on the current activity, to confirm leaving the game; confirming reports a
 * success to WeltaNiaPlatform.instance.onExit.
 */
package com.weltania.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.ActivityContextHolder;
import com.weltania.android.platform.WeltaNiaPlatform;

/**
 * 退出确认,确认后交给 onExit(state)
 */
public class ExitDialog {

    public void show() {
        new AlertDialog.Builder(ActivityContextHolder.getCurrentActivity())
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The state is always success with an empty message; choosing cancel just
                        // closes the dialog and reports nothing.
                        WeltaNiaPlatform.instance.onExit(WeltaNiaState.success(""));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
