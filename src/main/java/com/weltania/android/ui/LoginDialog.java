/*
 * Shows a username and password form on the current activity and logs in against the platform.
 * login posts the two fields to /game/sdk/login. On success it closes the form, saves the account
 * in BRShared and reports onLogin with the username from the reply. On failure it shows the error
 * under the fields and leaves the form open. With auto set and a saved username, show fills in the
 * saved account and logs in at once. The form cannot be cancelled, so it stays up until a login
 * succeeds.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.ActivityContextHolder;
import com.weltania.android.core.ConfigHolder;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import okhttp3.Response;

/**
 * 平台自己的账号登录,结果交给 onLogin(state, user); auto 时用最后登录的账号直接登录
 */
public class LoginDialog {
    private final boolean auto;
    private AlertDialog dialog;
    private EditText username;
    private EditText password;
    private TextView message;

    private LoginDialog(boolean auto) {
        this.auto = auto;
    }

    public static LoginDialog newInstance(boolean auto) {
        return new LoginDialog(auto);
    }

    public void show() {
        Activity activity = ActivityContextHolder.getCurrentActivity();
        username = new EditText(activity);
        username.setHint("账号");
        password = new EditText(activity);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        message = new TextView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(username);
        layout.addView(password);
        layout.addView(message);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("账号登录")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("登录", null)
                .show();
        // Replacing the button's listener after show stops AlertDialog from closing the form on
        // each click, so a failed login leaves it open for another try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        if (auto && !BRShared.getInstance().getLastUsername().isEmpty()) {
            username.setText(BRShared.getInstance().getLastUsername());
            password.setText(BRShared.getInstance().getLastPassword());
            login();
        }
    }

    private void login() {
        final String name = username.getText().toString();
        final String pass = password.getText().toString();
        BRHashMap params = new BRHashMap("username", name);
        params.put("password", pass);
        BRUtils.httpPost(ConfigHolder.buildUrl("/game/sdk/login"), params, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                // A missing data object or username throws, and BRHttpListener sends that to
                // onFailure.
                final String user = checkSuccess(response).getData().getString("username");
                // The dialog, the saved account and the result are handled inside
                // BRUtils.mainThread, and so is the error text below.
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() {
                        dialog.dismiss();
                        // The account is saved only after a successful login, so auto login reuses
                        // one that worked.
                        BRShared.getInstance().setLastAccount(name, pass);
                        WeltaNiaPlatform.instance.onLogin(WeltaNiaState.success(""), new WeltaNiaUser(user));
                    }
                });
            }

            @Override
            protected void onFailure(Throwable error, final String msg) {
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() {
                        message.setText(msg);
                    }
                });
            }
        });
    }
}
