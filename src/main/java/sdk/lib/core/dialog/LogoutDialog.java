/*
 * Asks one yes-or-no question chosen by an index into a fixed message table, then reports the
 * answer through the optional listener; create builds the dialog without showing it, and
 * setListener returns the dialog so the calls chain.
 */
package sdk.lib.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog; its type picks the question: 1 a sub-account cannot be added, 2 log out, 3 hide the float ball.
 */
public class LogoutDialog extends AlertDialog {
    private static final String[] MESSAGES = {"", "无法添加小号", "确定退出当前账号吗?", "确定隐藏悬浮球吗?"};
    private LogoutListener listener;

    private LogoutDialog(Context context, int type) {
        super(context);
        // type is used directly as an index into MESSAGES, so a value below 0 or above 3 throws
        // ArrayIndexOutOfBoundsException.
        setMessage(MESSAGES[type]);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at tap time, so it may be set after construction; with
                // none, the tap only closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.doCancel();
                }
            }
        });
    }

    public static LogoutDialog create(Context context, int type) {
        return new LogoutDialog(context, type);
    }

    public LogoutDialog setListener(LogoutListener listener) {
        this.listener = listener;
        return this;
    }

    public interface LogoutListener {
        void onConfirm();

        void doCancel();
    }
}
