/*
 * Shows the notice text in an AlertDialog with a single button; create shows it at once, and the
 * dismiss listener reports any way it closes to the optional callback.
 */
package sdk.lib.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 公告: shown by create; closing it runs the cancel callback.
 */
public class NoticeDialog extends AlertDialog {
    private CancelCallback callback;

    private NoticeDialog(Context context, String content) {
        super(context);
        setTitle("公告");
        setMessage(content);
        // A null click listener leaves the button with AlertDialog's default of closing the
        // dialog, which then reaches the dismiss listener below.
        setButton(BUTTON_NEGATIVE, "知道了", (OnClickListener) null);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // callback is read at dismiss time, so setting it right after create still works.
                if (callback != null) {
                    callback.doCancel();
                }
            }
        });
    }

    public static NoticeDialog create(Context context, String content) {
        NoticeDialog dialog = new NoticeDialog(context, content);
        dialog.show();
        return dialog;
    }

    public NoticeDialog setCancelCallback(CancelCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface CancelCallback {
        void doCancel();
    }
}
