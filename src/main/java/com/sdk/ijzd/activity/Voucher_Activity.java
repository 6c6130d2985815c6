/*
 * Shows the user's gold and voucher balances for a game and exchanges gold for vouchers. onCreate
 * reads the game and user names from the intent extras, builds the views, attaches the input
 * watcher and starts MoneyTask to fetch the balances. Typing a voucher count updates goldView at
 * 10 gold per voucher. The exchange button checks that figure against the loaded gold and a limit
 * of 50 before ExchangeTask posts it. A successful exchange reruns MoneyTask to refresh both
 * balances.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.MoneyBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher_Activity extends BaseActivity implements View.OnClickListener {
    private TextView gameNameView, userNameView, moneyView, voucherView;
    /**
     * Stay null when the intent has no extras, in which case the labels built in initViews show
     * the text "null".
     */
    private String gameName, userName;

    private ImageView backButton;
    private EditText voucherInput;
    private TextView goldView, conversionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_vouche"));
        Bundle arguments  = getIntent().getExtras();
        if (arguments!=null){
            // A missing key falls back to an empty string.
            gameName  = arguments.getString("gameName", "");
            userName = arguments.getString("userName", "");
        }
        initViews();
        bindListeners();
        loadMoney();
    }

    private void loadMoney() {
        new MoneyTask().execute();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        voucherInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()){
                    // Each voucher costs 10 gold, e.g. typing 5 shows 50.
                    long gold = Long.parseLong(s.toString())*10;
                    goldView.setText(""+gold);
                }else{
                    // An empty field resets the cost to 0, which onClick rejects as no amount
                    // entered.
                    goldView.setText("0");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * 代金券余额
     */
    class MoneyTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject data = new JSONObject();
            try {
                data.put("username", XZSDKAppService.userInfo.username);
                data.put("gid", XZSDKAppService.gameid);
                data.put("appid", XZSDKAppService.appid);
                return ApiClient.getInstance(Voucher_Activity.this).getBalance(data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ResultCode moneyBen) {
            if (moneyBen!=null && moneyBen.code==1){
                // The balance arrives as a JSON string in data and is parsed by Gson into
                // MoneyBean.
                MoneyBean data = new Gson().fromJson(moneyBen.data, MoneyBean.class);
                if (data!=null){
                    moneyView.setText(""+data.getGold());
                    // An empty djq is shown as 0; XZSDKAppService.djq keeps the same value
                    // truncated to an int, e.g. "12.5" stores 12.
                    voucherView.setText("".equals(data.getDjq())?"0":data.getDjq());
                    XZSDKAppService.djq = "".equals(data.getDjq()) ? 0 : (int) Double.parseDouble(data.getDjq());
                }
            }else {
                // A null result shows this fixed message; a result whose code is not 1 shows the
                // server's message instead.
                String msg = "服务器内部错误，请您联系客服";
                if (moneyBen!=null)msg = moneyBen.msg;
                ToastUtil.show(Voucher_Activity.this.getApplication(), msg);
            }


        }
    }
    //兑换代金券
    class ExchangeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject data = new JSONObject();
            try {
                data.put("username", XZSDKAppService.userInfo.username);
                data.put("appid", XZSDKAppService.appid);
                data.put("gid", XZSDKAppService.gameid);
                // number is the computed gold cost and djq the typed voucher count, both read from
                // the views when the task runs.
                data.put("number",goldView.getText().toString());
                data.put("djq",voucherInput.getText().toString());
                return ApiClient.getInstance(Voucher_Activity.this).exchangeVoucher(data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            Logger.msg("兑换代金券"+new Gson().toJson(resultCode));
            if (resultCode == null) return;
            if (resultCode.code==1){

                ToastUtil.show(Voucher_Activity.this.getApplication(), resultCode.msg);
                // Re-fetches the balances after a successful exchange so the displayed gold and
                // voucher counts match the server.
                new MoneyTask().execute();
            }else {
                ToastUtil.show(Voucher_Activity.this.getApplication(), resultCode.msg);
            }
        }
    }


    private void initViews() {
        gameNameView = (TextView) findViewById(MResource.getIdByName(this, "id", "game_name"));
        userNameView = (TextView) findViewById(MResource.getIdByName(this, "id", "user_name"));
        moneyView = (TextView) findViewById(MResource.getIdByName(this, "id", "money"));
        voucherView = (TextView) findViewById(MResource.getIdByName(this, "id", "voucher"));
        backButton = (ImageView) findViewById(MResource.getIdByName(this, "id", "back"));
        voucherInput = (EditText) findViewById(MResource.getIdByName(this, "id", "ed_voucher"));
        goldView = (TextView) findViewById(MResource.getIdByName(this, "id", "gold"));
        conversionButton = (TextView) findViewById(MResource.getIdByName(this, "id", "conversion"));//兑换点击事件
        conversionButton.setOnClickListener(this);

        gameNameView.setText("游戏名称：" + gameName);
        userNameView.setText("账号：" + userName);

        TextView gameText = (TextView) findViewById(MResource.getIdByName(this, "id", "game_text"));

        gameText.setText("你将要兑换的游戏是:" + gameName + ",兑换后不可撤销");

        if (XZSDKAppService.getIsTypeTheme()){
            conversionButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "ca_shape"));
        }else {
            conversionButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_ca_shape"));
        }



    }

    @Override
    public void onClick(View view) {
        if (view.getId() == conversionButton.getId()) {
            // Both values are parsed from the displayed text, so nothing is exchanged until the
            // balance has loaded.
            if (moneyView.getText().length() == 0) {
                return;
            }
            // money is the gold balance set by MoneyTask; gold is the cost from the input watcher.
            int money = Integer.parseInt(moneyView.getText().toString());
            long gold = Long.parseLong(goldView.getText().toString());

            if (gold <= 0) {
                ToastUtil.show(this.getApplication(), "请输入兑换数量");
                return;
            }
            // Checks run in order, the gold balance first and then the limit of 50 vouchers; e.g.
            // typing 6 costs 60 gold and passes if at least 60 gold is loaded, while typing 51
            // costs 510 gold and is refused even with enough balance.
            if (money<gold){
                ToastUtil.show(this.getApplication(), "金币不足");
                return;
            }else if ((gold/10) > 50){
                ToastUtil.show(this.getApplication(), "每日兑换不能大于50");
            }else{
                new ExchangeTask().execute();
            }


        }
    }



}
