/*
 * Shows the logged-in account's sub-accounts in a list and lets the user add one or rename one
 * through an input dialog. onCreate builds the views and hands the shared dataList to
 * TrumpetAdapter, then loadList fetches the list on a background thread. Adding and renaming each
 * run their own AsyncTask. A successful add replaces dataList with the returned list, while a
 * successful rename triggers a fresh loadList. Every request reads
 * XZSDKAppService.userInfo.username, so userInfo must be set before this screen opens.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.dialog.EditDialog;
import sdk.lib.core.dialog.LogoutDialog;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.content.Context;
import android.graphics.Color;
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
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.domain.TrumpetResult;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Trumpet_list extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Built in initViews over dataList itself, so it sees every clear and addAll on that list; it
     * must exist before any load task finishes.
     */
    private TrumpetAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and never replaced, so the
     * adapter's reference stays valid.
     */
    private List<TrumpetResult.DataBean> dataList;
    private ImageView back;
    private TextView add;
    /**
     * Shared by the add and rename dialogs; each click overwrites it with a new dialog, and the
     * input callbacks dismiss whichever dialog the field holds at that moment.
     */
    private EditDialog editDialog;
    private LogoutDialog confirmDialog;
    private ImageView account_bg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_trumpet_list"));
        // Must exist before initViews, which passes this same instance to the adapter.
        dataList = new ArrayList<>();
        initViews();
        loadData();
    }

    private void loadData() {
        loadList();
    }

    /**
     * 加载小号列表
     */
    public void loadList() {
        // Builds the JSON payload and calls the API off the UI thread; onPostExecute runs on the
        // UI thread, where the adapter may be refreshed.
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject data = new JSONObject();
                try {
                    data.put("z", XZSDKAppService.userInfo.username);
                    data.put("c", XZSDKAppService.gameid);
                    data.put("e", XZSDKAppService.agentid);
                    data.put("f", XZSDKAppService.appid);
                    return ApiClient.getInstance(Trumpet_list.this).getTrumpetList(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A JSON build failure yields null, which onPostExecute treats as nothing to show.
                return null;
            }

            @Override
            public void onPostExecute(ResultCode result_trumpet) {
                super.onPostExecute(result_trumpet);
                if (result_trumpet == null) return;
                if (result_trumpet.datas != null) {
                    Logger.msg("mDatas--" + result_trumpet.datas.getCode());

                    // Only code "1" counts as success; any other code shows the server message and
                    // leaves the current list unchanged.
                    if ("1".equals(result_trumpet.datas.getCode())) {
                        // Clearing and then calling addAll replaces the contents without swapping
                        // the list object the adapter holds.
                        dataList.clear();
                        dataList.addAll(result_trumpet.mdatas);
                        adapter.notifyDataSetChanged();
                        //原本的昵称更新
                        if (dataList == null || dataList.isEmpty()) return;//列表为空时不更新昵称
                        // The first entry wins, e.g. a list [A, B] sets the user's nickname to A's
                        // nickname.
                        XZSDKAppService.userInfo.nickName = dataList.get(0).getNickname();
                        Logger.msg("小号列表" + new Gson().toJson(dataList));
                    } else {
                        ToastUtil.show(Trumpet_list.this.getApplication(), result_trumpet.datas.getMsg());
                    }
                }
            }
        }.execute();
    }


    /**
     * 添加小号
     *
     * @param name
     */
    public void addTrumpet(final String name) {


        // Sends the same account fields as loadList plus the typed name under "x"; on success the
        // reply carries the full list, not just the new entry.
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject data = new JSONObject();
                try {
                    data.put("z", XZSDKAppService.userInfo.username);
                    data.put("c", XZSDKAppService.gameid);
                    data.put("e", XZSDKAppService.agentid);
                    data.put("f", XZSDKAppService.appid);
                    data.put("x", name);
                    return ApiClient.getInstance(Trumpet_list.this).addTrumpet(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(ResultCode result_trumpet) {
                super.onPostExecute(result_trumpet);
                if (result_trumpet != null && result_trumpet.datas != null) {
                    // On "1" the returned list replaces dataList the same way loadList does, so no
                    // second request is made.
                    if ("1".equals(result_trumpet.datas.getCode())) {

                        ToastUtil.show(Trumpet_list.this.getApplication(), "添加成功");
                        Logger.msg("添加小号列表" + new Gson().toJson(result_trumpet.mdatas));
                        dataList.clear();
                        dataList.addAll(result_trumpet.mdatas);
                        adapter.notifyDataSetChanged();

                    } else if ("-3".equals(result_trumpet.datas.getCode())) {

                        // Code "-3" opens a LogoutDialog of type 1 instead of a toast; both of its
                        // callbacks are empty here.
                        confirmDialog = LogoutDialog.create(Trumpet_list.this, 1);
                        confirmDialog.show();
                        confirmDialog.setListener(new LogoutDialog.LogoutListener() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void doCancel() {
                            }


                        });
                    } else {
                        // Any other code only shows the server message; the list is untouched.
                        ToastUtil.show(Trumpet_list.this.getApplication(), result_trumpet.datas.getMsg());
                    }
                }
            }
        }.execute();
    }


    /**
     * 修改昵称
     *
     * @param username 传输用户名
     * @param nickname 要修改的昵称
     * @param oldNickname 用户原有的昵称
     */

    private void modifyNickname(final String nickname, final String username, final String oldNickname) {

        // The key "x" carries the sub-account username and "n" the new nickname. The parameter
        // oldNickname is not sent.
        new AsyncTask<Void, Void, ResultCode>() {

            // This payload uses different keys from the list and add requests: "u" and "g", with
            // appid under "z".
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject data = new JSONObject();
                try {
                    data.put("u", XZSDKAppService.userInfo.username);
                    data.put("x", username);
                    data.put("n", nickname);
                    data.put("g", XZSDKAppService.gameid);
                    data.put("z", XZSDKAppService.appid);
                    return ApiClient.getInstance(Trumpet_list.this).updateTrumpetNickname(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result != null && result.datas != null) {
                    // Success is read from result.code here, not datas.getCode(); on success
                    // result code 200 is set for the caller and the list is reloaded so the new
                    // nickname appears.
                    if (result.code == 1) {
                        setResult(200);
                        loadList();
                    }
                    // The server message is shown whether or not the rename succeeded.
                    ToastUtil.show(Trumpet_list.this.getApplication(), result.msg);
                }
            }
        }.execute();

    }

    /**
     * Resolves every view by resource name through MResource, then picks one of two drawable sets
     * based on XZSDKAppService.getIsTypeTheme().
     */
    private void initViews() {
        back = (ImageView) findViewById(MResource.getIdByName(this, "id", "back"));
        ListView mListView = (ListView) findViewById(MResource.getIdByName(this, "id", "mListView"));
        add = (TextView) findViewById(MResource.getIdByName(this, "id", "add"));
        account_bg = (ImageView) findViewById(MResource.getIdByName(this, "id", "account_bg"));
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        adapter = new TrumpetAdapter(this, dataList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        if (XZSDKAppService.getIsTypeTheme()) {
            add.setBackgroundResource(MResource.getIdByName(this, "drawable", "fg_login"));
            account_bg.setBackgroundResource(MResource.getIdByName(this, "drawable", "sdk_account_bg"));
        } else {
            add.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_fg_login"));
            account_bg.setBackgroundResource(MResource.getIdByName(this, "drawable", "xz_bg"));
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == back.getId()) {
            finish();
        }
        if (v.getId() == add.getId()) {
            editDialog = new EditDialog(this);
            editDialog.setTitleText("添加小号");
            editDialog.setButtonText("添加", "取消");
            editDialog.setCanceledOnTouchOutside(false);
            // Clearing these window flags lets the dialog's EditText take focus and bring up the
            // soft keyboard.
            editDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            editDialog.setView(new EditText(this));
            editDialog.setOnInputListener(new EditDialog.OnInputListener() {
                @Override
                public void onInput(String message) {
                    // Empty input and input of 10 or more characters are rejected with a toast
                    // while the dialog stays open, so names of 1 to 9 characters pass; e.g. a
                    // 10-character name is refused.
                    if (message.equals("")) {
                        ToastUtil.show(Trumpet_list.this.getApplication(), "昵称不能为空");
                        return;
                    } else if (message.length() >= 10) {
                        ToastUtil.show(Trumpet_list.this.getApplication(), "昵称长度不能超过10字符");
                        return;
                    }
                    // The dialog closes before the request starts; addTrumpet then runs
                    // asynchronously.
                    editDialog.dismiss();
                    addTrumpet(message);
                }

                @Override
                public void doCancel() {
                    editDialog.dismiss();
                }
            });
            editDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        editDialog = new EditDialog(this);
        editDialog.setTitleText("修改昵称");
        editDialog.setButtonText("修改", "取消");
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Unlike the add dialog, this one asks for the keyboard at once and sizes its window to
        // its content.
        editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        editDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editDialog.setView(new EditText(this));
        editDialog.setOnInputListener(new EditDialog.OnInputListener() {
            @Override
            public void onInput(String message) {
                // TextUtils.isEmpty also accepts null; the same 1 to 9 character rule as the add
                // dialog applies.
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.show(Trumpet_list.this.getApplication(), "昵称不能为空");
                    return;
                } else if (message.length() >= 10) {
                    ToastUtil.show(Trumpet_list.this.getApplication(), "昵称长度不能超过10字符");
                    return;
                }
                // The tapped row's entry is read when the user confirms, so it comes from dataList
                // as it is at that moment.
                String username = dataList.get(position).getUsername();
                String oldNickname = dataList.get(position).getNickname();
                editDialog.dismiss();
                modifyNickname(message, username, oldNickname);
            }

            @Override
            public void doCancel() {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Holds the activity's dataList by reference, so notifyDataSetChanged after a change to the
     * list is enough to redraw.
     */
    class TrumpetAdapter extends BaseAdapter {
        private List<TrumpetResult.DataBean> datas;
        private Context context;
        /**
         * Label of the row most recently built; every getView call reassigns it.
         */
        private TextView last;

        public TrumpetAdapter(Context context, List<TrumpetResult.DataBean> users) {
            this.datas = users;
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index, not the DataBean; the code here reads entries from dataList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "trum_list"), null);
                last = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "last"));
                // Only row 0 shows the "last" label; recycled rows must be reset, which is why
                // both branches set visibility.
                if (position == 0) {
                    last.setVisibility(View.VISIBLE);
                } else {
                    last.setVisibility(View.INVISIBLE);
                }
                viewHolder = new ViewHolder();
                viewHolder.usernameView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "lv_trumpet_username"));
                viewHolder.updateNameView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "update_name"));
                convertView.setTag(viewHolder);
            } else {
                last = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "last"));
                if (position == 0) {
                    last.setVisibility(View.VISIBLE);
                } else {
                    last.setVisibility(View.INVISIBLE);
                }
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (XZSDKAppService.getIsTypeTheme()) {
                last.setBackgroundResource(MResource.getIdByName(context, "drawable", "last_shape"));
            } else {
                last.setBackgroundResource(MResource.getIdByName(context, "drawable", "xz_last_shape"));
            }
            // The row shows the nickname, not the username; update_name is recoloured each time,
            // but its text is not set here.
            viewHolder.usernameView.setText(datas.get(position).getNickname());
            viewHolder.updateNameView.setTextColor(Color.parseColor("#FF291A"));
            return convertView;
        }

        /**
         * Caches the row's text views so a recycled row skips findViewById for them.
         */
        class ViewHolder {
            TextView usernameView;
            TextView updateNameView;
        }

    }
}
