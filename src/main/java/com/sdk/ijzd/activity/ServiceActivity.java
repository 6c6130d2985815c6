/*
 * Shows the customer-service contacts, each under a fixed label, and closes on the back button.
 * The values are read from XZSDKAppService's static fields once, when the screen is created, so a
 * later change to those fields does not reach a screen that is already open.
 */
package com.sdk.ijzd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.util.MResource;

/**
 * 客服: the service QQ, phone and group that init received.
 */
public class ServiceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_service"));
        ((TextView) findViewById(MResource.getIdByName(this, "id", "qq"))).setText("客服QQ: " + XZSDKAppService.service_qq);
        ((TextView) findViewById(MResource.getIdByName(this, "id", "phone"))).setText("客服电话: " + XZSDKAppService.service_tel);
        ((TextView) findViewById(MResource.getIdByName(this, "id", "group"))).setText("QQ群: " + XZSDKAppService.service_q_Group);
        // The back view only finishes this screen and returns to whatever started it.
        findViewById(MResource.getIdByName(this, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
