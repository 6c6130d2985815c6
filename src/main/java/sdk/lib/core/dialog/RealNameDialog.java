/*
 * Builds and shows a real-name form through create, which sets the layout, finds the name, card
 * and submit views, styles the button by the theme flag in XZSDKAppService and wires its click
 * before showing. setCallback fills the field that the click handler reads at tap time, so it may
 * be called after create returns.
 */
package sdk.lib.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.util.MResource;

/**
 * 实名认证: name and ID card number. Submit disables its button and hands both to the callback,
 * which sends them and enables the button again.
 */
public class RealNameDialog extends Dialog {

    public interface RealNameCallback {
        void onSubmit(TextView submitView, String cardName, String cardId);
    }

    private RealNameCallback callback;

    private RealNameDialog(Context context) {
        super(context);
    }

    /** Builds the dialog and shows it. */
    public static RealNameDialog create(Context context) {
        final RealNameDialog dialog = new RealNameDialog(context);
        dialog.setContentView(MResource.getIdByName(context, "layout", "dialog_real_name"));
        final EditText name = dialog.findViewById(MResource.getIdByName(context, "id", "name"));
        final EditText card = dialog.findViewById(MResource.getIdByName(context, "id", "card"));
        final TextView submit = dialog.findViewById(MResource.getIdByName(context, "id", "submit"));
        submit.setBackgroundResource(MResource.getIdByName(context, "drawable", XZSDKAppService.getIsTypeTheme() ? "ca_shape" : "xz_ca_shape"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the tap does nothing and the button stays enabled; with one,
                // disabling the button first keeps repeated taps from submitting twice while a
                // request is out.
                if (dialog.callback != null) {
                    submit.setEnabled(false);
                    // sdk_rz_shape marks the disabled state; nothing here puts the themed drawable
                    // back, so the callback must restore the look as well as the enabled flag.
                    submit.setBackgroundResource(MResource.getIdByName(v.getContext(), "drawable", "sdk_rz_shape"));
                    dialog.callback.onSubmit(submit, name.getText().toString().trim(), card.getText().toString().trim());
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public RealNameDialog setCallback(RealNameCallback callback) {
        this.callback = callback;
        return this;
    }
}
