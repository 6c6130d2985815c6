/*
 * Base fragment that caches its Context when the view is built and runs the subclass's initView
 * once onViewCreated fires, so initView can assume the view exists; it also carries public order
 * fields with a default cid of "0".
 */
package com.sdk.ijzd.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment  {

    public Context context;

    public String cid = "0";
    public double orderMoney;
    public double orderPayMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    //加载视图控件
    public abstract void initView();




}
