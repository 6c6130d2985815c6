/*
 * Shows the current user's processing-progress entries for the current game, with copy and apply
 * actions on each entry. onCreateView reads gameName from the arguments and setUpViews builds the
 * list, adapter and listeners over progressList. loadData, a swipe refresh and a result of 200
 * from ApplyActivity all call loadProgress, which shows a loading dialog and starts a
 * ProgressLoadTask. The task's onPostExecute closes the dialog, stops the spinner and, on success,
 * replaces progressList. onDestroyView detaches rootView from its parent.
 */
package com.sdk.ijzd.fragment;

import sdk.lib.core.adapter.ProgressAdapter;
import sdk.lib.core.util.ApiClient;
import sdk.lib.core.util.LoadingDialog;
import sdk.lib.core.util.ToastUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseLazyFragment;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.activity.ApplyActivity;
import com.sdk.ijzd.domain.ProgressBean;
import com.sdk.ijzd.domain.ResultCode;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理进度
 */
public class ProgressFragment extends BaseLazyFragment {

    /**
     * Inflated in onCreateView and removed from its parent in onDestroyView.
     */
    public View rootView;
    /**
     * Read from the "gameName" argument; with no arguments it stays null, and the label then reads
     * "游戏名:null".
     */
    public String gameName;
    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    public List<ProgressBean> progressList;

    public TextView gameNameView;

    public ProgressAdapter adapter;

    public View emptyView;

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {
        loadProgress();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also assigns the inherited context field, which setUpViews and the adapter callbacks
        // use, so it must come before them.
        rootView = inflater.inflate(MResource.getIdByName(context = getContext(), "layout", "fragment_progress"), null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to an empty string when the bundle lacks the key.
            gameName = bundle.getString("gameName", "");
        }
        setUpViews();//初始化
        return rootView;
    }

    /**
     * 加载处理进度
     */
    public final void loadProgress() {
        // Every load, swipe refreshes included, shows this dialog; the task's onPostExecute
        // dismisses it.
        LoadingDialog.show(getContext(), "正在加载...");
        new ProgressLoadTask().execute();
    }

    /**
     * 初始化
     */
    public final void setUpViews() {


        refreshLayout = rootView.findViewById(MResource.getIdByName(context, "id", "smartRefresh"));

        // Created before the adapter, which is built over this list.
        progressList = new ArrayList<>();
        gameNameView = rootView.findViewById(MResource.getIdByName(context, "id", "game_name"));
        listView = rootView.findViewById(MResource.getIdByName(context, "id", "mListView"));
        emptyView = rootView.findViewById(MResource.getIdByName(context, "id", "sdk_sky"));
        adapter = new ProgressAdapter(context, progressList);
        listView.setAdapter(adapter);
        // Set once here, so the label shows the gameName read just before setUpViews was called.
        gameNameView.setText("游戏名:" + gameName);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProgress();

            }
        });

        // onCopy puts an entry's text on the clipboard and onApply opens ApplyActivity for an
        // entry.
        adapter.setOnActionListener(new ProgressAdapter.OnActionListener() {
            @Override
            public void onCopy(String content) {
                // Above Honeycomb the content clipboard takes a plain-text ClipData; older
                // versions use the text-only android.text.ClipboardManager.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("simple text", content));
                    ToastUtil.show(context, "复制成功，请尽快使用");

                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content);
                    ToastUtil.show(context, "复制成功，请尽快使用");
                }
            }

            @Override
            public void onApply(String progressJson) {
                // Opens the apply screen with the item's ProgressBean JSON under "data1", which
                // ApplyActivity reads. Request code 1 is matched in onActivityResult.
                Intent intent = new Intent(context, ApplyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data1", progressJson);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when ApplyActivity, started with request code 1, finishes with result 200.
        if (requestCode == 1 && resultCode == 200) {
            loadProgress();
        }
    }

    /**
     * 获取处理进度异步任务
     */
    public class ProgressLoadTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        public ResultCode doInBackground(Void... voids) {

            JSONObject object = new JSONObject();

            try {

                // The request body carries the username under "u" and the game id under "g".
                object.put("u", XZSDKAppService.userInfo.username);
                object.put("g", XZSDKAppService.gameid);
                // On success the parsed entries come back in progressBeanList of the returned
                // ResultCode.
                return ApiClient.getInstance(getContext()).getProgressList(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // Any exception from dismiss is caught and printed so the result below is still
            // handled.
            if (LoadingDialog.isShowing()) {
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null result stops the spinner and returns, keeping the previous entries and empty
            // view.
            if (resultCode == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            if (1 == resultCode.code) {//成功
                refreshLayout.setRefreshing(false);

                List<ProgressBean> mList = resultCode.progressBeanList;

                // A success with no list leaves the old entries shown; otherwise they are fully
                // replaced and the game name label is made visible.
                if (mList != null) {
                    gameNameView.setVisibility(View.VISIBLE);
                    if (progressList != null) progressList.clear();
                    progressList.addAll(mList);
                    emptyView.setVisibility(progressList.size() > 0 && progressList != null ?
                            View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }


            } else {
                //显示无数据视图
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);

            }


        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the inflated root from its container so the view has no parent once the
        // fragment's view is destroyed.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
    }
}
