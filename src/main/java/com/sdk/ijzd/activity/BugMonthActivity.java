/*
 * Shows the priced plans passed in through the launching intent, lets the user pick one plan and
 * either Alipay or WeChat, and starts the matching payment flow. In onCreate it reads the plan
 * list and user details from the extras, fills the views, starts a background fetch of payment
 * channels into a static list, and wires the listeners. Picking a plan updates the shared price,
 * days and description fields that every order task reads later. The pay button looks up channel
 * ids by their description text and runs one of four AsyncTask order requests. On a good reply the
 * task either opens a web payment screen for a result or hands the returned data to the Alipay
 * SDK, whose reply comes back through a Handler.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.adapter.PriceAdapter;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.AppUtil;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.ThreadManager;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.ChannelMessage;
import com.sdk.ijzd.domain.PayResult;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.SaveMoneyBean;
import com.sdk.ijzd.ui.WXH5SYHPayActivity;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.view.NestedListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BugMonthActivity extends BaseActivity implements View.OnClickListener {

    private ImageView     mBackIv;
    private TextView     mPayBtn;
    private RelativeLayout mZfbLl;
    private RelativeLayout mWxLl;
    private CheckBox     alipayCheck, wechatCheck;
    private NestedListView mRecyclerView;
    /**
     * Plans passed in under the "mList" extra. initViews reads index 0, so the list must hold at
     * least one entry.
     */
    private ArrayList<SaveMoneyBean.CBean> mList;
    private String         nickName;
    private String         accountName;
    private String         mHeadImg;
    private PriceAdapter   mMoneyAdapter;
    /**
     * price, days, cardName and priceDesStr always describe the selected plan. They start empty,
     * are set from the first plan in initViews, and are replaced on each row tap.
     */
    private String         price       = "";
    private String         days        = "";
    private String         cardName;
    private String         priceDesStr;
    /**
     * Static, so it is shared by every instance and outlives this activity. It stays null until
     * the channel request returns a non-null list, and the pay button does nothing while it is
     * null.
     */
    public static List<ChannelMessage> channelMessageList;

    /**
     * Holds the server's Alipay data under the key PRIVATE only long enough to read it back for
     * startAlipayPay.
     */
    private JSONObject payParams;
    /**
     * Fetches the app's payment channels off the main thread and stores them on the main thread in
     * onPostExecute. A null reply leaves any earlier list in place.
     */
    private void loadChannels() {
        new AsyncTask<Void, Void, List<ChannelMessage>>() {
            @Override
            protected List<ChannelMessage> doInBackground(Void... voids) {
                return ApiClient.getInstance(BugMonthActivity.this).getPayChannels(XZSDKAppService.appid);
            }
            @Override
            protected void onPostExecute(List<ChannelMessage> messages) {
                super.onPostExecute(messages);
                if (messages != null) {
                    channelMessageList = messages;
                    Logger.msg("支付渠道"+new Gson().toJson(channelMessageList));
                }
            }
        }.execute();
    }
    //微信H5支付
    private class WechatH5PayTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            // Double.valueOf needs price to be a numeric string such as "30" or "30.00". A blank
            // or malformed value throws inside the background thread.
            return ApiClient.getInstance(BugMonthActivity.this).createWechatH5Order(
                    "wx",
                    Double.valueOf(price),
                    XZSDKAppService.userInfo.username,
                    XZSDKAppService.agentid,
                    generateOrderNo(),
                    XZSDKAppService.appid,
                    DeviceUtil.getImei(BugMonthActivity.this),
                    priceDesStr);
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            if (null != result && 1 == result.code) {
                //判断是否安装微信客户端
                if(!AppUtil.isAppInstalled(BugMonthActivity.this,"com.tencent.mm")){
                    ToastUtil.show(BugMonthActivity.this,"请安装微信后再进行付款！");
                    return;
                }
                //在这里调用Activity加载H5网页
                Intent intent = new Intent(BugMonthActivity.this, WXH5SYHPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mUrl", result.data);
                // Only this task adds mType "H5"; the other two WeChat tasks send mUrl alone.
                bundle.putString("mType", "H5");
                intent.putExtras(bundle);
                // Request code 200 makes onActivityResult finish this screen whatever the payment
                // screen returns.
                startActivityForResult(intent, 200);
            } else {
                // A null result and a result without a message both fall back to the local server
                // error text.
                String msg = result != null ? result.msg : null;
                if (msg == null) {
                    msg="微信本地服务器错误！";
                }
                ToastUtil.show(getApplication(), msg);
            }
        }
    }
    //微信app支付
    private class WechatAppPayTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            return ApiClient.getInstance(BugMonthActivity.this).createWechatAppOrder(
                    "wx",
                    Double.valueOf(price),
                    XZSDKAppService.userInfo.username,
                    XZSDKAppService.agentid,
                    generateOrderNo(),
                    XZSDKAppService.appid,DeviceUtil.getImei(BugMonthActivity.this),priceDesStr);
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }

            if (1 == result.code) {
                //在这里调用Activity加载H5网页
                Intent intent = new Intent(BugMonthActivity.this, WXH5SYHPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mUrl", result.data);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            } else {
                ToastUtil.show(getApplication(),result.msg);
            }
        }
    }
    //微信已安装支付
    private class WechatInstalledPayTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            // No order number is generated for this request, unlike the other three tasks.
            return ApiClient.getInstance(BugMonthActivity.this).createWechatClientOrder(
                    "wx",
                    Double.valueOf(price),
                    XZSDKAppService.userInfo.username,
                    XZSDKAppService.agentid,
                    XZSDKAppService.appid,DeviceUtil.getImei(BugMonthActivity.this),priceDesStr
                    );
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }

            if (1 == result.code) {
                //判断是否安装微信客户端
                if(!AppUtil.isAppInstalled(BugMonthActivity.this,"com.tencent.mm")){
                    ToastUtil.show(BugMonthActivity.this,"请安装微信后再进行付款！");
                    return;
                }
                //在这里调用Activity加载H5网页
                Intent intent = new Intent(BugMonthActivity.this, WXH5SYHPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mUrl", result.data);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            } else {
                ToastUtil.show(getApplication(),result.msg);
            }
        }
    }
    //支付宝app支付
    private class AlipayPayTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            // The Alipay request sends the plan's days where the WeChat requests send the
            // days-plus-card-name description.
            return ApiClient.getInstance(BugMonthActivity.this).createAlipayOrder(
                    "zfb",
                    Double.valueOf(price),
                    XZSDKAppService.userInfo.username,
                    XZSDKAppService.agentid,
                    generateOrderNo(),
                    XZSDKAppService.appid,DeviceUtil.getImei(BugMonthActivity.this),days);

        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            if (result != null && result.code == 1) {
                try {
                    //调用支付宝支付
                    payParams = new JSONObject();
                    payParams.put("PRIVATE", result.data);
                    startAlipayPay(payParams.getString("PRIVATE"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(getApplication(), "服务端异常请稍后重试！");
                }
            } else {
                String msg = result != null ? result.msg : null;
                if(msg==null){
                    msg="支付宝本地服务器错误！";
                }
                ToastUtil.show(getApplication(),msg);
            }
        }
    }
    //支付宝支付回调
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1000 is the what code set by startAlipayPay; other codes are ignored.
                case 1000: {
                    PayResult payResult = new PayResult((Map) msg.obj);
                    payResult.getResult();  // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();  // 判断resultStatus 为"9000"则代表支付成功
                    // On success the activity finishes and the toast goes through the application
                    // context, which outlives it. Any other status leaves the screen open.
                    if (resultStatus.equals("9000")) {
                        finish();
                        ToastUtil.show(getApplication(), "支付成功！");
                    } else {
                        ToastUtil.show(getApplication(), "支付失败！");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    //支付宝调用
    private void startAlipayPay(final String payInfo) {
        try {
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(BugMonthActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getApplication(), "支付失败" + e);
        }
    }
    //创建订单号
    private String generateOrderNo() {
        long now = System.currentTimeMillis();
        Random rand = new Random();
        int rand4 = rand.nextInt(9999) % 9000 + 1000;
        return "yx" + now + rand4;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a screen started with request code 200 closes this activity. A result
        // code of 300 also closes it, whatever the request.
        if (requestCode == 200 || resultCode == 300) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through MResource rather than through R
        // constants.
        setContentView(MResource.getIdByName(this, "layout", "activity_bug_month"));
        // Without extras mList stays null, and initViews throws when it reads the first plan.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mList = (ArrayList<SaveMoneyBean.CBean>) extras.getSerializable("mList");
            nickName = extras.getString("nickName");
            accountName = extras.getString("name");
            mHeadImg = extras.getString("url");
        }

        // initViews must run before bindListeners, which attaches to the views it found.
        // bindListeners then replaces the click listeners initViews set on the pay button and both
        // payment rows.
        initViews();
        loadChannels();
        bindListeners();
        onSetupComplete();
    }
    private void initViews() {
        //返回
        mBackIv = (ImageView) findViewById(MResource.getIdByName(this, "id","back"));
        //头像
        ImageView headIv = (ImageView) findViewById(MResource.getIdByName(this, "id","image"));
        //名称
        TextView nameTv = (TextView) findViewById(MResource.getIdByName(this, "id","name"));
        //账号
        TextView account = (TextView) findViewById(MResource.getIdByName(this, "id","account"));
        //多选择布局
        mRecyclerView = (NestedListView) findViewById(MResource.getIdByName(this, "id","mListView"));
        // This second lookup replaces the first, so the list that gets the adapter is the view
        // with id mRecyclerView.
        mRecyclerView = (NestedListView) findViewById(MResource.getIdByName(this, "id","mRecyclerView"));
        mZfbLl = (RelativeLayout) findViewById(MResource.getIdByName(this, "id","zfb")) ;
        mWxLl = (RelativeLayout) findViewById(MResource.getIdByName(this, "id","weChat"));
        mZfbLl.setOnClickListener(this);
        mWxLl.setOnClickListener(this);
        //选择框
        alipayCheck = (CheckBox) findViewById(MResource.getIdByName(this, "id","zfb_check"));
        wechatCheck = (CheckBox) findViewById(MResource.getIdByName(this, "id","wx_check"));
        //支付按钮
        mPayBtn = (TextView) findViewById(MResource.getIdByName(this, "id","btn_pay"));
        mPayBtn.setOnClickListener(this);
        // The theme flag only swaps the drawables for the two check boxes and the pay button.
        if (XZSDKAppService.getIsTypeTheme()){
            alipayCheck.setBackgroundResource(MResource.getIdByName(this, "drawable","month_selector"));
            wechatCheck.setBackgroundResource(MResource.getIdByName(this, "drawable","month_selector"));
            mPayBtn.setBackgroundResource(MResource.getIdByName(this, "drawable","ca_shape"));
        }else {
            alipayCheck.setBackgroundResource(MResource.getIdByName(this, "drawable","xz_month_selector"));
            wechatCheck.setBackgroundResource(MResource.getIdByName(this, "drawable","xz_month_selector"));
            mPayBtn.setBackgroundResource(MResource.getIdByName(this, "drawable","xz_ca_shape"));
        }

        nameTv.setText(nickName);
        account.setText("账号:"+accountName);
        ImageLoader.load(this, mHeadImg, MResource.getIdByName(this, "drawable","sdk_place"), headIv);
        // The first plan is preselected, so price and days are filled before the user taps
        // anything.
        mList.get(0).setSelected(true);
        price = mList.get(0).getPrice();
        days = mList.get(0).getDays();
        cardName = mList.get(0).getCard_name();
        // For days "30" and card name "VIP" the description becomes "30天VIP".
        priceDesStr=days+"天"+cardName;
        mMoneyAdapter = new PriceAdapter(BugMonthActivity.this, "2", mList);
        mRecyclerView.setAdapter(mMoneyAdapter);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag first leaves exactly one plan marked selected.
                // notifyDataSetChanged then redraws the rows.
                for (SaveMoneyBean.CBean bean : mList) {
                    bean.setSelected(false);
                }
                mList.get(position).setSelected(true);
                price = mList.get(position).getPrice();
                days = mList.get(position).getDays();
                cardName = mList.get(position).getCard_name();
                priceDesStr=days+"天"+cardName;

                mMoneyAdapter.notifyDataSetChanged();
            }
        });



    }
    private void bindListeners() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each box unchecks the other when it becomes checked, so at most one method is chosen.
        // Tapping a checked box unchecks it and can leave both unchecked.
        alipayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Setting an already checked box fires no new callback, and unchecking the
                    // other box lands in its false branch, so the two listeners do not loop.
                    alipayCheck.setChecked(true);
                    wechatCheck.setChecked(false);
                }
            }
        });
        wechatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    wechatCheck.setChecked(true);
                    alipayCheck.setChecked(false);
                }
            }
        });
        // Tapping a whole row checks its box, which also runs the check box listeners above.
        mZfbLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alipayCheck.setChecked(true);
                wechatCheck.setChecked(false);
            }
        });
        mWxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechatCheck.setChecked(true);
                alipayCheck.setChecked(false);
            }
        });
        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message appears only when both price and days are empty. Because initViews
                // preselects a plan, they are normally filled.
                if (TextUtils.isEmpty(price)&&TextUtils.isEmpty(days)) {
                    ToastUtil.show(getApplication(), "请选择类型");
                    return;
                }
                // Returns with no message while the channel list has not yet arrived.
                if(channelMessageList==null) return;

                int wxid = 0;
                int zfbid = 0;
                // If several channels share a description, the last one wins. A missing channel
                // leaves its id at 0, which matches no branch below.
                for (int i = 0; i < channelMessageList.size(); i++) {
                    if("微信支付".equals(channelMessageList.get(i).channelDes)){
                        wxid = channelMessageList.get(i).channelId;
                    }
                    if("支付宝支付".equals(channelMessageList.get(i).channelDes)){
                        zfbid = channelMessageList.get(i).channelId;
                    }
                }
                // Channel id 4 runs the H5 task, 5 the app task and 6 the installed-client task.
                // Any other WeChat id falls through to the error toast.
                if (wechatCheck.isChecked()) { // 微信
                    if(wxid==4){//微信h5
                        new WechatH5PayTask().execute();
                        return;
                    }else if(wxid==5){//微信app
                        new WechatAppPayTask().execute();
                        return;
                    }else if(wxid==6){//微信已安装app
                        new WechatInstalledPayTask().execute();
                        return;
                    }

                } else if (alipayCheck.isChecked()) { // 支付宝
                    // Only id 3 starts Alipay; any other id reaches the same error toast.
                    if(zfbid==3){//支付宝支付
                        new AlipayPayTask().execute();
                        return;
                    }

                } else {
                    // With neither box checked, the click does nothing.
                    return;
                }
                ToastUtil.show(getApplication(), "支付方式有误");
            }
        });
    }
    /**
     * Called last in onCreate, after the views, the channel fetch and the listeners are set up.
     */
    private void onSetupComplete() {

    }
}
