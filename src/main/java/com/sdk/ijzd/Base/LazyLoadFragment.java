/*
 * Fragment that inflates its layout from getLayoutId, lets the subclass wire its views, then loads
 * data whenever the page is both created and visible. tryLoad is the single gate: onCreateView and
 * setUserVisibleHint both call it, and isViewCreated makes any call before inflation do nothing.
 */
package com.sdk.ijzd.Base;

import sdk.lib.core.util.ToastUtil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyLoadFragment extends Fragment  {
  /**
   * 布局文件id
   * @return id
   */
  public abstract int getLayoutId();


  public abstract void loadData();

  /**
   * 得到依附的activity(防止isDetach后, activity为null)
   */
  public Context context;
  public boolean isViewCreated = false;
  public boolean isLoaded = false;
  public View rootView;

  public View getRootView() {
    return rootView;
  }

  public <T extends View> T findView(int resId) {
    return getRootView().findViewById(resId);
  }


  public abstract void initViews();


  //判断是否显示，从而决定是否加载数据。
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    tryLoad();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    context = getContext();
    rootView = inflater.inflate(getLayoutId(), container, false);
    isViewCreated = true;
    initViews();
    tryLoad();
    return rootView;
  }

  public final void tryLoad() {
    if (!isViewCreated) {
      return;
    }

    // The visible hint defaults to true, so outside a pager data loads in onCreateView; loadData
    // also runs again each time the page becomes visible, not just once.
    if (getUserVisibleHint()) {
      loadData();
      //完成后，标志位置true
      isLoaded = true;

    } else {
      if (isLoaded) {
        onInvisible();
      }
    }
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Both flags are reset so a rebuilt view loads afresh, and a hint arriving before the rebuild
    // does nothing.
    isViewCreated = false;
    isLoaded = false;
  }

  public void onInvisible() {

  }

  public void showToast(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      ToastUtil.show(context, msg);
    }
  }
}
