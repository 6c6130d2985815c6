/*
 * Shows the signed-in user's sub-accounts in a list, lets the user add one or go back to the login
 * screen, and logs in with the one tapped. onCreate reads the avatar URL, builds the views around
 * a shared list and fetches the sub-accounts. fetchTrumpets fills that list, addTrumpet replaces
 * it, and the adapter draws from the same list object. A tap fills XZSDKAppService.userInfo and
 * loginCallBack, then verifyTrumpet asks the server whether the account may enter; its answer
 * reports the login, opens real-name entry, or hands stored real-name data to doLogin. Each
 * request builds a JSON body on an AsyncTask and handles the answer on the main thread.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.dialog.EditDialog;
import sdk.lib.core.dialog.LogoutDialog;
import sdk.lib.core.login.LoginHelper;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ImageLoader;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.XZSDKManager;
import com.sdk.ijzd.domain.LastBean;
import com.sdk.ijzd.domain.LogincallBack;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.TrumpetResult;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both buttons, through onClick, and for the list rows,
 * through onItemClick.
 */
public class Trumpet_Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public TextView nameText;
    public TextView checkButton;
    public TextView addButton;
    public ListView listView;
    public TrumpetAdapter adapter;
    /**
     * Holds the sub-accounts shown in the list. The adapter keeps a reference to this same object,
     * so changes here appear after notifyDataSetChanged without re-creating the adapter.
     */
    public List<TrumpetResult.DataBean> trumpets;
    /**
     * The add dialog, kept in a field so its input listener can dismiss it. Each tap on the add
     * button replaces it with a new one.
     */
    public EditDialog dialog;
    /**
     * Row index of the last tapped sub-account, set in onItemClick before the login values are
     * read from that row.
     */
    public int selectedPosition;
    /**
     * Login values handed to the login listener once verifyTrumpet or doLogin succeeds. Built in
     * onItemClick.
     */
    public LogincallBack loginCallBack;
    /**
     * Avatar URL from the "userUrl" extra. It stays null when the activity starts without extras,
     * and becomes the empty string when the bundle has no value under that key.
     */
    public String userUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_trumpet"));
        // The list must exist before initViews, because the adapter is built around this very
        // object.
        trumpets = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userUrl = bundle.getString("userUrl", "");
        }
        // initViews needs userUrl for the avatar, so the extras are read first. refreshTrumpets
        // runs last, so the adapter is already attached when the results arrive.
        initViews();
        initData();
        refreshTrumpets();
    }

    /**
     * Opens this screen from any context. url is stored under "userUrl" and loaded as the avatar
     * in initViews.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, Trumpet_Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userUrl", url);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    public final void initData() {
    }

    // Back is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    /**
     * Binds the header, the two buttons and the list. Colours and drawables follow
     * XZSDKAppService.getIsTypeTheme(): true picks the "vh" set and false the "xz" set, the same
     * switch the adapter applies to each row.
     */
    public final void initViews() {
        nameText = findViewById(MResource.getIdByName(this, "id", "name"));
        ImageView imageView = findViewById(MResource.getIdByName(this, "id", "mImage"));
        // With no signed-in user the name shows as empty rather than failing.
        nameText.setText(XZSDKAppService.userInfo == null ? "" : XZSDKAppService.userInfo.username);
        checkButton = findViewById(MResource.getIdByName(this, "id", "check"));
        checkButton.setOnClickListener(this);
        addButton = findViewById(MResource.getIdByName(this, "id", "add"));
        addButton.setOnClickListener(this);
        if (XZSDKAppService.getIsTypeTheme()) {
            checkButton.setTextColor(MResource.getColor(this, "vh_color"));
            addButton.setTextColor(MResource.getColor(this, "vh_color"));
            addButton.setBackgroundResource(MResource.getIdByName(this,"drawable", "no_ca_shape"));
        } else {
            checkButton.setTextColor(MResource.getColor(this, "xz_color"));
            addButton.setTextColor(MResource.getColor(this, "xz_color"));
            addButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_nca_shape"));
        }
        ImageLoader.load(this, userUrl, MResource.getIdByName(this,"drawable", "sdk_user_icon"), imageView);
        listView = findViewById(MResource.getIdByName(this, "id", "listView"));
        adapter = new TrumpetAdapter(this, trumpets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    /**
     * Asks the server for the user's sub-accounts. The body carries the user name as "z" and the
     * game, agent and app ids as "c", "e" and "f". It reads XZSDKAppService.userInfo.username off
     * the main thread, so a signed-in user is a precondition.
     */
    public void fetchTrumpets() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", XZSDKAppService.userInfo.username);
                    jsonObject.put("c", XZSDKAppService.gameid);
                    jsonObject.put("e", XZSDKAppService.agentid);
                    jsonObject.put("f", XZSDKAppService.appid);
                    return ApiClient.getInstance(Trumpet_Activity.this).getTrumpets(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // No answer, including the null returned after a JSONException, or no status
                // leaves the list as it is and shows no message.
                if (result == null || result.datas == null) return;
                if ("1".equals(result.datas.getCode())) {
                    // Appends rather than replaces. The one call, through refreshTrumpets in
                    // onCreate, starts from an empty list.
                    trumpets.addAll(result.mdatas);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(getApplication(), result.datas.getMsg());
                }
            }
        }.execute();
    }


    /**
     * Creates a sub-account named username for the current user, with the same body as
     * fetchTrumpets plus "x". Code "-3" opens LogoutDialog type 1 with a listener that does
     * nothing on either button. Any other failing code shows the server's message.
     */
    public void addTrumpet(String username) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", XZSDKAppService.userInfo.username);
                    jsonObject.put("c", XZSDKAppService.gameid);
                    jsonObject.put("e", XZSDKAppService.agentid);
                    jsonObject.put("f", XZSDKAppService.appid);
                    jsonObject.put("x", username);
                    return ApiClient.getInstance(Trumpet_Activity.this).addTrumpet(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result == null || result.datas == null) return;
                if ("1".equals(result.datas.getCode())) {
                    ToastUtil.show(getApplication(), "添加成功");
                    // On success the returned mdatas replaces the whole list. Clearing first keeps
                    // the accounts already shown from appearing twice.
                    trumpets.clear();
                    trumpets.addAll(result.mdatas);
                    adapter.notifyDataSetChanged();
                } else {
                    if ("-3".equals(result.datas.getCode())) {
                        LogoutDialog dialog = LogoutDialog.create(Trumpet_Activity.this, 1);
                        dialog.show();
                        dialog.setListener(new LogoutDialog.LogoutListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void doCancel() {

                            }
                        });
                    } else {
                        ToastUtil.show(getApplication(), result.datas.getMsg());
                    }

                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The check button asks through LogoutDialog type 2. Confirming opens SDKLoginActivity in
        // a new task without the quick-login option and closes this screen; cancelling does
        // nothing.
        if (checkButton != null && checkButton.getId() == v.getId()) {
            final LogoutDialog dialog = LogoutDialog.create(Trumpet_Activity.this, 2);

            dialog.setListener(new LogoutDialog.LogoutListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Trumpet_Activity.this, SDKLoginActivity.class);
                    intent.putExtra("isShowQuickLogin", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void doCancel() {

                }
            });
            dialog.show();
        }
        // The add button opens an EditDialog holding a fresh EditText. Touching outside the dialog
        // does not close it.
        if (addButton != null && addButton.getId() == v.getId()) {
            dialog = new EditDialog(this);
            dialog.setTitleText("添加小号");
            dialog.setButtonText("添加", "取消");
            dialog.setCanceledOnTouchOutside(false);
            // Let the dialog take focus so the soft keyboard can appear
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Wrap-content size lets the dialog fit its title, field and buttons.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            EditText editText = new EditText(this);
            dialog.setView(editText);
            dialog.show();
            dialog.setOnInputListener(new EditDialog.OnInputListener() {
                @Override
                public void onInput(String text) {
                    // Empty text and text of ten or more characters are refused with a toast, and
                    // the dialog stays open, so accepted names have 1 to 9 characters. For
                    // example, "abcdefghi" (9) is sent and "abcdefghij" (10) is refused.
                    if (text.equals("")) {
                        ToastUtil.show(getApplication(), "昵称不能为空");
                        return;
                    }
                    if (text.length() >= 10) {
                        ToastUtil.show(getApplication(), "昵称长度不能超过10字符");
                        return;
                    }
                    // The request starts before the dialog closes. Its result arrives later on the
                    // main thread and updates the list.
                    addTrumpet(text);
                    dialog.dismiss();
                }

                @Override
                public void doCancel() {
                    dialog.dismiss();
                }
            });
        }
    }

    public final void refreshTrumpets() {
        fetchTrumpets();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tapped row, starts the server check, then fills the login values that the
        // check's result will use.
        if (trumpets == null) return;
        selectedPosition = position;
        // verifyTrumpet only queues the request. Its onPostExecute runs on the main thread after
        // this method returns, so loginCallBack and the userInfo fields set below are ready by the
        // time it reads them.
        verifyTrumpet(trumpets.get(position).getUsername());
        // isLogin is set true before any answer arrives. verifyTrumpet sets it back to false only
        // for a refused account, and it stays true if no answer comes back.
        XZSDKAppService.isLogin = true;
        loginCallBack = new LogincallBack();
        // getLogin_time must be a decimal number string, or Long.parseLong throws
        // NumberFormatException: "12345" parses, while "" throws.
        loginCallBack.logintime = Long.parseLong(trumpets.get(selectedPosition).getLogin_time());
        loginCallBack.sign = trumpets.get(selectedPosition).getSign();
        loginCallBack.username = trumpets.get(selectedPosition).getUsername();
        // userInfo must be non-null here. The name stored as trumpetusername is the one doLogin
        // sends and the real-name screen receives.
        XZSDKAppService.userInfo.trumpetusername = trumpets.get(position).getUsername();
        XZSDKAppService.userInfo.nickName = trumpets.get(position).getNickname();
        XZSDKAppService.userInfo.sign = trumpets.get(position).getSign();
        XZSDKAppService.userInfo.time = Long.parseLong(trumpets.get(position).getLogin_time());
        // The listener hears of the login once it is verified: in verifyTrumpet on code 1, in
        // doLogin, or on the real-name screen, each with these values.
        Intent intent = new Intent(this, XZSDKAppService.class);
        intent.putExtra("login_success", "login_success");
        // XZSDKAppService gets the "login_success" extra as soon as a row is tapped, before
        // verifyTrumpet has an answer.
        startService(intent);
    }

    /**
     * Draws one row per sub-account from the list it was given, which is the activity's own
     * trumpets list. Rows are recycled through a ViewHolder stored as the view's tag.
     */
    public class TrumpetAdapter extends BaseAdapter {

        public Context context;
        public List<TrumpetResult.DataBean> trumpets;

        public TrumpetAdapter(Context context, List<TrumpetResult.DataBean> trumpets) {
            this.trumpets = trumpets;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the shared list each time, so the row count follows additions and clears after
            // notifyDataSetChanged.
            return trumpets.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the DataBean. onItemClick reads the account from
            // the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and its four views are looked up once. A recycled row reuses
            // the holder found in its tag, so the lookups are not repeated on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "ttw_trumpet_list"), null);
                holder = new ViewHolder();
                holder.nameText = convertView.findViewById(MResource.getIdByName(context, "id", "lv_trumpet_username"));
                holder.avatar = convertView.findViewById(MResource.getIdByName(context, "id", "image"));
                holder.inText = convertView.findViewById(MResource.getIdByName(context, "id", "lv_trumpet_in"));
                holder.lastMark = convertView.findViewById(MResource.getIdByName(context, "id", "last"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first entry carries the "last" marker
            holder.lastMark.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            // Runs on every bind, recycled rows included. True picks the "vh" drawables and
            // colour, false the "xz" ones.
            if (XZSDKAppService.getIsTypeTheme()) {
                holder.lastMark.setBackgroundResource(MResource.getIdByName(context, "drawable", "last_shape"));
                holder.inText.setTextColor(MResource.getColor(context, "vh_color"));
                holder.avatar.setBackgroundResource(MResource.getIdByName(context,"drawable", "sdk_in"));
            } else {
                holder.lastMark.setBackgroundResource(MResource.getIdByName(context, "drawable", "xz_last_shape"));
                holder.inText.setTextColor(MResource.getColor(context, "xz_color"));
                holder.avatar.setBackgroundResource(MResource.getIdByName(context, "drawable", "xz_sdk_in"));
            }
            // Rows show the nickname, while onItemClick uses the user name for the login.
            holder.nameText.setText(trumpets.get(position).getNickname());


            return convertView;
        }

        /**
         * Row views cached for each recycled row: the nickname text, the themed icon, the marker
         * shown on row 0 and the themed "in" text.
         */
        public class ViewHolder {
            public TextView nameText;
            public ImageView avatar;
            public TextView lastMark;
            public TextView inText;
        }
    }

    /**
     * Sends `realName` as "r" and `idCard` as "id", together with the chosen sub-account
     * name. Always closes the screen when done.
     */
    public final void doLogin(final String realName, final String idCard) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The account name goes as "i" and the game id as "gid". "xiaohao" is the
                    // sub-account set in onItemClick.
                    jsonObject.put("i", XZSDKAppService.userInfo.username);
                    jsonObject.put("r", realName);
                    jsonObject.put("id", idCard);
                    jsonObject.put("gid", XZSDKAppService.gameid);
                    jsonObject.put("xiaohao", XZSDKAppService.userInfo.trumpetusername);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the other requests, this call sits outside the try, so after a
                // JSONException it still sends the keys that were added before it.
                return ApiClient.getInstance(Trumpet_Activity.this).login(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Closes the loading dialog that verifyTrumpet opened before calling this. A
                // failure while closing is logged and ignored, so the result is still handled.
                if (LoadingDialog.isShowing()) {
                    try {
                        LoadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any code other than 1, or no answer, sends the user to real-name entry for the
                // chosen sub-account.
                if (result != null && result.code == 1) {
                    // Code 1 reports loginCallBack to the listener and tells LoginHelper, each
                    // only when its target is set.
                    if (XZSDKAppService.mOnLoginListener != null) {
                        XZSDKAppService.mOnLoginListener.loginSuccess(loginCallBack);
                    }
                    if (XZSDKManager.mContext != null) {
                        LoginHelper.getInstance().onLoginSuccess(XZSDKManager.mContext);
                    }
                } else {
                    Intent intent = new Intent(Trumpet_Activity.this, RealName_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("trumpet", XZSDKAppService.userInfo.trumpetusername);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                finish();
            }
        }.execute();
    }

    /**
     * Checks the tapped sub-account with the server; the body holds its name as "z" plus the game,
     * agent and app ids. Codes are compared as strings built from result.code, so 1 becomes "1".
     * Code 1 reports the login, -99 opens real-name entry, -98 logs in with stored real-name data
     * or falls back to real-name entry, and any other code refuses the account. The screen closes
     * after 1, after -99 and after the -98 fallback. It stays open on no answer, on a refusal, or
     * while doLogin runs, which closes it itself.
     */
    public void verifyTrumpet(final String username) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", username);
                    jsonObject.put("c", XZSDKAppService.gameid);
                    jsonObject.put("e", XZSDKAppService.agentid);
                    jsonObject.put("f", XZSDKAppService.appid);
                    return ApiClient.getInstance(Trumpet_Activity.this).verifyTrumpet(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // No answer, including the null returned after a JSONException, ends here. The
                // screen stays open and isLogin keeps the true set in onItemClick.
                if (result == null) return;
                if ("1".equals("" + result.code)) {
                    if (XZSDKAppService.mOnLoginListener != null) {
                        XZSDKAppService.mOnLoginListener.loginSuccess(loginCallBack);
                    }
                    if (XZSDKManager.mContext != null) {
                        LoginHelper.getInstance().onLoginSuccess(XZSDKManager.mContext);
                    }
                } else if ("-99".equals("" + result.code)) {
                    Intent intent = new Intent(Trumpet_Activity.this, RealName_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("trumpet", XZSDKAppService.userInfo.trumpetusername);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("-98".equals("" + result.code)) {
                    // For -98, result.data is JSON read into a LastBean, whose real name and ID
                    // card are passed to doLogin.
                    String data = result.data;
                    if (!TextUtils.isEmpty(data)) {
                        // Stored real-name data is sent along with the login; the screen closes once it completes
                        LastBean bean = new Gson().fromJson(data, LastBean.class);
                        LoadingDialog.show(Trumpet_Activity.this, "正在登录...");
                        doLogin(bean.getRealname(), bean.getId_card());
                        return;
                    } else {
                        // -98 with empty or null data opens real-name entry, as -99 does.
                        Intent intent = new Intent(Trumpet_Activity.this, RealName_Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("trumpet", XZSDKAppService.userInfo.trumpetusername);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    // A rejected sub-account is not logged in. Code "-9" shows the message with the
                    // activity as context. All other codes use the application context.
                    XZSDKAppService.isLogin = false;
                    Context context = "-9".equals("" + result.code) ? Trumpet_Activity.this : getApplication();
                    // The toast shows the server's text from result.data.
                    ToastUtil.show(context, result.data);
                    return;
                }
                // Reached only after code 1, after -99, and after -98 without data.
                finish();
            }
        }.execute();
    }
}
