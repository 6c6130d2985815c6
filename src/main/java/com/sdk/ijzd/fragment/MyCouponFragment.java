/*
 * Shows the current user's coupons in a pull-to-refresh list. initViews creates couponList, hands
 * it to the adapter in setUpViews and registers the refresh listener. loadData and each pull start
 * LoadCouponsTask, which posts username, game id, app id and agent id, then on code 1 parses data
 * with Gson into used and unused lists. Both lists are copied into couponList, so
 * notifyDataSetChanged redraws it, and the empty view shows when the combined list is empty. Item
 * clicks are registered but do nothing.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.adapter.MyCouponAdapter;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.LazyLoadFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.MyCouponBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的礼券
 */
public class MyCouponFragment extends LazyLoadFragment implements AdapterView.OnItemClickListener {
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private MyCouponAdapter adapter;
    /**
     * This instance was passed to the adapter in setUpViews, so it is cleared and refilled in
     * place rather than reassigned.
     */
    private List<MyCouponBean.IsUseBean> couponList;

    public static Fragment newInstance() {
        return new MyCouponFragment();
    }


    @Override
    public void initViews() {
        // The list must exist before setUpViews, which hands it to the adapter.
        couponList = new ArrayList<>();
        setUpViews();
        setRefreshListener();//设置下拉刷新
    }

    @Override
    public void loadData() {
        loadCoupons();
    }

    @Override
    public int getLayoutId() {
        return MResource.getIdByName(context, "layout", "fg_my_coupon");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 加载礼券列表数据
     */
    private void loadCoupons() {
        new LoadCouponsTask().execute();
    }

    /**
     * 设置下拉刷新
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a fresh task each time; onPostExecute stops the spinner.
                new LoadCouponsTask().execute();
            }
        });
    }




    private class LoadCouponsTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                // An empty username is sent when no user has logged in yet.
                object.put("username", null == XZSDKAppService.userInfo ? "" : XZSDKAppService.userInfo.username);
                object.put("gid", XZSDKAppService.gameid);
                object.put("appid", XZSDKAppService.appid);
                object.put("cpsname", XZSDKAppService.agentid);
                return ApiClient.getInstance(context).getMyCoupons(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON build failure returns null, and onPostExecute then only stops the refresh
            // spinner.
            return null;
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            // The spinner is stopped before any checks, so it ends on every outcome, including a
            // null result or an error code.
            refreshLayout.setRefreshing(false);
            if (null == resultCode) {
                return;
            }

            if (1 == resultCode.code) {
                String data = resultCode.data;
                //数据解析
                Gson gson = new Gson();
                MyCouponBean myCouponBean = gson.fromJson(data, MyCouponBean.class);
                List<MyCouponBean.IsUseBean> is_use = myCouponBean.getIs_use();
                List<MyCouponBean.IsUseBean> un_use = myCouponBean.getUn_use();


                if (null != couponList) {
                    couponList.clear();
                }

                // Used coupons come first, then unused ones; for example, 2 used and 3 unused give
                // 5 rows in that order.
                couponList.addAll(is_use);
                couponList.addAll(un_use);

                // The empty view is hidden only when the merged list has at least one coupon.
                if (null != couponList && couponList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

            } else {
                // For a non-1 code the list keeps its previous contents and only the server's msg
                // is shown.
                ToastUtil.show(context, resultCode.msg);
                return;
            }
        }
    }

    /**
     * 初始化控件
     */
    private void setUpViews() {
        refreshLayout = (SwipeRefreshLayout) findView(MResource.getIdByName(context, "id", "smartRefresh"));
        ListView mListView = (ListView) findView(MResource.getIdByName(context, "id", "mListView"));
        emptyView = (View) findView(MResource.getIdByName(context, "id", "sdk_sky"));
        //设置适配器
        adapter = new MyCouponAdapter(context,couponList);
        mListView.setAdapter(adapter);
        // Clicks go to this fragment's onItemClick, which is empty.
        mListView.setOnItemClickListener(this);
    }
}
