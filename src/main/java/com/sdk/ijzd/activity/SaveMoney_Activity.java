/*
 * Shows a card-membership screen: the avatar and names from the intent, a one-row grid of price
 * items, and a rules text, all filled by background tasks. onCreate creates the beans list and
 * binds the views; loadData then shows a loading dialog and starts UserInfoTask and BeanListTask.
 * UserInfoTask sets openState and switches the screen between the member and sign-up states, and
 * BeanListTask fills beans and the rules. The main button either runs OpenCardTask or passes beans
 * and the user fields to BugMonthActivity.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.adapter.PriceAdapter;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ScreenUtil;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.Month_UserInfo;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.SaveMoneyBean;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveMoney_Activity extends BaseActivity implements View.OnClickListener {
	public PriceAdapter gridAdapter;
	public GridView gridView;
	/**
	 * Holds open_monthcard as a string and stays null until UserInfoTask succeeds, so until then
	 * onClick ignores openText.
	 */
	public String openState;
	public TextView openText, recordView, cardView, textContent, contentView, nameView, vtView;
	public Month_UserInfo monthUserInfo;
	/**
	 * Created before initViews so the same list object is given to PriceAdapter. BeanListTask adds
	 * to it, and it is forwarded as the mList extra.
	 */
	public ArrayList<SaveMoneyBean.CBean> beans;
	public String url, nickName, accountName;

	/**
	 * Lays out one row with a column for each bean, making the grid beans.size() screen widths
	 * wide. Example: 3 beans on a 1080 px screen give a 3240 px grid with columns of 1080 px minus
	 * 40 dp, 10 dp apart. With no beans, both the width and the column count are 0.
	 */
	public void updateGridLayout() {
		int columnCount = beans.size();
		int screenWidth = ScreenUtil.getScreenWidth(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth * columnCount, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		// 设置列宽和间距
		gridView.setColumnWidth(screenWidth - ScreenUtil.dp2px(this, 40));
		gridView.setHorizontalSpacing(ScreenUtil.dp2px(this, 10));
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(columnCount);
	}


	/**
	 * Only UserInfoTask dismisses this dialog, even when its result is null; BeanListTask never
	 * touches it.
	 */
	public final void loadData() {
		LoadingDialog.show(SaveMoney_Activity.this, "正在加载...");
		new UserInfoTask().execute();
		new BeanListTask().execute();
	}

	public final void initViews() {
		findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView headImage = (ImageView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "vh_mImageView"));
		TextView nickNameView = (TextView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "nickName"));
		nameView = (TextView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "name"));
		textContent = (TextView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "text_content"));
		contentView = (TextView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "content"));
		cardView = (TextView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "card"));
		openText = (TextView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "open_text"));
		recordView = (TextView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "record"));
		vtView = (TextView) findViewById(MResource.getIdByName(SaveMoney_Activity.this, "id", "vt"));
		vtView.setOnClickListener(this);
		openText.setOnClickListener(this);
		recordView.setOnClickListener(this);
		gridView = (GridView) findViewById(MResource.getIdByName(this, "id", "grad_view"));
		// beans is empty at this point; the grid is resized and refreshed after BeanListTask adds
		// items.
		gridAdapter =new PriceAdapter(SaveMoney_Activity.this, "1",beans);
		gridView.setAdapter(gridAdapter);
		nickNameView.setText(nickName);
		nameView.setText("账号:" + accountName);
		ImageLoader.load(this, url, MResource.getIdByName(this, "drawable", "sdk_place"), headImage);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == openText.getId()) {
			if (!TextUtils.isEmpty(openState)) {
				// A state of "1" runs OpenCardTask. Any other non-empty value opens
				// BugMonthActivity with the same extras as vt and closes this screen.
				if ("1".equals(openState)) {
					new OpenCardTask().execute();
				} else {
					Intent intent = new Intent(SaveMoney_Activity.this, BugMonthActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mList", beans);
					bundle.putString("nickName", nickName);
					bundle.putString("name", accountName);
					bundle.putString("url", url);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}

			return;
		}
		if (v.getId() == recordView.getId()) {
			startActivity(new Intent(SaveMoney_Activity.this, GoldActivity.class));
			return;
		}
		if ((v.getId() == vtView.getId())) {
			Intent intent = new Intent(SaveMoney_Activity.this, BugMonthActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mList", beans);
			bundle.putString("nickName", nickName);
			bundle.putString("name", accountName);
			bundle.putString("url", url);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(MResource.getIdByName(this, "layout", "activity_save_money"));
		beans = new ArrayList<>();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nickName = extras.getString("nickName");
			accountName = extras.getString("name");
			url = extras.getString("url");

		}
		initViews();
		loadData();
	}

	public class BeanListTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		public ResultCode doInBackground(Void... voids) {
			return ApiClient.getInstance(SaveMoney_Activity.this).getBeanList();
		}


		@Override
		public void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			// A null result or any code other than 1 leaves the grid and the rules unchanged.
			if (resultCode == null) return;
			if (resultCode.code == 1) {
				String sign = resultCode.sign;
				Logger.msg("省钱黑卡" + sign);
				Gson gson = new Gson();
				SaveMoneyBean saveMoneyBean = gson.fromJson(sign, SaveMoneyBean.class);
				List<SaveMoneyBean.CBean> cBeans = saveMoneyBean.getC();
				beans.addAll(cBeans);
				updateGridLayout();
				gridAdapter.notifyDataSetChanged();
				// The gz string is expected to look like "[a, b]". The code drops the first and
				// last characters and puts each comma piece on its own line, giving "a\n b\n" with
				// the space after each comma kept.
				String rules = saveMoneyBean.getGz().toString();
				if (TextUtils.isEmpty(rules)) return;
				//去除首尾括号
				rules = rules.substring(1, rules.length() - 1);
				if (!TextUtils.isEmpty(rules)) {
					String content = "";
					//按逗号分割
					String[] split = rules.split("\\,");
					if (split.length > 0) {
						for (int j = 0; j < split.length; j++) {
							content += split[j] + "\n";
						}
					}
					textContent.setText(content);
				}
			}
		}

	}


	public class UserInfoTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		public ResultCode doInBackground(Void... voids) {
			JSONObject jsonObject = new JSONObject();
			try {
				// A JSONException makes the task return null; onPostExecute then only closes the
				// dialog.
				jsonObject.put("u", XZSDKAppService.userInfo.username);
				return ApiClient.getInstance(SaveMoney_Activity.this).getMonthUserInfo(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);

			// Dismisses before the null check so the dialog closes whatever the result. isShowing
			// covers the later run started by OpenCardTask, when no dialog is shown.
			if (LoadingDialog.isShowing()) {
				try {
					LoadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (resultCode == null) return;
			if (resultCode.code == 1) {
				String sign = resultCode.sign;
				Logger.msg("省钱黑卡个人信息" + sign);
				Gson gson = new Gson();
				monthUserInfo = gson.fromJson(sign, Month_UserInfo.class);
				int open_monthcard = monthUserInfo.getOpen_monthcard();
				openState = String.valueOf(open_monthcard);
				// A value of 1 shows the member state: record, vt, total gold, end date and the
				// claim button. Any other value shows the sign-up state.
				if (open_monthcard == 1) {
					recordView.setVisibility(View.VISIBLE);
					vtView.setVisibility(View.VISIBLE);
					cardView.setText("每日领取金币");
					contentView.setText("你已累计获得" + monthUserInfo.getGold_count() + "金币");
					String monthcard_end = monthUserInfo.getMonthcard_end();
					// monthcard_end is read as eight digits YYYYMMDD and shown as YYYY-MM-DD.
					if (!TextUtils.isEmpty(monthcard_end)) {
						String year = monthcard_end.substring(0, 4);
						String month = monthcard_end.substring(4, 6);
						String day = monthcard_end.substring(6, 8);
						monthcard_end = year + "-" + month + "-" + day;
						nameView.setText(monthcard_end + " 到期");
					}
					// A value of 0 enables the claim button and 1 disables it; other values leave
					// it unchanged.
					if (monthUserInfo.getIs_have() == 0) {
						openText.setText("点击领取");
						openText.setEnabled(true);
					} else if (monthUserInfo.getIs_have() == 1) {
						openText.setText("今日已领取");
						openText.setEnabled(false);
					}
				} else {
					recordView.setVisibility(View.GONE);
					// INVISIBLE keeps the space vt takes up, while GONE removes record entirely.
					vtView.setVisibility(View.INVISIBLE);
					cardView.setText("省钱黑卡");
					// Integer division applies here, so a jinbi of "25" shows 2.
					if (monthUserInfo.getJinbi() != null)
						contentView.setText("开通就回本,每天再送" + Integer.parseInt(monthUserInfo.getJinbi()) / 10 + "元");
					openText.setText("立即开通");
				}
			}
		}

	}

	public class OpenCardTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		public ResultCode doInBackground(Void... voids) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("u", XZSDKAppService.userInfo.username);
				return ApiClient.getInstance(SaveMoney_Activity.this).openCard(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			if (resultCode == null) return;
			// On success the task refreshes by fetching user info again. The server message is
			// toasted for every non-null result.
			if (resultCode.code == 1) {
				new UserInfoTask().execute();
			}
			ToastUtil.show(getApplication(), resultCode.msg);

		}

	}

}
