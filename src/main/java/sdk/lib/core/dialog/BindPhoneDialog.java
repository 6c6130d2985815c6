/*
 * Collects phone, SMS code and password in one dialog and hands every button press to a Callback.
 * Send passes the trimmed phone and the send view, confirm passes the trimmed phone and code with
 * the password as typed, and cancel only reports the press. An empty phone argument means binding;
 * a non-empty one locks the phone field and hides the password.
 */
package sdk.lib.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.ijzd.util.MResource;

/**
 * 绑定/解绑手机: phone, SMS code and (to bind) the password. Unbinding shows the bound number.
 */
public class BindPhoneDialog extends Dialog {

    public interface Callback {
        void onSendCode(String phone, TextView sendView);

        void onConfirm(String phone, String code, String password);

        void doCancel();
    }

    private Callback callback;
    private final EditText phoneEdit, codeEdit, passwordEdit;

    /**
     * phone must not be null, because it is checked with isEmpty; pass "" to bind.
     */
    public BindPhoneDialog(Context context, String title, String phone) {
        super(context);
        setContentView(MResource.getIdByName(context, "layout", "bind_phone_dialog"));
        ((TextView) findViewById(MResource.getIdByName(context, "id", "title"))).setText(title);
        phoneEdit = findViewById(MResource.getIdByName(context, "id", "phone"));
        codeEdit = findViewById(MResource.getIdByName(context, "id", "code"));
        passwordEdit = findViewById(MResource.getIdByName(context, "id", "password"));
        phoneEdit.setText(phone);
        if (!phone.isEmpty()) {
            phoneEdit.setEnabled(false);
            // Hidden rather than removed, so onConfirm still reads its text.
            passwordEdit.setVisibility(View.GONE);
        }
        final TextView send = findViewById(MResource.getIdByName(context, "id", "send"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view itself is passed so the callback can act on the button that was
                // pressed.
                callback.onSendCode(phoneEdit.getText().toString().trim(), send);
            }
        });
        findViewById(MResource.getIdByName(context, "id", "yes_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(),
                        passwordEdit.getText().toString());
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
     * Must be called before any button is pressed, because the handlers call the callback
     * directly.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
