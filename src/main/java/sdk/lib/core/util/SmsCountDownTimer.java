/*
 * Disables the view when it is built and saves its text; start() must still be called. Each tick
 * shows the whole seconds left, and onFinish restores the saved text and re-enables the view.
 */
package sdk.lib.core.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts the send-code view down ("60s" ...) and keeps it disabled until the time is up.
 */
public class SmsCountDownTimer extends CountDownTimer {
    private final TextView sendView;
    private final CharSequence text;

    public SmsCountDownTimer(Context context, TextView sendView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.sendView = sendView;
        this.text = sendView.getText();
        sendView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: 59,400 ms left shows "59s".
        sendView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        sendView.setText(text);
        sendView.setEnabled(true);
    }
}
