/*
 * Shows the recharge screen as two swipeable pages tied to a two-button radio group, taking an
 * optional "money" amount from the launching intent. Selecting a page checks the matching radio
 * button in theme colour. Checking a button moves the pager and shows that tab's underline. Each
 * button's own listener resets its text colour and hides its underline when it becomes unchecked.
 * setListeners must run after initViews because it uses the buttons and lines found there.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.adapter.PageAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.fragment.MyCouponFragment;
import com.sdk.ijzd.fragment.PayListFragment;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs: page 0 is PayListFragment built with the amount passed in, and page 1 is
 * MyCouponFragment. The radio buttons and the ViewPager are kept in step in both directions.
 */
public class Pay_List extends BaseActivity {
    public RadioButton accountRadio;
    public RadioButton rebateRadio;
    public View accountLine;
    public View rebateLine;
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Left null when the intent has no extras or no "money" key, and handed to
     * PayListFragment.newInstance as is.
     */
    public String money;//充值金额
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(MResource.getIdByName(this, "layout", "activity_pay_list"));
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            money = bundle.getString("money");
        }
        initViews();
        setListeners();
        initData();
    }

    public final void initViews() {
        RadioGroup radioGroup = (RadioGroup)this.findViewById(MResource.getIdByName(this, "id", "radio"));
        accountRadio = (RadioButton)findViewById(MResource.getIdByName(this, "id", "account"));
        rebateRadio = (RadioButton)findViewById(MResource.getIdByName(this, "id", "rebate"));
        accountLine = findViewById(MResource.getIdByName(this,"id","view1"));
        rebateLine = findViewById(MResource.getIdByName(this,"id","view2"));
        // Only the first tab gets the theme colour up front, since it is the starting tab; both
        // underlines get the theme's drawable.
        boolean isTheme = XZSDKAppService.getIsTypeTheme();
        if (isTheme) {
            accountRadio.setTextColor(MResource.getColor(this,"vh_color"));
            accountLine.setBackgroundResource(MResource.getIdByName(this,"drawable","coupon_shape"));
            rebateLine.setBackgroundResource(MResource.getIdByName(this,"drawable","coupon_shape"));
        }else {
            accountRadio.setTextColor(MResource.getColor(this,"xz_color"));
            accountLine.setBackgroundResource(MResource.getIdByName(this,"drawable","coupon_shape1"));
            rebateLine.setBackgroundResource(MResource.getIdByName(this,"drawable","coupon_shape1"));
        }
        ViewPager viewPager = (ViewPager)this.findViewById(MResource.getIdByName(this, "id", "mViewPage"));
        // The order of adding fixes the page indexes, 0 for the pay list and 1 for coupons. The
        // radio listeners below use those same indexes.
        fragments.add(PayListFragment.newInstance(money));
        fragments.add(MyCouponFragment.newInstance());
        viewPager.setCurrentItem(0, true);
        PageAdapter mTabAdapter = new PageAdapter(this.getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mTabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is used as a child index of the radio group, so the group's
                // children must be exactly the two buttons in page order. Any other child view
                // would break the RadioButton cast.
                RadioButton radio = (RadioButton)radioGroup.getChildAt(position);
                if (XZSDKAppService.getIsTypeTheme()) {
                    radio.setTextColor(MResource.getColor(Pay_List.this, "vh_color"));
                }else {
                    radio.setTextColor(MResource.getColor(Pay_List.this, "xz_color"));
                }
                // Checking here fires the group listener, which moves the pager to the same page
                // and shows its line. It also unchecks the other button, whose own listener greys
                // it and hides its line.
                radio.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // A tab tap only moves the pager and shows the line; the new tab's colour is set
                // by onPageSelected once the page changes.
                if (accountRadio.getId() == checkedId) {
                    viewPager.setCurrentItem(0, true);
                    accountLine.setVisibility(View.VISIBLE);
                }
                if (rebateRadio.getId() == checkedId) {
                    viewPager.setCurrentItem(1, true);
                    rebateLine.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public final void setListeners() {
        this.findViewById(MResource.getIdByName(this, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the unchecked case is handled here; a checked tab gets its colour and line
                // from onPageSelected and the group listener.
                if (!isChecked) {
                    accountRadio.setTextColor(Color.parseColor("#ff222328"));
                    accountLine.setVisibility(View.INVISIBLE);
                }
            }
        });
        rebateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    rebateRadio.setTextColor(Color.parseColor("#ff222328"));
                    rebateLine.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    
    /**
     * Called last from onCreate; it does nothing, since both pages get their data from their own
     * fragments.
     */
    public final void initData() {
    }
}
