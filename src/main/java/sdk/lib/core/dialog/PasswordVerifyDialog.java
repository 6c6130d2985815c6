package sdk.lib.core.dialog;

import android.content.Context;
import android.view.View;

import com.sdk.ijzd.util.MResource;

/**
 * 找回密码: an SMS code to the bound mobile and the new password.
 */
public class PasswordVerifyDialog extends BindPhoneDialog {

    public interface Callback extends BindPhoneDialog.Callback {
    }

    public PasswordVerifyDialog(Context context, String mobile) {
        super(context, "修改密码", mobile);
        findViewById(MResource.getIdByName(context, "id", "password")).setVisibility(View.VISIBLE);
    }
}
