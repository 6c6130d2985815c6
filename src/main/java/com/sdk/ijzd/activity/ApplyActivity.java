/*
 * Form screen for submitting a rebate application. onCreate decodes up to two JSON extras into
 * beans, and initViews copies the game, account, time and amount from them into the form. A tap on
 * submit checks the required fields and starts SubmitTask, which posts the form as JSON and closes
 * the screen with result 200 on success.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.ApplyBean;
import com.sdk.ijzd.domain.ProgressBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivity implements View.OnClickListener {

    public EditText areaInput;
    public EditText nameInput;
    public EditText roleIdInput;
    public EditText remarkInput;
    public TextView submitButton;

    /**
     * Either bean may stay null when its extra is missing or empty, and initViews checks both
     * before use.
     */
    public ApplyBean applyBean;
    public ProgressBean progressBean;

    public TextView timeView;
    public TextView moneyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and every view id are looked up by resource name through MResource rather
        // than through R constants.
        int layoutId = MResource.getIdByName(ApplyActivity.this, "layout", "activity_apply");
        setContentView(layoutId);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            String data1 = bundle.getString("data1");
            if (!TextUtils.isEmpty(data)) {
                 // Gson is given the raw extra, so malformed JSON would throw here and stop
                 // onCreate.
                 applyBean = new Gson().fromJson(data, ApplyBean.class);
            }
            if (!TextUtils.isEmpty(data1)) {
                progressBean = new Gson().fromJson(data1, ProgressBean.class);
            }
        }
        initViews();
        initData();
    }


    public final void initData() {

    }

    public final void initViews() {
        TextView game = (TextView) findViewById(MResource.getIdByName(this, "id", "game"));
        ImageView mBack = (ImageView) findViewById(MResource.getIdByName(this, "id", "mBack"));
        TextView account = (TextView) findViewById(MResource.getIdByName(this, "id", "account"));
        timeView = (TextView) findViewById(MResource.getIdByName(this, "id", "time"));
        moneyView = (TextView) findViewById(MResource.getIdByName(this, "id", "money"));
        areaInput = (EditText) findViewById(MResource.getIdByName(this, "id", "dress"));
        nameInput = (EditText) findViewById(MResource.getIdByName(this, "id", "name"));
        roleIdInput = (EditText) findViewById(MResource.getIdByName(this, "id", "roleID"));
        remarkInput = (EditText) findViewById(MResource.getIdByName(this, "id", "remark"));

        submitButton = (TextView) findViewById(MResource.getIdByName(this, "id", "submit"));
        submitButton.setOnClickListener(this);

        // The theme flag only picks which drawable backs the submit button.
        if (XZSDKAppService.getIsTypeTheme()) {
            submitButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "ca_shape"));
        } else {
            submitButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_ca_shape"));
        }

        if (applyBean != null) {
            game.setText(applyBean.getGamename());
            //此处的账号应该取登录后的账号信息，
            account.setText(XZSDKAppService.userInfo.username);
            timeView.setText(applyBean.getDate());
            moneyView.setText(applyBean.getUser_amount());
        }

        // This block runs after the applyBean block, so when both extras are present the progress
        // values win; for example, if both beans carry a time, the progress time is the one shown.
        if (progressBean != null) {
            game.setText(progressBean.getGamename());
            account.setText(XZSDKAppService.userInfo.username);
            timeView.setText(progressBean.getTime());
            moneyView.setText(progressBean.getMoney());
        }

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the area and the role name are required; the role id and the remark may be
        // submitted empty.
        if (submitButton != null && submitButton.getId() == v.getId()) {
            if (TextUtils.isEmpty(areaInput.getText().toString())) {
                ToastUtil.show(ApplyActivity.this.getApplication(), "请输入区服");
                return;
            }
            if (TextUtils.isEmpty(nameInput.getText().toString())) {
                ToastUtil.show(ApplyActivity.this.getApplication(), "请输入角色名");
                return;
            }
            // The button stays disabled while the task runs, so a second tap sends nothing.
            submitButton.setEnabled(false);
            SubmitTask submitTask = new SubmitTask();
            submitTask.execute();
        }
    }

    /**
     * Runs the network submit off the main thread and hands the server's ResultCode to
     * onPostExecute on the main thread.
     */
    public class SubmitTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... voids) {

            // The fields are read from the form views at send time, so time and money carry
            // whatever initViews displayed, or empty text when neither bean was given.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", XZSDKAppService.userInfo.username);
                jsonObject.put("gid", XZSDKAppService.gameid);
                jsonObject.put("time", timeView.getText().toString());
                jsonObject.put("money", moneyView.getText().toString());
                jsonObject.put("servername", areaInput.getText().toString());
                jsonObject.put("roleid", roleIdInput.getText().toString());
                jsonObject.put("rolename", nameInput.getText().toString());
                jsonObject.put("ext", remarkInput.getText().toString());

                return ApiClient.getInstance(ApplyActivity.this).submitApply(jsonObject.toString());


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A JSONException ends here with null, which onPostExecute treats as a silent failure.
            return null;
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // The button is re-enabled before any result check, so the user can retry after a
            // failure, including the null case, which shows no message.
            submitButton.setEnabled(true);

            if (resultCode == null) {
                return;
            }
            Logger.msg("申请返利" + new Gson().toJson(resultCode));
            // Code 1 means success: the server message is shown, result 200 goes to the caller and
            // the screen closes. Any other code shows the message and keeps the form open.
            if (resultCode.code == 1) {
                ToastUtil.show(ApplyActivity.this.getApplication(), resultCode.msg);
                ApplyActivity.this.setResult(200);
                ApplyActivity.this.finish();
            } else {
                ToastUtil.show(ApplyActivity.this.getApplication(), resultCode.msg);
            }
        }
    }
}
