/*
 * Shows a paged list of activities fetched from the server and opens a web detail screen when an
 * item is tapped. onCreateView builds the list and adapter over the shared lists field, binds
 * swipe-to-refresh and load-more listeners, then starts the first fetch. Each listener sets
 * refreshing and page before calling fetchActivities, and every ActivityLoadTask captures those
 * two values when it is constructed. On the main thread the task's result either replaces or
 * extends lists, updates totalPage, switches the empty view and notifies the adapter.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.adapter.ActivityAdapter;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.Particulars_Web;
import com.sdk.ijzd.domain.ActivityBean;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;
import com.sdk.ijzd.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 */
public class MyFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    /**
     * Inflated once in onCreateView; initViews finds every child view inside it, so it must be set
     * before initViews runs.
     */
    public View rootView;

    public LoadMoreListView listView;
    public SwipeRefreshLayout refreshLayout;
    public View emptyView;
    /**
     * The adapter is built over this list, and tasks change its contents in place rather than
     * assigning a new list, so the adapter always sees the current items.
     */
    public List<ActivityBean.DataBean.ListsBean> lists;
    public ActivityAdapter adapter;
    /**
     * The mode of the next load, kept by its task: true replaces the list with the fetched page,
     * false appends to it.
     */
    public boolean refreshing = true;//是否刷新 否就是加载更多
    /**
     * Page numbering starts at 1. A refresh resets it to 1, and load-more advances it before the
     * request goes out and gives it back when the request fails.
     */
    public int page = 1;
    /**
     * Total page count from the latest successful response; a load-more page is appended only if
     * its number does not exceed this value.
     */
    public int totalPage;

    @Override
    public void initView() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also assigns the inherited context field, which initViews, the tasks and onItemClick use
        // later, so it has to happen first.
        rootView = inflater.inflate(MResource.getIdByName(context = getContext(), "layout", "fg_service"), null);

        // Created before initViews because the adapter is constructed over this list.
        lists = new ArrayList<>();
        // bindListeners calls methods on the views that initViews looks up, so this order must be
        // kept.
        initViews();//初始化控件
        bindListeners();//绑定监听
        // The first load uses the field defaults, refresh mode and page 1.
        fetchActivities();//获取活动数据
        return rootView;
    }

    /**
     * 获取活动列表
     */
    public final void fetchActivities() {
        // Each call starts a new task, which keeps the mode and page it was started with.
        new ActivityLoadTask().execute();
    }

    /**
     * 绑定监听
     */
    public final void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //刷新
                refreshing = true;
                // Back to page 1 so the fetched page replaces the whole list; after loading pages
                // 1 to 3, a pull asks for page 1 again.
                page = 1;
                fetchActivities();

            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //加载更多
                refreshing = false;
                // Advanced before the task is created so the task captures the new number; from
                // page 2 the request asks for page 3.
                page += 1;
                //加载数据
                fetchActivities();

            }
        });

    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        listView = rootView.findViewById(MResource.getIdByName(context, "id", "mListView"));
        refreshLayout = rootView.findViewById(MResource.getIdByName(context, "id", "smartRefresh"));
        emptyView = rootView.findViewById(MResource.getIdByName(context, "id", "empty"));
        adapter = new ActivityAdapter(context, lists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 获取活动异步任务
     */
    public class ActivityLoadTask extends AsyncTask<Void, Void, ActivityBean> {
        /**
         * These initializers run when fetchActivities constructs the task, so this request keeps
         * its mode and page even if a listener changes the outer fields before it finishes.
         */
        public final boolean refresh = refreshing;
        public final int taskPage = page;

        @Override
        public ActivityBean doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                // The request body carries the game id under "g" and the task's page under "p".
                object.put("g", XZSDKAppService.gameid);
                object.put("p", taskPage);
                return ApiClient.getInstance(context).getActivities(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null comes back only when building the JSON body fails, and onPostExecute handles it
            // as a failed load.
            return null;
        }

        @Override
        public void onPostExecute(ActivityBean bean) {
            // A failed load stops the spinner, or ends the footer's loading and gives back the
            // page it took, so the next load-more asks for that page again.
            if (bean == null || !"1".equals(bean.getCode())) {
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    listView.onLoadComplete();
                    page -= 1;
                }
            }
            if (bean != null) {
                Logger.msg("活动" + new Gson().toJson(bean));
                if ("1".equals(bean.getCode())) {
                    ActivityBean.DataBean data = bean.getData();
                    List<ActivityBean.DataBean.ListsBean> newLists = data.getLists();
                    totalPage = data.getTotal_page();
                    if (refresh) {
                        // A null page keeps the old items but still stops the spinner.
                        if (newLists != null) {
                            if (lists != null) lists.clear();
                            lists.addAll(newLists);
                        }
                        refreshLayout.setRefreshing(false);
                    } else {
                        // With totalPage 3, a request for page 4 appends nothing yet still ends
                        // the footer's loading state; empty pages are skipped the same way.
                        if (newLists != null && !newLists.isEmpty() && taskPage <= totalPage)
                            lists.addAll(newLists);
                        listView.onLoadComplete();
                    }
                    // The empty view shows only when the list holds no items after this response
                    // is applied.
                    if (lists != null && lists.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {   //加载失败视图

                        emptyView.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                } else {
                    ToastUtil.show(context, bean.getMsg());
                }
            } else {
                // For a null result the fixed server-error text is shown as a toast.
                String result = "";
                if (bean != null) {
                    result = bean.getMsg();
                } else {
                    result = "服务器内部错误，请您联系客服";
                }
                ToastUtil.show(context, result);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the id of the item at the tapped position in lists and hands it to Particulars_Web
        // under "gid".
        String gid = lists.get(position).getId();
        Intent intent = new Intent(context, Particulars_Web.class);
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        intent.putExtras(bundle);
        startActivity(intent);


    }
}
