/*
 * Lets the signed-in user buy platform currency: it shows the account name and balance, loads six
 * preset amounts and the available pay channels from the server, and then places an order for the
 * chosen amount. onCreate binds the views and wires the listeners. It then starts background
 * queries whose results fill priceList, the button labels, the balance text and the static
 * channelList. The field money is shared state: preset buttons set it, and a selected input field
 * overrides it when recharge is clicked. The recharge click maps payType and the channel ids to
 * one of four order flows, and the currency count shown is always the amount times 10.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.check.RechargeChecker;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ThreadManager;
import sdk.lib.core.util.ToastUtil;
import sdk.lib.core.util.DeviceUtil;
import sdk.lib.core.util.AppUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.ChannelMessage;
import com.sdk.ijzd.domain.MoneyBean;
import com.sdk.ijzd.domain.NumBean;
import com.sdk.ijzd.domain.PayResult;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.ui.WXH5SYHPayActivity;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PtbActivity extends BaseActivity implements View.OnClickListener {

	public View mBack;
	public TextView name;
	public TextView ptb;
	public EditText mMoneyEt;
	public CheckBox twenty, hundred, five_hundred, thousand, two_thousand, five_thousand;
	/**
	 * Amount to be paid. It starts at 10 and is used as is if no preset is clicked and the input
	 * field is not selected at recharge time.
	 */
	public double money = 10;
	/**
	 * Holds only the order string returned by the server, under the key "PRIVATE", just before the
	 * Alipay SDK is started.
	 */
	public JSONObject payParams;
	public View ll_recharge_pay_type_zfb;
	public TextView ptb_tv;
	public View ll_recharge_pay_type_wx;
	public TextView recharge_tv;
	/**
	 * Starts as "zfb", which matches both theme methods highlighting the zfb row at startup.
	 */
	public String payType = "zfb";
	/**
	 * Read once in initView. It picks the vh or xz drawables, both at startup and on each pay-type
	 * click.
	 */
	public boolean isTypeTheme;
	/**
	 * Stays null until QueryPriceTask succeeds. Indices 0 to 5 map to the six preset buttons in
	 * layout order.
	 */
	public List<Integer> priceList;
	/**
	 * Static, so it is shared by every instance of the screen and set by the latest channel query.
	 * While it is null, a recharge click returns without any message.
	 */
	public static List<ChannelMessage> channelList;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_ptb"));

		// initView must run first, because registerListener and initData use the views it looks
		// up.
		initView();
		registerListener();
		initData();
	}

	public final void initData() {
		name.setText("充值账号: " + XZSDKAppService.userInfo.username);
		// Each query writes only its own fields or views, so no order between them is needed.
		new QueryPriceTask().execute();
		new QueryBalanceTask().execute();
		queryChannelMessage();
	}

	public final void registerListener() {
		mMoneyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = mMoneyEt;
				// The selected state, not focus, is what the recharge click reads to decide
				// whether to parse the typed amount instead of using money.
				if (hasFocus) {
					et.setSelected(true);
					// Focusing the input clears any preset, so a typed amount and a checked button
					// never show together.
					uncheckAllMoneyButton();
				} else {
					et.setSelected(false);
				}
			}
		});
		mMoneyEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String money = mMoneyEt.getText().toString().trim();
				// Runs on every edit, including the clearing done by clearMoneyInput, which resets
				// the hint to 0.
				updatePtbHint(money);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public final void initView() {
		// View ids are resolved by resource name through MResource at run time, not through
		// generated constants.
		mBack = findViewById(MResource.getIdByName(this, "id", "mBack"));
		mBack.setOnClickListener(this);
		name = (TextView) findViewById(MResource.getIdByName(this, "id", "name"));
		ptb = (TextView) findViewById(MResource.getIdByName(this, "id", "ptb"));
		mMoneyEt = (EditText) findViewById(MResource.getIdByName(this, "id", "money"));
		twenty = (CheckBox) findViewById(MResource.getIdByName(this, "id", "twenty"));
		twenty.setOnClickListener(this);
		hundred = (CheckBox) findViewById(MResource.getIdByName(this, "id", "hundred"));
		hundred.setOnClickListener(this);
		five_hundred = (CheckBox) findViewById(MResource.getIdByName(this, "id", "five_hundred"));
		five_hundred.setOnClickListener(this);
		thousand = (CheckBox) findViewById(MResource.getIdByName(this, "id", "thousand"));
		thousand.setOnClickListener(this);
		two_thousand = (CheckBox) findViewById(MResource.getIdByName(this, "id", "two_thousand"));
		two_thousand.setOnClickListener(this);
		five_thousand = (CheckBox) findViewById(MResource.getIdByName(this, "id", "five_thousand"));
		five_thousand.setOnClickListener(this);
		ll_recharge_pay_type_zfb=findViewById(MResource.getIdByName(this, "id", "ll_recharge_pay_type_zfb"));
		ll_recharge_pay_type_wx=findViewById(MResource.getIdByName(this, "id", "ll_recharge_pay_type_wx"));
		ptb_tv = (TextView) findViewById(MResource.getIdByName(this, "id", "text_ptb"));
		ll_recharge_pay_type_zfb.setOnClickListener(this);
		ll_recharge_pay_type_wx.setOnClickListener(this);
		recharge_tv=(TextView)findViewById(MResource.getIdByName(this, "id", "recharge"));
		recharge_tv.setOnClickListener(this);
		// Starts the input unfocused and unselected, so the default or preset money applies until
		// the user taps the field.
		mMoneyEt.clearFocus();
		isTypeTheme = XZSDKAppService.getIsTypeTheme();
		// Both themes set the same views. The pay-type drawables chosen here must match the ones
		// onClick swaps in for the same theme.
		if(isTypeTheme){
			vh_theme();
		}else{
			xz_theme();
		}
	}
	
	/**
	 * Called before a preset is checked, which keeps at most one preset button checked.
	 */
	public final void uncheckAllMoneyButton() {
		twenty.setChecked(false);
		hundred.setChecked(false);
		five_hundred.setChecked(false);
		thousand.setChecked(false);
		two_thousand.setChecked(false);
		five_thousand.setChecked(false);
	}
	
	
	public final void xz_theme() {
		twenty.setTextColor(MResource.getColor(this, "xz_color"));
		hundred.setTextColor(MResource.getColor(this, "xz_color"));
		five_hundred.setTextColor(MResource.getColor(this, "xz_color"));
		thousand.setTextColor(MResource.getColor(this, "xz_color"));
		two_thousand.setTextColor(MResource.getColor(this, "xz_color"));
		five_thousand.setTextColor(MResource.getColor(this, "xz_color"));
		ptb_tv.setTextColor(MResource.getColor(this, "xz_color"));
		recharge_tv.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_ca_shape"));
		twenty.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_money_select"));
		hundred.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_money_select"));
		five_hundred.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_money_select"));
		thousand.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_money_select"));
		two_thousand.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_money_select"));
		five_thousand.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_money_select"));
		ll_recharge_pay_type_zfb.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_pay_select"));
		ll_recharge_pay_type_wx.setBackgroundResource(MResource.getIdByName(this, "drawable", "pay_no_select"));
	}
	
	public final void vh_theme() {
		twenty.setTextColor(MResource.getColor(this, "vh_color"));
		hundred.setTextColor(MResource.getColor(this, "vh_color"));
		five_hundred.setTextColor(MResource.getColor(this, "vh_color"));
		thousand.setTextColor(MResource.getColor(this, "vh_color"));
		two_thousand.setTextColor(MResource.getColor(this, "vh_color"));
		five_thousand.setTextColor(MResource.getColor(this, "vh_color"));
		ptb_tv.setTextColor(MResource.getColor(this, "vh_color"));
		recharge_tv.setBackgroundResource(MResource.getIdByName(this, "drawable", "ca_shape"));
		twenty.setBackgroundResource(MResource.getIdByName(this, "drawable", "sdk_money_select"));
		hundred.setBackgroundResource(MResource.getIdByName(this, "drawable", "sdk_money_select"));
		five_hundred.setBackgroundResource(MResource.getIdByName(this, "drawable", "sdk_money_select"));
		thousand.setBackgroundResource(MResource.getIdByName(this, "drawable", "sdk_money_select"));
		two_thousand.setBackgroundResource(MResource.getIdByName(this, "drawable", "sdk_money_select"));
		five_thousand.setBackgroundResource(MResource.getIdByName(this, "drawable", "sdk_money_select"));
		ll_recharge_pay_type_zfb.setBackgroundResource(MResource.getIdByName(this, "drawable", "vh_pay_selected"));
		ll_recharge_pay_type_wx.setBackgroundResource(MResource.getIdByName(this, "drawable", "bg_recharge_pay_type_shape"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 is the one used to open WXH5SYHPayActivity. Result 200 or 300 closes
		// this screen, and any other result leaves it open.
		if (requestCode == 200 && resultCode == 200) {
			this.finish();
		}
		if (requestCode == 200 && resultCode == 300) {
			this.finish();
		}
	}

	/**
	 * Creates an order through createWechatOrder in the background and opens the returned URL in
	 * WXH5SYHPayActivity. The description concatenates a double, so money 10 gives "100.0平台币".
	 */
	public final void startWechatPay() {
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			public ResultCode doInBackground(Void... params) {
				ResultCode result = null;
				try {
					result = ApiClient.getInstance(PtbActivity.this).createWechatOrder("wx", money, XZSDKAppService.userInfo.username, "", XZSDKAppService.agentid, (money*10) + "平台币");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			public void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// A null result, from an exception or from the client, ends silently with no
				// toast.
				if (result == null) {
					return;
				}
				if (1 == result.code) {
					// The pay page opens only if the app with package com.tencent.mm is installed.
					// result.data is passed as the extra "mUrl".
					if (!AppUtil.isAppInstalled(PtbActivity.this, "com.tencent.mm")) {
						ToastUtil.show(PtbActivity.this, "请安装微信后再进行付款！");
						return;
					}
					Intent mIntent = new Intent(PtbActivity.this, WXH5SYHPayActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("mUrl", result.data);
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent, 200);
				} else {
					ToastUtil.show(getApplication(), result.msg);
				}
			}
		}.execute();
	}
	
	/**
	 * Same flow as startWechatPay, but it uses createWechatH5Order, adds the extra "mType" = "H5",
	 * and also shows a fallback toast when the result is null.
	 */
	public void startWechatH5Pay(){
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			public ResultCode doInBackground(Void... params) {
				ResultCode result = null;
				try {
					result = ApiClient.getInstance(getApplicationContext()).createWechatH5Order("wx", money, XZSDKAppService.userInfo.username, "", XZSDKAppService.agentid, (money*10) + "平台币");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			public void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if (result != null && 1 == result.code) {
					if (!AppUtil.isAppInstalled(PtbActivity.this, "com.tencent.mm")) {
						ToastUtil.show(PtbActivity.this, "请安装微信后再进行付款！");
						return;
					}
					Intent mIntent = new Intent(PtbActivity.this, WXH5SYHPayActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("mUrl", result.data);
					mBundle.putString("mType", "H5");
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent, 200);
				} else {
					// A null result or a null msg falls back to a fixed error text, so the toast
					// always has text.
					String msg = result == null ? null : result.msg;
					if(msg==null) msg="微信本地服务器错误！";
					ToastUtil.show(getApplication(), msg);
				}
			}
		}.execute();
		
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == mBack.getId()) {
			finish();
		}
		if (view.getId() == twenty.getId()) {
			// Without a loaded priceList, money keeps its previous value; the hint is still
			// updated from it. For example, a price of 20 shows (int)(20 * 10) = 200.
			if (priceList != null) money = (priceList.get(0));
			uncheckAllMoneyButton();
			
			// clearMoneyInput empties the field, which makes the text watcher reset the hint to 0.
			// That is why the hint is set after this call. It also clears focus, so recharge uses
			// money, not the field.
			clearMoneyInput();
			twenty.setChecked(true);
			ptb_tv.setText("可兑换成平台币: " + (int)(money * 10)); 

		} 
		else if (view.getId() == hundred.getId()) {
			uncheckAllMoneyButton();
			if (priceList != null) money = (priceList.get(1));
			clearMoneyInput();
			hundred.setChecked(true);
			ptb_tv.setText("可兑换成平台币: " + (int)(money * 10)); 
			
		} 
		else if (view.getId() == five_hundred.getId()) {
			uncheckAllMoneyButton();
			if (priceList != null) money = (priceList.get(2));
			clearMoneyInput();
			five_hundred.setChecked(true);
			ptb_tv.setText("可兑换成平台币: " + (int)(money * 10)); 

		} 
		else if (view.getId() == thousand.getId()) {
			uncheckAllMoneyButton();
			if (priceList != null) money = priceList.get(3);
			clearMoneyInput();
			thousand.setChecked(true);
			ptb_tv.setText("可兑换成平台币: " + (int) (money * 10));

		} 
		else if (view.getId() == two_thousand.getId()) {
			uncheckAllMoneyButton();
			if (priceList != null) money = priceList.get(4);
			clearMoneyInput();
			two_thousand.setChecked(true);
			ptb_tv.setText("可兑换成平台币: " + (int) (money * 10));

		} 
		else if (view.getId() == five_thousand.getId()) {
			uncheckAllMoneyButton();
			if (priceList != null) money = priceList.get(5);
			clearMoneyInput();
			five_thousand.setChecked(true);
			ptb_tv.setText("可兑换成平台币: " + (int) (money * 10));

		} 
		else if (view.getId() == ll_recharge_pay_type_zfb.getId()) {
			// Only the row backgrounds and payType change here. Which order flow runs is decided
			// at recharge time from the channel ids.
			if (isTypeTheme) {
				ll_recharge_pay_type_zfb.setBackgroundResource(MResource.getIdByName(this, "drawable", "vh_pay_selected"));
				ll_recharge_pay_type_wx.setBackgroundResource(MResource.getIdByName(this, "drawable", "bg_recharge_pay_type_shape"));
			}else{
				ll_recharge_pay_type_zfb.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_pay_select"));
				ll_recharge_pay_type_wx.setBackgroundResource(MResource.getIdByName(this, "drawable", "pay_no_select"));
			}
			payType = "zfb";
		}
		else if (view.getId() == ll_recharge_pay_type_wx.getId()) {
			if (isTypeTheme) {
				ll_recharge_pay_type_zfb.setBackgroundResource(MResource.getIdByName(this, "drawable", "bg_recharge_pay_type_shape"));
				ll_recharge_pay_type_wx.setBackgroundResource(MResource.getIdByName(this, "drawable", "vh_pay_selected"));
			}else{
				ll_recharge_pay_type_zfb.setBackgroundResource(MResource.getIdByName(this, "drawable", "pay_no_select"));
				ll_recharge_pay_type_wx.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_pay_select"));
			}
			payType = "wx";
		}
		else if (view.getId() == recharge_tv.getId()) {
			// RechargeChecker can veto the recharge, and it then returns without a toast from
			// here.
			if(!RechargeChecker.canRecharge())  return;
			// Only while the field is selected is the typed text parsed. For example, "12.5" sets
			// money to 12.5. Empty or non-numeric text shows a toast and leaves money unchanged.
			if (mMoneyEt.isSelected()) {
				if (TextUtils.isEmpty(mMoneyEt.getText().toString())) {
					ToastUtil.show(getApplication(), "请输入金额!");
					return;
				}
				try {
					money = Double.valueOf(mMoneyEt.getText().toString());
				} catch (NumberFormatException e) {
					ToastUtil.show(getApplication(), "请输入金额!");
					return;
				}
			}
			
			if (channelList == null) {
				return;
			}
			
			// An id stays 0 if no channel has the matching description. 0 matches no branch below
			// and leads to the error toast. If a description repeats, the later entry wins.
			int zfbChannelId = 0;
			int wxchannelId = 0;
			for (int i = 0; i < channelList.size(); i++) {
				if ("微信支付".equals(channelList.get(i).channelDes)) {
					wxchannelId = channelList.get(i).channelId;
				}
				if ("支付宝支付".equals(channelList.get(i).channelDes)) {
					zfbChannelId = channelList.get(i).channelId;
				}
			}
			
			// Mapping: zfb with channel 3 runs AlipayRechargeTask. wx with channel 4 runs the H5
			// order, 5 runs startWechatPay, and 6 runs WechatRechargeTask. Any other id reaches
			// the error toast.
			if ("zfb".equals(payType)){
				if(zfbChannelId == 3){	//支付宝
					new AlipayRechargeTask().execute();
					return;
				}
			}else if ("wx".equals(payType)){
				if (wxchannelId == 4) {	//微信H5
					startWechatH5Pay();
					return;
				} else if (wxchannelId == 5) {
					startWechatPay();
					return;
				} else if (wxchannelId == 6) {
					new WechatRechargeTask().execute();
					return;
				}
			}else{
				return;
			}
			ToastUtil.show(getApplication(), "支付方式有误");

		}
	}

	/**
	 * Sends username, gid and appid as JSON to getUserBalance. On code 1 it parses data into
	 * MoneyBean and shows its ptb value. It also runs again after a successful Alipay payment to
	 * refresh the balance.
	 */
	public class QueryBalanceTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		public ResultCode doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("username", XZSDKAppService.userInfo.username);
				json.put("gid", XZSDKAppService.gameid);
				json.put("appid", XZSDKAppService.appid);
				return ApiClient.getInstance(PtbActivity.this).getUserBalance(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		public void onPostExecute(ResultCode result) {
			if (result != null) {
				if (result.code == 1) {
					MoneyBean bean = new Gson().fromJson(result.data, MoneyBean.class);
					if (null != bean) {
						ptb.setText(bean.getPtb() + "");
					}

				} else {
					ToastUtil.show(getApplication(), result.msg);
				}
			} else {
				// Null means either a JSON build error or no response from the client; both show
				// the same generic message.
				ToastUtil.show(getApplication(), "服务器内部错误，请您联系客服");
			}

		}

	}

	/**
	 * Creates an Alipay order with a locally generated order number and the device IMEI, then
	 * hands the returned order string to startAlipay.
	 */
	public class AlipayRechargeTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		public ResultCode doInBackground(Void... params) {
			String out_trade_no = generateOrderNo();
			return ApiClient.getInstance(PtbActivity.this).createAlipayOrder("zfb", money, XZSDKAppService.userInfo.username, out_trade_no,
					DeviceUtil.getImei(PtbActivity.this), XZSDKAppService.agentid);

		}

		public void onPostExecute(ResultCode result) {
			if (result != null && 1 == result.code) {
				try {
					payParams = new JSONObject();
					// The order string is stored in payParams and read straight back, so
					// startAlipay receives result.data as is.
					payParams.put("PRIVATE", result.data);
					startAlipay(payParams.getString("PRIVATE"));
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(getApplication(), "服务端异常请稍后重试!");
				}
			} else {
				String msg = result == null ? null : result.msg;
				if(msg==null) msg="支付宝本地服务器错误！";
				ToastUtil.show(getApplication(), msg);
			}

		}
	}

	/**
	 * Uses createWechatRechargeOrder, which also passes appid and IMEI. After that it follows the
	 * same null, install check and launch path as startWechatPay.
	 */
	public class WechatRechargeTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		public ResultCode doInBackground(Void... params) {
			return ApiClient.getInstance(PtbActivity.this).createWechatRechargeOrder("wx", money, XZSDKAppService.userInfo.username, XZSDKAppService.agentid, XZSDKAppService.appid, DeviceUtil.getImei(PtbActivity.this), (money*10) + "平台币");
		}

		public void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			if (1 == result.code) {
				if (!AppUtil.isAppInstalled(PtbActivity.this, "com.tencent.mm")) {
					ToastUtil.show(PtbActivity.this, "请安装微信后再进行付款！");
					return;
				}
				Intent mIntent = new Intent(PtbActivity.this, WXH5SYHPayActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mUrl", result.data);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 200);
			} else {
				ToastUtil.show(getApplication(), result.msg);
			}
		}
	}

	/**
	 * Sends the appid under the key "bb". It expects a JSON string that parses into NumBean, whose
	 * data holds the six preset prices.
	 */
	public class QueryPriceTask extends AsyncTask<Void, Void, String> {

		@Override
		public String doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("bb", XZSDKAppService.appid);
				return ApiClient.getInstance(PtbActivity.this).getRechargeAmounts(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			// An empty or null response changes nothing: priceList stays null and the buttons keep
			// their layout labels.
			if (!TextUtils.isEmpty(result)) {
				NumBean prices = new Gson().fromJson(result, NumBean.class);
				if (null != prices && 1 == prices.getCode()) {
					priceList = prices.getData();
					// A checked first button takes the loaded price, as the hint shows it. Otherwise
					// money keeps its value until a button is clicked.
					if (twenty.isChecked()) {
						money = priceList.get(0);
						ptb_tv.setText("可兑换成平台币: " + (priceList.get(0) * 10));
					}
					// Labels are the price followed by the yuan sign; for example, 20 becomes
					// "20元".
					twenty.setText(priceList.get(0) + "元");
					hundred.setText(priceList.get(1) + "元");
					five_hundred.setText(priceList.get(2) + "元");
					thousand.setText(priceList.get(3) + "元");
					two_thousand.setText(priceList.get(4) + "元");
					five_thousand.setText(priceList.get(5) + "元");
				} else {
					ToastUtil.show(getApplication(), prices.getMsg());
				}

			}
		}
	}

	/**
	 * 调用支付宝SDK支付
	 */

	protected static final int SDK_PAY_FLAG = 1000;

	/**
	 * payV2 blocks until the payment UI finishes, so it runs on a ThreadManager worker. The result
	 * map is sent to mHandler to be handled on the thread that created the handler.
	 */
	public final void startAlipay(final String orderInfo) {
		try {
			ThreadManager.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(PtbActivity.this);
					// 调用支付接口，获取支付结果
					Map<String, String> result = alipay.payV2(orderInfo, true);
					// msg.what tags the result so that handleMessage routes it to the pay-result
					// branch.
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getApplication(), "支付失败" + e);
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// An empty result text is replaced by a generic failure text, so the toast on a
				// non-success status always has text.
				String resultInfo = payResult.getResult();
				if ("".equals(resultInfo)) {
					resultInfo = "支付失败";
				}
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (resultStatus.equals("9000")) {
					// Status "9000" is treated as success: the balance is queried again and a
					// success toast is shown. Any other status shows the result text.
					new QueryBalanceTask().execute();
					ToastUtil.show(getApplication(), "支付成功！");
				} else {
					ToastUtil.show(getApplication(), resultInfo);
				}

				break;
			}

			default:
				break;
			}
		}

	};

	/**
	 * Builds "yx" + current millis + a four-digit suffix. nextInt(9999) gives 0 to 9998, and %
	 * 9000 + 1000 maps that into 1000 to 9999. For example, 9500 gives 500 + 1000 = 1500.
	 */
	public final String generateOrderNo() {
		String orderNo = "yx";
		int nextInt = new Random().nextInt(9999);
		int suffix = nextInt % 9000 + 1000;
		orderNo = orderNo + System.currentTimeMillis() + suffix;
		return orderNo;
	}
	
	/**
	 * Empties the field and clears focus. The focus listener then unselects the field, so the
	 * recharge click uses money instead of parsing the text.
	 */
	public final void clearMoneyInput(){
		mMoneyEt.setText("");
		mMoneyEt.setHint("请输入金额");
		mMoneyEt.clearFocus();
	}
	
	/**
	 * Empty input, or text that is no number (a lone "."), shows 0. Otherwise it shows a double,
	 * e.g. "12" gives 120.0, unlike the whole numbers shown for the buttons.
	 */
	public final void updatePtbHint(String amount){
		if (TextUtils.isEmpty(amount)) {
			ptb_tv.setText("可兑换成平台币: "+0);
		}else {
			try {
				Double money = Double.valueOf(amount);
				int rate = 10;
				ptb_tv.setText("可兑换成平台币: "+(money*rate));
			} catch (NumberFormatException e) {
				ptb_tv.setText("可兑换成平台币: "+0);
			}
		}
	}
	
	/**
	 * Stores the returned channel list in the static channelList, which the recharge click scans
	 * for ids, and logs it as JSON.
	 */
	public final void queryChannelMessage(){
		
		new AsyncTask<Void, Void, List<ChannelMessage>>(){
			@Override
			public List<ChannelMessage> doInBackground(Void... params) {
				return ApiClient.getInstance(PtbActivity.this).getPayChannels(XZSDKAppService.appid);
			}
			@Override
			public void onPostExecute(List<ChannelMessage> channels) {
				super.onPostExecute(channels);
				channelList = channels;
				Logger.msg("支付渠道"+new Gson().toJson(channelList));
			}
		}.execute();
	}

}
