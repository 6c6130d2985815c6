/*
 * Single activity that hosts ISDKActivity screens. Start parks the screen in a static slot and
 * launches this activity. onCreate takes the screen out of the slot, clears it, and hands itself
 * to the screen's init. Only one launch can be pending: while the slot is filled, Start returns
 * false. The lookup helpers resolve layouts and view ids by name at runtime.
 */
package sdk.zhaosy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

/**
 * sdk活动接口
 *
 */
public class SDKActivity extends Activity {

    /**
     * Pending screen waiting for onCreate; non-null only between Start and onCreate.
     */
    private static ISDKActivity isdk = null;
    private ISDKActivity sdk;

    public static boolean Start(Context context, ISDKActivity isdk) {
        if (SDKActivity.isdk == null) {
            SDKActivity.isdk = isdk;
            Intent it = new Intent(context, SDKActivity.class);
            context.startActivity(it);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = SDKActivity.isdk;
        // Clearing the slot lets the next Start go through. An activity created without a pending
        // screen closes itself.
        SDKActivity.isdk = null;
        if (sdk == null) {
            finish();
            return;
        }
        sdk.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdk != null) {
            sdk.onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the screen's onBackKey returns true, the superclass handler is skipped.
            if (sdk.onBackKey()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setLayout(String file) {
        // getIdentifier returns 0 when no layout has that name.
        int id = getResources().getIdentifier(file, "layout", getPackageName());
        setContentView(id);
    }

    public View findViewByName(String id) {
        return findViewById(findViewByNameToID(id));
    }

    public int findViewByNameToID(String id) {
        return getResources().getIdentifier(id, "id", getPackageName());
    }

    public View getLayout(String id) {
        LayoutInflater inflater = getLayoutInflater();
        int layoutid = getResources().getIdentifier(id, "layout", getPackageName());

        return inflater.inflate(layoutid, null);
    }
}
