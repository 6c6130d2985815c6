/*
 * Runs a checkout screen for an in-game purchase. It reads the order from the launching Intent,
 * shows the list price, the discount and the amount due, and loads payment channels from the
 * server in the background. Picking a channel or returning from the coupon picker recomputes
 * payMoney through one of three pricing methods chosen by channelId. The pay button either submits
 * a zero-amount order directly or hands off to a payment fragment picked by channelId. Outcomes
 * and cancellation go to the static paymentListener, which is called without a null check, so it
 * has to be assigned before this activity starts.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.adapter.PayChannelAdapter;
import sdk.lib.core.dialog.RealNameDialog;
import sdk.lib.core.manager.SdkManager;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;
import sdk.lib.core.util.DeviceUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.ChannelMessage;
import com.sdk.ijzd.domain.NoNameListener;
import com.sdk.ijzd.domain.OnPaymentListener;
import com.sdk.ijzd.domain.PaymentCallbackInfo;
import com.sdk.ijzd.domain.PaymentErrorMsg;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.ui.AlipayFragment;
import com.sdk.ijzd.ui.DzqFragment;
import com.sdk.ijzd.ui.HaiBeiWeChatFragment;
import com.sdk.ijzd.ui.SDePayFragment;
import com.sdk.ijzd.ui.TTBFragment;
import com.sdk.ijzd.ui.WXH5PayFragment;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.view.NestedListView;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the NoNameListener for every payment fragment it starts, so a real-name rejection
 * from any channel opens the verification dialog here.
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener, NoNameListener {

    //优惠券点击的控件
    public TextView deductionView;

    //折扣
    public double discount = 1;

    public NestedListView payListView;

    public TextView priceView;
    public TextView propNameView;
    public TextView valuesView;
    public TextView discountView;
    public ImageView chargeIcon;
    public ImageView closeButton;
    public Button payButton;

    /**
     * Index into channels and also the child position used to uncheck the previous row; it starts
     * at 0, so the first row counts as selected before any tap.
     */
    public int selectedIndex = 0;

    public List<ChannelMessage> channels;
    public PayChannelAdapter channelAdapter;
    public static OnPaymentListener paymentListener;

    public String roleId, serverId, productName, productDesc, attach;

    public double money;
    /**
     * Unit depends on the channel: yuan for the coupon and no-discount paths, platform coins for
     * channel 2 at ten coins per yuan.
     */
    public double payMoney = 0.0;
    public Context context;
    //减免的钱
    public double reduction = 0.0;

    public RealNameDialog realNameDialog;

    /**
     * Always two decimals, so 5.5 is shown as "5.50".
     */
    public DecimalFormat moneyFormat = new DecimalFormat("#0.00");
    //应减免的面额
    public String reduceMoney;

    /**
     * Comes back with the chosen coupon; it is sent as the "dt" extra and in the zero-amount
     * order.
     */
    public String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.msg("询问用户存储权限1");
        // Must be set before initViews, because every resource lookup there goes through this
        // field.
        context = this;

        // The layout id is resolved by name at runtime through MResource, not through a generated
        // R constant.
        setContentView(MResource.getIdByName(this, "layout", "ttw_charge"));
        // initViews also fills in the order and starts loading channels, so the views exist before
        // bindListeners attaches to them.
        initViews();
        bindListeners();
    }


    /**
     * 通过getIntent.getExtra(Key)接收赋值
     */
    public void bindIntentData(){
        Intent intent = getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money",1.0);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount = intent.getDoubleExtra("discount",1.0);

        /**此处区别显示正常面值与特定抵扣面值*/
        propNameView.setText(productName);
        priceView.setText(money+"元");
        // Example: money 9.99 with discount 0.9 gives 8.991, which becomes 899.1, then 899 after
        // Math.round, then 8.99.
        payMoney = (money - reduction)*discount;
        //保留两位小数处理
        payMoney = Math.round(payMoney * 100) / 100.0;
        valuesView.setText(payMoney + "元");
        // discount 1.0 shows the no-discount label; 0.85 gives round(85.0)/10.0 = 8.5折.
        discountView.setText(discount*10==10.0?"无折扣":(Math.round(discount*100)/10.0) + "折");
        deductionView.setText(TextUtils.isEmpty(reduceMoney) ? "选择抵扣券" : "-"+reduceMoney + "元");
    }


    /**
     * A null result from the server leaves channels null, and the pay button then ignores taps
     * unless the amount due is zero.
     */
    public final void loadChannels(final Context context){
        new AsyncTask<Void,Void,List<ChannelMessage>>(){
            @Override
            public List<ChannelMessage> doInBackground(Void... voids) {
                return ApiClient.getInstance(context).getPayChannels(XZSDKAppService.appid);
            }

            @Override
            public void onPostExecute(List<ChannelMessage> channels) {
                super.onPostExecute(channels);
                if(channels == null)  return;
                ChargeActivity.this.channels = channels;
                channelAdapter = new PayChannelAdapter(ChargeActivity.this.channels,context);
                payListView.setAdapter(channelAdapter);
            }
        }.execute();
    }

    public final void bindListeners(){
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An amount of exactly zero, after coupon and discount, skips channel selection
                // and places the order with the server directly.
                if(payMoney == 0.0){
                    requestPayment();
                }else if (channels != null) {
                    // The order fields are written onto this activity's own Intent, so code handed
                    // this activity can read them through getIntent.
                    Intent intent = ChargeActivity.this.getIntent();
                    intent.putExtra("roleid",roleId);
                    intent.putExtra("serverid",serverId);
                    intent.putExtra("money",money);
                    intent.putExtra("paymoney",payMoney);
                    intent.putExtra("imei",DeviceUtil.getImei(context));
                    intent.putExtra("dt",userId);
                    // Each branch registers this activity as the listener, passes the activity in
                    // and then starts payment; cases 5 and 6 start through payWithWeChat instead
                    // of pay.
                    switch (channels.get(selectedIndex).channelId) {
                        case 1:
                            DzqFragment dzqFragment = new DzqFragment();
                            dzqFragment.setListener(ChargeActivity.this);
                            // Channel 1 loads the voucher state from the activity before calling
                            // deal_charge.
                            dzqFragment.getVoucher((Activity) ChargeActivity.this.context);
                            dzqFragment.deal_charge();
                            break;
                        case 2:
                            TTBFragment ttbFragment = new TTBFragment();
                            ttbFragment.setListener(ChargeActivity.this);
                            ttbFragment.loadFromActivity((Activity) ChargeActivity.this.context);
                            ttbFragment.pay();
                            break;
                        case 3:
                            AlipayFragment alipayFragment = new AlipayFragment();
                            alipayFragment.setListener(ChargeActivity.this);
                            alipayFragment.loadFromActivity((Activity) ChargeActivity.this.context);
                            alipayFragment.pay();
                            break;
                        case 4:
                            WXH5PayFragment wxH5PayFragment = new WXH5PayFragment();
                            wxH5PayFragment.setListener(ChargeActivity.this);
                            wxH5PayFragment.loadFromActivity((Activity) ChargeActivity.this.context);
                            wxH5PayFragment.pay();
                            break;
                        case 5:
                            //海贝微信支付
                            HaiBeiWeChatFragment haiBeiWeChatFragment = new HaiBeiWeChatFragment();
                            haiBeiWeChatFragment.setListener(ChargeActivity.this);
                            haiBeiWeChatFragment.loadFromActivity((Activity) context);
                            haiBeiWeChatFragment.payWithWeChat();
                            break;
                        case 6:
                            SDePayFragment sdePayFragment = new SDePayFragment();
                            sdePayFragment.setListener(ChargeActivity.this);
                            sdePayFragment.loadFromActivity((Activity) context);
                            sdePayFragment.payWithWeChat();
                            break;
                        default:
                            // An unknown channelId only logs, so the tap does nothing visible.
                            Logger.msg("支付渠道异常!");
                            break;
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing reports an error carrying no code or message fields set here, then
                // finishes.
                PaymentErrorMsg err = new PaymentErrorMsg();
                paymentListener.paymentError(err);
                ChargeActivity.this.finish();
            }
        });
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                ImageView checkText ;
                // Unchecks the previous row by fetching its child view at selectedIndex, then
                // checks the tapped row using the drawable for the active theme.
                checkText = adapterView.getChildAt(selectedIndex).findViewById(MResource.getIdByName(adapterView.getContext(), "id", "select"));
                checkText.setImageResource(MResource.getIdByName(adapterView.getContext(), "drawable", "money_no_select"));

                checkText = view
                        .findViewById(MResource.getIdByName(adapterView.getContext(), "id", "select"));
                checkText.setImageResource(XZSDKAppService.getIsTypeTheme()?
                        MResource.getIdByName(adapterView.getContext(), "drawable", "select"): MResource.getIdByName(adapterView.getContext(), "drawable", "xz_select"));
                selectedIndex = pos;
                // Channel 1 charges full price with no coupon, channel 2 prices in platform coins,
                // and every other channel applies the coupon and the discount in yuan.
                if(channels.get(pos).channelId == 1)
                    applyNoDiscount();
                else if(channels.get(pos).channelId == 2)
                    applyPlatformCoin();
                else applyDiscountCoupon();

            }
        });
    }

    public final void initViews() {
        payListView = findViewById(MResource.getIdByName(context, "id", "lv_pay"));
        priceView = findViewById(MResource.getIdByName(context, "id", "price"));
        // Strikes through the list price so it reads as the pre-discount amount.
        priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //添加中划线
        propNameView = findViewById(MResource.getIdByName(context, "id", "PropName"));
        valuesView = findViewById(MResource.getIdByName(context, "id", "values"));
        discountView = findViewById(MResource.getIdByName(context, "id", "discount"));
        closeButton = findViewById(MResource.getIdByName(context, "id", "clear"));
        payButton = findViewById(MResource.getIdByName(context, "id", "btn_pay"));
        deductionView = findViewById(MResource.getIdByName(context, "id", "tv_deduction"));
        deductionView.setOnClickListener(this);
        chargeIcon = findViewById(MResource.getIdByName(context, "id", "ttw_charge_in"));
        // The coupon icon starts tinted gray; onActivityResult retints it once a coupon is chosen.
        Drawable drawable = ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "sdk_comin"));

        drawable = DrawableCompat.wrap(drawable);

        DrawableCompat.setTint(drawable, MResource.getColor(context,"btn_charge_gray"));

        chargeIcon.setImageDrawable(drawable);
        payButton.setBackgroundResource(XZSDKAppService.getIsTypeTheme()?
                MResource.getIdByName(context, "drawable", "ca_shape"):MResource.getIdByName(context, "drawable", "xz_ca_shape"));
        // Runs after every view is found, since bindIntentData writes into them.
        bindIntentData();
        loadChannels(context);
    }

    /**
     * Sends the order with a pay amount of 0.00 and a fixed 1.0 multiplier next to the original
     * money; the loading dialog shown here is dismissed in onPostExecute.
     */
    public final void requestPayment(){
        LoadingDialog.show(this, "正在努力的加载...");
        new AsyncTask<Void,Void,ResultCode>(){
            @Override
            public ResultCode doInBackground(Void... voids) {
                // Any exception from the request is printed and leaves resultCode null, which
                // onPostExecute turns into a server-error toast.
                ResultCode resultCode = null;
                try {
                    resultCode = ApiClient.getInstance(ChargeActivity.this).pay("nm",0.00, DeviceUtil.getImei(ChargeActivity.this), XZSDKAppService.appid,XZSDKAppService.agentid, XZSDKAppService.userInfo.username,roleId,
                                    serverId, XZSDKAppService.gameid,1.0D,money, XZSDKAppService.userInfo.trumpetusername,
                                    productName,productDesc,attach,userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultCode;
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(resultCode == null) {
                    ToastUtil.show(context, "服务端异常请稍后重试!");
                    return;
                }

                // Code 1 reports success with the current payMoney and closes; any other code
                // reports an error and leaves the screen open so the user can retry.
                if(resultCode.code == 1){
                    PaymentCallbackInfo payInfo = new PaymentCallbackInfo();
                    payInfo.money = payMoney;
                    payInfo.msg = resultCode.msg;
                    paymentListener.paymentSuccess(payInfo);
                    ToastUtil.show(context, payInfo.msg);
                    ChargeActivity.this.finish();
                }else{
                    PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                    errorMsg.code = resultCode.code;
                    errorMsg.msg = resultCode.msg;
                    errorMsg.money = payMoney;
                    ToastUtil.show(context, errorMsg.msg);
                    paymentListener.paymentError(errorMsg);
                }
            }
        }.execute();
    }

    /**
     * 抵扣券不可用时的显示,应付金额为原价且无折扣
     */
    public void applyNoDiscount() {
        // Example: money 30 gives payMoney 30 and "30.00元"; the coupon control is disabled, so no
        // coupon can be picked for this channel.
        deductionView.setText("抵扣券不可用");
        propNameView.setText(productName);
        deductionView.setEnabled(false);
        priceView.setText(money + "元");
        discountView.setText("无折扣");
        //应付款不进行折扣处理
        payMoney = money;
        valuesView.setText(moneyFormat.format(money) + "元");
    }

    /**
     * 抵扣券显示(以元计价,参与抵扣券减免与折扣)
     */
    public void applyDiscountCoupon() {
        // Example: money 30, coupon "5", discount 0.8 gives (30 - 5) * 0.8 = 20.0, shown as
        // "20.00元"; payMoney itself is not rounded here.
        deductionView.setEnabled(true);
        deductionView.setText("选择抵扣券");
        propNameView.setText(productName);
        priceView.setText(money + "元");
        payMoney = money;
        //此处编写抵扣规则
        if(!TextUtils.isEmpty(reduceMoney)){
            deductionView.setText("-"+reduceMoney + "元");
            // A coupon value that is not integer text, such as "5.5", throws
            // NumberFormatException.
            payMoney = payMoney - Integer.parseInt(reduceMoney);
            payMoney = (payMoney*discount);
            valuesView.setText(moneyFormat.format(payMoney) + "元");
        }else{
            payMoney = (payMoney*discount);
            valuesView.setText(moneyFormat.format(payMoney) + "元");
        }
        discountView.setText(discount*10==10.0?"无折扣":(Math.round(discount*100)/10.0) + "折");
    }

    /**
     * 抵扣券显示(以平台币计价,参与抵扣券减免与折扣)
     */
    public void applyPlatformCoin() {
        deductionView.setEnabled(true);
        propNameView.setText(productName);
        // Ten platform coins per yuan, so money 30 shows "300.0平台币".
        priceView.setText(money * 10 + "平台币");
        deductionView.setText("选择抵扣券");

        //此处编写抵扣规则
        if(!TextUtils.isEmpty(reduceMoney)){
            deductionView.setText("-"+reduceMoney + "元");
            // Example: money 30, coupon 5, discount 0.8 gives round(25 * 0.8 * 10) = 200 coins, so
            // payMoney now holds a coin count rather than yuan.
            payMoney = money - reduction - Integer.parseInt(reduceMoney);
            payMoney = Math.round((payMoney*(discount))*10);
            valuesView.setText(payMoney + "平台币");
        }else{
            payMoney = Math.round(((money - reduction)*(discount))*10);
            valuesView.setText(payMoney + "平台币");
        }
        // The discount is wrapped in parentheses here, unlike the yuan paths.
        discountView.setText(discount*10==10.0?"无折扣":"("+(Math.round(discount*100)/10.0) + "折)");
    }
    //CA实名认证回调监听
    @Override
    public void noNameListener(String msg) {
        // Reacts only to this exact message text; any other message is ignored.
        if("账号未实名,不能充值".equals(msg)){
            realNameDialog = RealNameDialog.create(context);
            realNameDialog.setCallback(new RealNameDialog.RealNameCallback() {
                @Override
                public void onSubmit(final TextView view, final String cardName, final String cardId) {
                    new AsyncTask<Void, Void, ResultCode>() {
                        @Override
                        public ResultCode doInBackground(Void... voids) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("i", XZSDKAppService.userInfo.username);
                                obj.put("r", cardName);
                                obj.put("id", cardId);
                                obj.put("gid", XZSDKAppService.gameid);
                                Logger.msg("实名认证入参" + obj.names());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return ApiClient.getInstance(context).submitRealName(obj.toString());
                        }

                        @Override
                        public void onPostExecute(ResultCode resultCode) {
                            super.onPostExecute(resultCode);
                            // The submit button is re-enabled whatever the outcome; only code 1
                            // closes the dialog, and a null result shows no toast.
                            view.setEnabled(true);
                            view.setBackgroundResource(MResource.getIdByName(context, "drawable", "ca_shape"));
                            if(resultCode == null)  return;
                            if(resultCode.code == 1) {
                                realNameDialog.dismiss();
                            }
                            ToastUtil.show(context, resultCode.data);
                        }
                    }.execute();
                }
            });
        }
    }

    //优惠券返回监听操作
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the coupon picker started in onClick, and 200 is the result code
        // that carries a coupon.
        if(data != null)
            if (requestCode==0&&resultCode==200) {
                //减免金额
                reduceMoney = data.getStringExtra("reduce_money");
                //用户id
                userId = data.getStringExtra("userId");
                if(!TextUtils.isEmpty(reduceMoney)){
                    deductionView.setText("-"+reduceMoney + "元");
                    deductionView.setTextColor(Color.parseColor("#FF8839"));
                    Drawable drawable = ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "sdk_comin"));

                    drawable = DrawableCompat.wrap(drawable);

                    DrawableCompat.setTint(drawable, MResource.getColor(context,"xz_color"));

                    chargeIcon.setImageDrawable(drawable);

                    //此处编写抵扣规则
                    if (channels != null && channels.get(selectedIndex).channelId == 1)
                        applyNoDiscount();
                    else if (channels != null && channels.get(selectedIndex).channelId == 2)
                        applyPlatformCoin();
                    else applyDiscountCoupon();
                }else{
                    // An empty coupon only resets the label; payMoney keeps whatever was last
                    // computed.
                    deductionView.setText("选择抵扣券");
                }
            }
        // Checked even when data is null; it reports an error with the current payMoney and closes
        // the screen.
        if(requestCode==200&&resultCode == 300){
            PaymentErrorMsg err = new PaymentErrorMsg();
            err.msg = "这不是准确的回调";
            err.money = payMoney;
            paymentListener.paymentError(err);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the coupon list with the list price as text, using request code 0 so
        // onActivityResult can recognise the reply.
        if(v.getId() == deductionView.getId()){
            Intent intent = new Intent(this, Pay_List.class);
            Bundle bundle = new Bundle();
            bundle.putString("money",""+money);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the SDK manager before the superclass tears the activity down.
        SdkManager.getInstance().release();
        super.onDestroy();
    }
}
