/*
 * Collects one line of text in the edit_dialog layout: the setters store the title and button
 * labels in fields, and onCreate, which runs on the first show, copies them into the views and
 * wires both buttons to the listener. The dialog never dismisses itself, so the listener's onInput
 * or doCancel decides whether it closes.
 */
package sdk.lib.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.ijzd.util.MResource;

/**
 * A text input dialog (layout edit_dialog); its buttons hand the text to the listener, which
 * dismisses it when it accepts the text.
 */
public class EditDialog extends AlertDialog {
    private String title = "";
    private String okText = "确定";
    private String cancelText = "取消";
    private OnInputListener listener;

    public EditDialog(Context context) {
        super(context);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setButtonText(String ok, String cancel) {
        okText = ok;
        cancelText = cancel;
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    /**
     * Reads title, okText and cancelText only here, so setTitleText and setButtonText must be
     * called before the first show to take effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(MResource.getIdByName(context, "layout", "edit_dialog"));
        ((TextView) findViewById(MResource.getIdByName(context, "id", "title"))).setText(title);
        final EditText input = findViewById(MResource.getIdByName(context, "id", "content"));
        TextView ok = findViewById(MResource.getIdByName(context, "id", "yes_submit"));
        TextView cancel = findViewById(MResource.getIdByName(context, "id", "no_submit"));
        ok.setText(okText);
        cancel.setText(cancelText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces reaches the listener as an empty
                // string; a listener must be set before the user taps, as both handlers call it
                // without a null check.
                listener.onInput(input.getText().toString().trim());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.doCancel();
            }
        });
    }

    public interface OnInputListener {
        void onInput(String message);

        void doCancel();
    }
}
