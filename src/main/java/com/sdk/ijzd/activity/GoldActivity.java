package com.sdk.ijzd.activity;

import sdk.lib.core.adapter.GoldAdapter;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.GoldBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of gold records for the current user. page and isRefresh are shared with the
 * background task; isRefresh, as each request was sent, decides whether its result replaces
 * goldList or extends it.
 */
public class GoldActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            finish();
        }
    }


    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again at page 1, and its result replaces the list.
                isRefresh = true;
                page = 1;
                loadGoldData();
            }
        });

        // 向listView注册加载更多监听器
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                // page advances before the request is sent, so after pages 1 and 2 are shown, page
                // 3 is requested and its rows are appended.
                isRefresh = false;
                page++;
                loadGoldData();
            }
        });
    }

    private void loadGoldData() {
        new LoadGoldTask().execute();
    }


    /**
     * Sends {"u": username, "p": page} and returns the server result, or null if the JSON could
     * not be built or the request failed. A failed request stops its indicator, and a failed
     * load-more gives its page back.
     */
    private class LoadGoldTask extends AsyncTask<Void, Void, ResultCode> {

        // Whether this request is a refresh, kept as it was sent: a refresh started meanwhile does
        // not turn a load-more result into a refresh.
        private final boolean refresh = isRefresh;

        @Override
        public ResultCode doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("u", XZSDKAppService.userInfo.username);
                jsonObject.put("p", page);
                return ApiClient.getInstance(GoldActivity.this)
                        .getGoldList(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ResultCode result) {
            super.onPostExecute(result);

            if (result == null) {
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    page--;
                    listView.onLoadComplete();
                }
                return;
            }
            // Only code 1 is parsed. Any other code shows the server message, stops the indicator
            // and leaves the list as it was.
            if (result.code == 1) {

                GoldBean goldBean = new Gson().fromJson(result.data, GoldBean.class);
                // No data is a page without records.
                if (goldBean == null) goldBean = new GoldBean();
                totalPage = goldBean.getTotal_page();

                List<GoldBean.ListBean> goldList = goldBean.getList();

                if (refresh) {
                    // 刷新：清空列表后填入第一页数据
                    refreshLayout.setRefreshing(false);
                    if (goldList != null) {
                        if (GoldActivity.this.goldList != null) {
                            GoldActivity.this.goldList.clear();
                        }
                        GoldActivity.this.goldList.addAll(goldList);
                    }
                } else {
                    // 加载更多：将新的数据追加到列表尾部
                    if (goldList != null && !goldList.isEmpty() && page <= totalPage) {
                        GoldActivity.this.goldList.addAll(goldList);
                    }

                    // Called after every successful load-more, even when nothing was appended, so
                    // the list view can finish its loading state.
                    listView.onLoadComplete();
                }
                adapter.notifyDataSetChanged();
            } else {
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    page--;
                    listView.onLoadComplete();
                }
                ToastUtil.show(getApplication(), result.msg);
            }
        }
    }


    private void initViews() {
        backButton = findViewById(MResource.getIdByName(this, "id", "back"));
        backButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(MResource.getIdByName(this, "id", "smartRefresh"));

        listView = (LoadMoreListView) findViewById(MResource.getIdByName(this, "id", "mRecyclerView"));
        // The adapter holds the same list instance that later loads clear and refill, so
        // notifyDataSetChanged is enough to redraw. Assigning a new list to goldList would detach
        // it from the adapter.
        adapter = new GoldAdapter(goldList, this);

        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_gold"));

        // Created before initViews so the adapter receives a non-null list.
        goldList = new ArrayList<>();
        initViews();
        bindListeners();
        loadGoldData();
    }


    SwipeRefreshLayout refreshLayout;
    LoadMoreListView listView;
    private GoldAdapter adapter;
    List<GoldBean.ListBean> goldList;
    private int page = 1;
    private boolean isRefresh = true;
    private int totalPage;

    private View backButton;

}
