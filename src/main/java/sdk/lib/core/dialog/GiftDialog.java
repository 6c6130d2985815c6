/*
 * Shows a gift's details in the gift_dialog layout: the constructor sets the content view and
 * makes the no_submit button dismiss the dialog, and setGiftInfo fills the four text views
 * afterwards.
 */
package sdk.lib.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sdk.ijzd.util.MResource;

/**
 * 礼包详情: name, end time, contents and the code (empty until claimed).
 */
public class GiftDialog extends Dialog {

    public GiftDialog(Context context) {
        super(context);
        setContentView(MResource.getIdByName(context, "layout", "gift_dialog"));
        findViewById(MResource.getIdByName(context, "id", "no_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Works at any time after construction because the layout is set in the constructor; endTime
     * is shown after a fixed 有效期至 label, and the other three values go in as given.
     */
    public void setGiftInfo(String title, String endTime, String excerpt, String code) {
        Context context = getContext();
        ((TextView) findViewById(MResource.getIdByName(context, "id", "title"))).setText(title);
        ((TextView) findViewById(MResource.getIdByName(context, "id", "time"))).setText("有效期至: " + endTime);
        ((TextView) findViewById(MResource.getIdByName(context, "id", "content"))).setText(excerpt);
        ((TextView) findViewById(MResource.getIdByName(context, "id", "code"))).setText(code);
    }
}
