/*
 * Shows a paged list of messages from the server, with pull-to-refresh and load-more. onCreate
 * creates the shared messages list before initViews gives it to the adapter, then binds the
 * listeners and starts the first load. The refresh and load-more listeners set page and
 * refreshing, then call loadMessages. loadMessages sends the request in the background and, back
 * on the main thread, replaces or appends to messages, stops the matching indicator, shows or
 * hides the empty view and notifies the adapter. Tapping a row opens Particulars_Web with that
 * message's name, formatted release time and content.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.adapter.MessageAdapter;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.DateUtils;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.MessageBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Message_Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public View backView;

    public SwipeRefreshLayout refreshLayout;

    public LoadMoreListView listView;

    public View emptyView;

    /**
     * The adapter is built on this same list instance, so the code clears and fills it in place
     * instead of replacing it, and onItemClick indexes into it by row position.
     */
    public List<MessageBean.ListBean> messages;
    public MessageAdapter adapter;
    /**
     * One-based page number: a refresh resets it to 1 and load-more advances it before any request
     * is made.
     */
    public int page = 1;
    /**
     * Total page count from the last successful response; it stays 0 until the first one arrives.
     */
    public int pageCount;
    /**
     * True for the first load and for pull-to-refresh, false for load-more; it starts true so the
     * load started from onCreate is handled as a refresh.
     */
    public boolean refreshing = true;

    /**
     * Reads page and refreshing when the request runs. refreshing decides which indicator is
     * stopped, whatever the outcome; a failed load-more gives its page back.
     */
    public final void loadMessages() {
        new AsyncTask<Void,Void,ResultCode>(){
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject param = new JSONObject();
                try {
                    // The body carries the game id, user name, agent id and page; a JSONException
                    // is only printed, so the request still goes out with whatever fields were
                    // put.
                    param.put("c", XZSDKAppService.gameid);
                    param.put("z", XZSDKAppService.userInfo.trumpetusername);
                    param.put("b", XZSDKAppService.agentid);
                    param.put("p", page);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                return ApiClient.getInstance(Message_Activity.this).getMessageList(param.toString());
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // A null result leaves the data untouched; e.g. a load-more that moved page from 2
                // to 3 and failed sets it back to 2, so the next scroll asks for page 3 again.
                if (resultCode == null) {
                    if (refreshing) {
                        refreshLayout.setRefreshing(false);
                    }
                    else {
                        page--;
                        listView.onLoadComplete();
                    }
                    return;
                }
                if (resultCode.code == 1){
                    // 解析数据
                    Gson gson = new Gson();
                    // Code 1 is success; data is a JSON string parsed into MessageBean, and its
                    // page_count updates pageCount before the new items are merged.
                    MessageBean bean = gson.fromJson(resultCode.data, MessageBean.class);
                    if (bean != null) {
                        pageCount = bean.getPage_count();
                        List<MessageBean.ListBean> newMessages = bean.getList();

                        // A refresh replaces the whole list with the first page, even when that
                        // page is empty, and the empty view then appears below.
                        if (refreshing) {
                            if (messages != null)messages.clear();
                            refreshLayout.setRefreshing(false);
                            if (newMessages != null) messages.addAll(newMessages);
                        }
                        else {
                            if (newMessages != null && !newMessages.isEmpty()) {
                                // Load-more items are appended only while page is within the
                                // pageCount this response just set; e.g. if the server now reports
                                // 2 pages and page is 3, the items are dropped but the loader is
                                // still released.
                                if(page <= pageCount){
                                    messages.addAll(newMessages);
                                }
                            }
                            listView.onLoadComplete();
                        }
                    }
                    else if (refreshing) {
                        refreshLayout.setRefreshing(false);
                    }
                    else {
                        listView.onLoadComplete();
                    }
                    // 显示和隐藏空View
                    if (messages != null && messages.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // 更新ListView
                    adapter.notifyDataSetChanged();
                }else {
                    // Server-side failure: the indicators and page are handled as for a null
                    // result, then the server's msg is shown as a toast.
                    if (refreshing) {
                        refreshLayout.setRefreshing(false);
                    }
                    else {
                        page--;
                        listView.onLoadComplete();
                    }
                    ToastUtil.show(getApplication(),resultCode.msg);
                }
            }
        }.execute();

    }

    public final void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                page = 1;
                loadMessages();
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshing = false;
                // Page is advanced before the check; e.g. with pageCount 2 and page 2 it becomes
                // 3, no request is sent, and the loader is closed after 500 ms through a Handler
                // on the main looper.
                page++;
                if(page > pageCount){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onLoadComplete();
                        }
                    }, 500);
                }else{
                    loadMessages();
                }
            }
        });
    }

    public final void initViews() {
        // Resource ids are looked up by type and name through MResource.
        backView = findViewById(MResource.getIdByName(this, "id", "mBack"));
        backView.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(MResource.getIdByName(this, "id", "smartRefresh"));
        listView = (LoadMoreListView) findViewById(MResource.getIdByName(this, "id", "mListView"));
        emptyView = findViewById(MResource.getIdByName(this, "id","sdk_sky"));
        // The adapter takes the list created in onCreate, so initViews has to run after messages
        // is assigned.
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backView.getId()){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_message"));
        messages = new ArrayList<MessageBean.ListBean>();
        initViews();
        bindListeners();
        loadMessages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped message's fields as extras. Because title, time or content is
        // non-empty, Particulars_Web shows them directly and makes no request of its own; no gid
        // extra is set here.
        Intent intent = new Intent(this, Particulars_Web.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",messages.get(position).getName());
        bundle.putString("time", DateUtils.formatTime(messages.get(position).getReleasetime()));
        bundle.putString("content",messages.get(position).getContent());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
