/*
 * Builds the login screen by filling two lists side by side, the login fragments and their tab
 * titles, and handing both to a ViewPager through a PageAdapter. The adapter takes its page titles
 * from the second list. When the quick-login page is present it is added first, so the
 * account-login page is at position 1 with it and at position 0 without it.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.adapter.PageAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.fragment.LoginFragment;
import com.sdk.ijzd.fragment.LoginPasswordFragment;
import com.sdk.ijzd.fragment.LoginPhoneFragment;
import com.sdk.ijzd.fragment.RegFragment;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面: the login pages as tabs of a ViewPager, the quick-login page only when asked for.
 */
public class SDKLoginActivity extends BaseActivity {
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_sdk_login"));
        List<Fragment> fragments = new ArrayList<>();
        // Each add here is matched by an add to fragments, so titles.get(position) always names
        // the page at that position; it is final because the adapter below reads it.
        final List<String> titles = new ArrayList<>();
        if (getIntent().getBooleanExtra("isShowQuickLogin", false)) {
            fragments.add(new LoginFragment());
            titles.add("快速登录");
        }
        fragments.add(new LoginPasswordFragment());
        titles.add("账号登录");
        fragments.add(new LoginPhoneFragment());
        titles.add("手机登录");
        fragments.add(new RegFragment());
        titles.add("注册");
        viewPager = findViewById(MResource.getIdByName(this, "id", "mViewPage"));
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }
}
