/*
 * Lists the recharges the user can apply a rebate for. onCreateView sets up the ListView and
 * starts ApplyLoadTask, which posts the user name and game id off the main thread. On success the
 * task refills items and the adapter in the same order, so a row's position indexes both. A tap
 * serializes the matching ApplyBean with Gson and hands it to ApplyActivity. The empty view shows
 * only when the reply holds no rows.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.ApplyActivity;
import com.sdk.ijzd.domain.ApplyBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请返利: the recharges that may be applied for; a tap opens ApplyActivity with the item as "data".
 */
public class ApplyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Kept parallel to the adapter's strings: entry i is the bean behind row i, which onItemClick
     * relies on when it calls items.get(position).
     */
    public List<ApplyBean> items = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public View emptyView;

    @Override
    public void initView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is assigned here, inside the call, before the lookups below and the task use it.
        View rootView = inflater.inflate(MResource.getIdByName(context = getContext(), "layout", "fragment_apply"), container, false);
        ListView listView = rootView.findViewById(MResource.getIdByName(context, "id", "mListView"));
        emptyView = rootView.findViewById(MResource.getIdByName(context, "id", "sdk_sky"));
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new ApplyLoadTask().execute();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, ApplyActivity.class);
        intent.putExtra("data", new Gson().toJson(items.get(position)));
        startActivity(intent);
    }

    public class ApplyLoadTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject object = new JSONObject();
            try {
                // The body uses the short keys u and g for the user name and game id.
                object.put("u", XZSDKAppService.userInfo.username);
                object.put("g", XZSDKAppService.gameid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ApiClient.getInstance(context).getApplyList(object.toString());
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            // A null result means the call failed, and any code other than 1 shows the server's
            // message instead. Both cases return early and leave the old list on screen.
            if (resultCode == null || resultCode.code != 1) {
                ToastUtil.show(context, resultCode == null ? "服务器内部错误，请您联系客服" : resultCode.msg);
                return;
            }
            items.clear();
            items.addAll(resultCode.mApplyData);
            adapter.clear();
            for (ApplyBean item : items) {
                adapter.add(item.getGamename() + "  " + item.getUser_amount() + "元  " + item.getDate());
            }
            // For example, an empty reply makes the empty view VISIBLE, while one or more rows
            // makes it GONE.
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
