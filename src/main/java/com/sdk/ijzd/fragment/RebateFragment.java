/*
 * Shows the player's rebate text and VIP level for the current game and lets them pull to refresh
 * it or open the rebate application screen. onCreateView sets context first, inflates the layout,
 * then initViews looks up the widgets and applies one of two themes, bindListener wires the apply
 * button and the refresh gesture, and getRebateData starts the first load. Each load runs a
 * RebateTask, which posts the username and game id off the main thread and then fills the text and
 * VIP widgets on the main thread. The widget fields are null until initViews runs, so the theme
 * setters, listeners and task callback all depend on that order.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.ToastUtil;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.Base.BaseFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.Rebate_Activity;
import com.sdk.ijzd.domain.RebateBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.Logger;
import com.sdk.ijzd.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *   desc: 返利页面
 * </pre>
 */
public class RebateFragment extends BaseFragment {

    /**
     * View fields are filled by initViews from rootView and stay null until onCreateView has run.
     */
    public TextView contentText, vipText, applyButton;
    public ImageView vipIcon, rebateBg, backImage;
    public View rootView, skyView;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void initView() {

    }

    /**
     * VH主题
     */
    public final void setVhTheme() {
        rebateBg.setImageResource(MResource.getIdByName(context, "drawable", "rebate_bg"));
        applyButton.setTextColor(MResource.getColor(context, "vh_color"));
        // Wrapping the drawable lets setTint work on older platform versions; the back arrow gets
        // the same theme color as the apply button text.
        Drawable backDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "sdk_comin")));
        DrawableCompat.setTint(backDrawable, MResource.getColor(context, "vh_color"));
        backImage.setImageDrawable(backDrawable);
    }

    /**
     * XZ主题
     */
    public final void setXzTheme() {
        rebateBg.setImageResource(MResource.getIdByName(context, "drawable", "xz_rebate_bg"));
        applyButton.setTextColor(MResource.getColor(context, "xz_color"));
        // Same steps as the VH theme, but with the XZ background image and XZ color.
        Drawable backDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "sdk_comin")));
        DrawableCompat.setTint(backDrawable, MResource.getColor(context, "xz_color"));
        backImage.setImageDrawable(backDrawable);
    }

    /**
     * Called once from onCreateView and again on each pull to refresh; a new task is made each
     * time because an AsyncTask instance can only be executed once.
     */
    public final void getRebateData() {
        RebateTask task = new RebateTask();
        task.execute();
    }

    public class RebateTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        public ResultCode doInBackground(Void... params) {
            // Request body carries the username, or an empty string when no user is logged in,
            // plus the game id.
            JSONObject json = new JSONObject();
            try {
                json.put("username", XZSDKAppService.userInfo == null ? "" : XZSDKAppService.userInfo.username);
                json.put("gid", XZSDKAppService.gameid);
                return ApiClient.getInstance(getContext()).getRebate(json.toString());
            } catch (JSONException e) {
                // A JSON error returns null, which onPostExecute treats as a silent stop.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            // The spinner is stopped before any check, so it ends even when the request failed and
            // result is null.
            refreshLayout.setRefreshing(false);
            if (null == result) {
                return;
            }
            // Code 1 means success; any other code shows the server's msg as a toast and leaves
            // the widgets unchanged.
            if (1 == result.code) {
                String resultData = result.data;
                Logger.msg("返利" + new Gson().toJson(resultData));
                //直接返回字符串
                if (!TextUtils.isEmpty(resultData)) {
                    // The data string is parsed into a RebateBean; an empty data string leaves the
                    // screen as it was.
                    RebateBean data = new Gson().fromJson(resultData, RebateBean.class);
                    // Empty rebate text swaps in the placeholder view, so fanli "" shows skyView
                    // and hides contentText, while fanli "10%" shows that text and hides skyView.
                    if (TextUtils.isEmpty(data.getFanli())) {
                        skyView.setVisibility(View.VISIBLE);
                        contentText.setVisibility(View.GONE);
                    } else {
                        contentText.setText(data.getFanli());
                        contentText.setVisibility(View.VISIBLE);
                        skyView.setVisibility(View.GONE);
                    }
                    //设置等级
                    if (TextUtils.isEmpty(data.getVip())) {
                        // No VIP value shows the default icon; a value hides the icon and shows
                        // the value as text.
                        vipIcon.setVisibility(View.VISIBLE);
                        vipText.setVisibility(View.GONE);
                    } else {
                        vipIcon.setVisibility(View.GONE);
                        vipText.setVisibility(View.VISIBLE);
                        vipText.setText(data.getVip());
                    }
                }
            } else {
                ToastUtil.show(context, result.msg);
            }
        }
    }

    public final void bindListener() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rebate application screen gets the current game name in the "gameName"
                // extra.
                Intent intent = new Intent(context, Rebate_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("gameName", XZSDKAppService.mGameName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRebateData();
            }
        });
    }

    /**
     * Widget ids are resolved by name through MResource, so the layout must contain every one of
     * these names; getIsTypeTheme true selects the VH theme, otherwise XZ.
     */
    public final void initViews() {
        contentText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "content"));
        vipText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "text_vip"));
        vipIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "vip"));
        applyButton = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "apply"));
        rebateBg = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "rebate_bg"));
        backImage = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "back1"));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(context, "id", "smartRefresh"));
        skyView = rootView.findViewById(MResource.getIdByName(context, "id", "sdk_sky"));
        if (XZSDKAppService.getIsTypeTheme()) {
            setVhTheme();
        } else {
            setXzTheme();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getContext();
        // MResource needs context, which is why it is assigned on the line before the layout is
        // inflated.
        rootView = inflater.inflate(MResource.getIdByName(context, "layout", "rebate_fragment"), container, false);
        initViews();
        bindListener();
        // 获取返利
        getRebateData();
        return rootView;
    }
}
