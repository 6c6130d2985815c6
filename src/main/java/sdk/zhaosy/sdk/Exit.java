/*
 * Shows an exit dialog with the caller's title and message. Its only button ends the whole
 * process. The dialog cannot be cancelled, and its key listener consumes the search key.
 */
package sdk.zhaosy.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import sdk.zhaosy.activity.ISDKActivity;

public class Exit extends ISDKActivity {

	private String title;
	private String msg;

	public Exit(Context context, zhaosySDK sdk, String title, String msg) {
		super(context);
		this.sdk = sdk;
		this.title = title;
		this.msg = msg;
	}

	private zhaosySDK sdk;

	@Override
	protected void onCreate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Terminates the process, not just this activity.
						System.exit(0);
					}
				});

		final AlertDialog dialog = builder.create();
		// Back presses and outside touches do not dismiss the dialog, so the confirm button is the
		// only way out.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes the search key; every other key falls through to default handling.
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}
}
