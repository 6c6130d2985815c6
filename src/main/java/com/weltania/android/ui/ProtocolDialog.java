/*
 * Shows a modal agreement prompt and forwards the choice to the platform singleton. Agreeing calls
 * onProtocolEnd(true) and refusing calls onProtocolEnd(false).
 */
package com.weltania.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltania.android.core.ActivityContextHolder;
import com.weltania.android.platform.WeltaNiaPlatform;

/**
 * 隐私协议: 同意或拒绝,结果交给 onProtocolEnd
 */
public class ProtocolDialog {

    public void show() {
        // Needs a current activity from ActivityContextHolder, because a dialog needs an activity
        // window. setCancelable(false) blocks the back key and outside taps, so the two buttons
        // are the only way to close it.
        new AlertDialog.Builder(ActivityContextHolder.getCurrentActivity())
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意《用户协议》和《隐私政策》后开始游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WeltaNiaPlatform.instance.onProtocolEnd(true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WeltaNiaPlatform.instance.onProtocolEnd(false);
                    }
                })
                .show();
    }
}
