/*
 * Lists discount coupons for a payment amount and returns the chosen one to the hosting activity.
 * newInstance stores the amount in money, which every CouponLoadTask sends along with the
 * username, app, game and agent ids held by XZSDKAppService. initViews creates couponList and the
 * adapter over it; loadData binds the listeners and starts the first fetch, and needs the views
 * that initViews found. Each successful load clears couponList, marks usable coupons "1" and
 * unusable ones "0" through setIs_use, and adds the usable group before the unusable one.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.adapter.CouponAdapter;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.LazyLoadFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.PayListBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayListFragment extends LazyLoadFragment {


    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * One list shared with the adapter; each successful load refills it in place.
     */
    public List<PayListBean.UsableBean> couponList;

    public CouponAdapter adapter;

    public View emptyView;
    /**
     * Payment amount sent under "money" with every coupon request; newInstance sets it.
     */
    public String money;

    public static PayListFragment newInstance(String money) {
        PayListFragment fragment = new PayListFragment();

        fragment.money = money;

        return fragment;

    }

    @Override
    public void initViews() {
        // Created before setUpViews because the adapter is constructed over it.
        couponList = new ArrayList<>();
        setUpViews();//初始化控件

    }

    @Override
    public void loadData() {

        // Uses refreshLayout and listView, so setUpViews must have run first.
        bindListeners();//绑定监听
        fetchCoupons();//获取抵扣券数据
    }

    @Override
    public int getLayoutId() {
        return MResource.getIdByName(getContext(), "layout", "fg_pay_list");
    }

    /**
     * 获取抵扣券列表
     */
    public final void fetchCoupons() {
        new CouponLoadTask().execute();
    }

    /**
     * 绑定监听
     */
    public final void bindListeners() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                new CouponLoadTask().execute();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes onto the activity's own launching intent and returns it with result code
                // 200, carrying the coupon's reduce number under "reduce_money" and its id under
                // "userId", then closes the activity.
                Intent intent = getActivity().getIntent();
                intent.putExtra("reduce_money", couponList.get(position).getReduce_number());
                intent.putExtra("userId", couponList.get(position).getId());
                getActivity().setResult(200, intent);
                getActivity().finish();


            }
        });


    }

    /**
     * 初始化控件
     */
    public final void setUpViews() {
        refreshLayout = (SwipeRefreshLayout) findView(MResource.getIdByName(getContext(), "id", "smartRefresh"));
        listView = (ListView) findView(MResource.getIdByName(getContext(), "id", "mRecyclerView"));
        emptyView = findView(MResource.getIdByName(getContext(), "id", "sdk_sky"));
        adapter = new CouponAdapter(getContext(), couponList);
        listView.setAdapter(adapter);

    }


    /**
     * 获取抵扣券列表任务
     */
    public class CouponLoadTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... voids) {

            JSONObject object = new JSONObject();

            try {

                object.put("username", XZSDKAppService.userInfo.username);
                object.put("appid", XZSDKAppService.appid);
                object.put("gid", XZSDKAppService.gameid);
                object.put("cpsname", XZSDKAppService.agentid);
                object.put("money", money);


                // Returns a ResultCode whose data string holds the coupon JSON decoded in
                // onPostExecute; null comes back only when building the body fails.
                return ApiClient.getInstance(getContext()).getCoupons(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // A null result only stops the spinner, leaving the list and empty view as they were.
            if (resultCode == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            Logger.msg("抵扣券列表" + new Gson().toJson(resultCode));

            if (resultCode.code == 1) {
                refreshLayout.setRefreshing(false);
                // The data string is decoded with Gson into separate usable and unusable lists.
                PayListBean bean = new Gson().fromJson(resultCode.data, PayListBean.class);

                List<PayListBean.UsableBean> usable = bean.getUsable();
                List<PayListBean.UsableBean> unusable = bean.getUnusable();

                if (couponList != null || couponList.size() > 0) {
                    couponList.clear();
                }
                // The flags let one adapter draw both groups differently: usable items get "1",
                // unusable ones "0".
                if (unusable != null && unusable.size() > 0) {
                    for (int i = 0; i < unusable.size(); i++) {
                        unusable.get(i).setIs_use("0");
                    }

                }
                if (usable != null && usable.size() > 0) {
                    for (int i = 0; i < usable.size(); i++) {
                        usable.get(i).setIs_use("1");
                    }

                }


                // Usable coupons come first; with 2 usable and 3 unusable, positions 0 and 1 are
                // usable and 2 to 4 unusable, which is the order item clicks index into.
                if (usable != null) couponList.addAll(usable);
                if (unusable != null) couponList.addAll(unusable);
                if (couponList == null || couponList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.GONE);
                    Logger.msg("抵扣券列表数据" + new Gson().toJson(couponList));
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A non-success code shows the empty view and the server message but leaves
                // couponList unchanged.
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                ToastUtil.show(context, resultCode.msg);

            }
        }
    }


}
