/*
 * Reads the old, new and repeated new password from change_password_dialog and passes them
 * untrimmed to the Callback on confirm. Any check, such as whether the two new entries match, is
 * left to the callback.
 */
package sdk.lib.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.sdk.ijzd.util.MResource;

/**
 * 修改密码 with the old one: old, new and repeated new password.
 */
public class ChangePasswordDialog extends Dialog {

    public interface Callback {
        void onConfirm(String oldPwd, String newPwd, String confirmPwd);

        void doCancel();
    }

    private Callback callback;

    public ChangePasswordDialog(Context context) {
        super(context);
        setContentView(MResource.getIdByName(context, "layout", "change_password_dialog"));
        final EditText oldEdit = findViewById(MResource.getIdByName(context, "id", "old_password"));
        // The "password" view holds the new password and "new_password" holds the repeat, as the
        // onConfirm argument order shows.
        final EditText newEdit = findViewById(MResource.getIdByName(context, "id", "password"));
        final EditText confirmEdit = findViewById(MResource.getIdByName(context, "id", "new_password"));
        findViewById(MResource.getIdByName(context, "id", "yes_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm(oldEdit.getText().toString(), newEdit.getText().toString(), confirmEdit.getText().toString());
            }
        });
        findViewById(MResource.getIdByName(context, "id", "no_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.doCancel();
            }
        });
    }

    /**
     * Must be set before either button is pressed, because both handlers call it directly.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
