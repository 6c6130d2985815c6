/*
 * Shows a pull-to-refresh list of gift packs fetched from the server, opens a detail dialog when a
 * row is tapped, and claims a pack by its code. onCreateView inflates the layout, initViews wires
 * the adapter over the shared gifts list, bindRefresh makes each swipe reload, and loadGifts
 * starts the first fetch and registers the claim callback. Both AsyncTasks build a JSON request in
 * the background and handle the ResultCode on the UI thread. A successful claim starts a fresh
 * list load.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.adapter.GiftAdapter;
import sdk.lib.core.dialog.GiftDialog;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.GiftBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Stopped in every branch of LoadGiftsTask.onPostExecute, so the spinner ends whatever the
     * outcome.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * The adapter is built over this same instance, so loads must clear and refill it in place and
     * then call notifyDataSetChanged; assigning a new list would leave the adapter showing the old
     * one.
     */
    public List<GiftBean.ListsBean> gifts = new ArrayList<>();
    public GiftAdapter adapter;
    public View emptyView;
    public View rootView;

    @Override
    public void initView() {

    }


    /**
     * Needs initViews to have run first, because adapter is dereferenced here; the fetch runs
     * asynchronously while the listener is set at once.
     */
    public final void loadGifts() {
        new LoadGiftsTask().execute();
        adapter.setOnReceiveListener(new GiftAdapter.OnReceiveListener() {
            @Override
            public void onReceive(String cdkey) {
                // Each claim gets its own task carrying the cdkey the adapter passes in.
                new ReceiveGiftTask(cdkey).execute();
            }
        });
    }

    public final void bindRefresh() {
        // Every swipe starts a separate LoadGiftsTask, which clears and refills gifts when it
        // finishes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新页面数据
                new LoadGiftsTask().execute();
            }
        });
    }


    public final void initViews() {
        // Views are looked up by resource name through MResource instead of R constants; rootView
        // must already be inflated.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "smartRefresh"));
        ListView listView = (ListView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "mListView"));
        emptyView =rootView.findViewById(MResource.getIdByName(getActivity(), "id", "sdk_sky"));
        // context must be set before this line, as onCreateView does, since the adapter is built
        // with it.
        adapter = new GiftAdapter(context, gifts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflating because the MResource layout lookup needs a context.
        context =getContext();
        rootView = inflater.inflate(MResource.getIdByName(context,"layout","gift_fragment"),null);
        initViews();
        bindRefresh();
        loadGifts();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into gifts, the list the adapter was built over.
        String card_title = gifts.get(position).getName();
        String card_time = gifts.get(position).getEnd_time();
        String card_info = gifts.get(position).getExcerpt();
        String card_code = gifts.get(position).getCard_context();
        GiftDialog fc = new GiftDialog(context);
        fc.setGiftInfo(card_title, card_time, card_info, card_code);
        fc.show();
    }

    /**
     * 加载礼包列表数据
     */

    public class LoadGiftsTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... params) {
            // 参数u 用户名 g gameid j agentid
            JSONObject json = new JSONObject();
            try {
                // With no logged-in user an empty username is sent; the other keys are the game id
                // and agent id.
                String userName =XZSDKAppService.userInfo == null ? "" : XZSDKAppService.userInfo.username;
                json.put("u",userName);
                json.put("g",XZSDKAppService.gameid);
                json.put("j",XZSDKAppService.agentid);
                return ApiClient.getInstance(context).requestGiftList(json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only when building the JSON fails, and onPostExecute treats it like a server
            // error.
            return null;
        }

        @Override
        public void onPostExecute(ResultCode rc) {
            // A null result stops the spinner and toasts a generic server-error message.
            if (rc == null) {
                refreshLayout.setRefreshing(false);
                String msg = "服务器内部错误，请您联系客服";
                if (rc != null) {
                    msg = rc.msg;
                }
                ToastUtil.show(context, msg);
            } else {
                Logger.msg("礼包"+new Gson().toJson(rc));
                // Code 1 means success: rc.data is parsed as GiftBean and its lists replace the
                // list contents.
                if (rc.code == 1) {
                    refreshLayout.setRefreshing(false);
                    GiftBean giftBean = new Gson().fromJson(rc.data,GiftBean.class);
                    List<GiftBean.ListsBean> mGiftLists = giftBean.getLists();
                    gifts.clear();
                    gifts.addAll(mGiftLists);
                    // Once refilled, an empty list shows emptyView; for example, zero returned
                    // entries make size 0, so it becomes VISIBLE.
                    if (gifts == null || gifts.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    Logger.msg("礼包数据"+new Gson().toJson(gifts));
                    adapter.notifyDataSetChanged();
                } else {
                    // On a non-success code the empty view is shown and the message is only
                    // logged, whereas ReceiveGiftTask shows its failure message in a toast.
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    String msg = "参数错误";
                    if (rc.msg != null) {
                        msg = rc.msg;
                    }
                    Logger.msg("游戏礼包" + msg);
                }
            }
        }
    }

    /**
     * 领取游戏礼包
     */

    public class ReceiveGiftTask extends AsyncTask<Void, Void, ResultCode> {

        /**
         * The cdkey to claim, sent as the "c" parameter.
         */
        public String giftCode;

        public ReceiveGiftTask(String giftCode) {
            this.giftCode = giftCode;
        }

        @Override
        public ResultCode doInBackground(Void... params) {
            // 参数j agent u登陆的用户名 c 用户领取的礼包CDKEY
            JSONObject json = new JSONObject();
            try {
                // Keys sent are "j" for the agent id, "u" for the username and "c" for the cdkey.
                json.put("j", XZSDKAppService.agentid);
                // With no logged-in user an empty username is sent, as in the list loader.
                json.put("u", XZSDKAppService.userInfo == null ? "" : XZSDKAppService.userInfo.username);
                json.put("c", giftCode);
                return ApiClient.getInstance(context).receiveGift(json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ResultCode rc) {
            // A null result, which includes a JSON-building failure, toasts the generic
            // server-error message.
            if (rc == null) {
                String msg = "服务器内部错误，请您联系客服";
                if (rc != null) {
                    msg = rc.msg;
                }
                ToastUtil.show(context, msg);
            } else {
                if (rc.code == 1) {
                    // 重新刷新列表
                    new LoadGiftsTask().execute();
                } else {
                    // The server's message is shown if present, otherwise the fixed fallback text.
                    String msg = "参数错误";
                    if (rc.msg != null) {
                        msg = rc.msg;
                    }
                    ToastUtil.show(context, msg);

                }
            }
        }
    }
}
