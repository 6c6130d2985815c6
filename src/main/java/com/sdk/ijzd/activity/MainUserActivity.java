/*
 * Shows a user-centre panel as a window pinned to the top-left, half the screen wide in landscape
 * and 95% wide in portrait, with five tabs each backed by a fragment created on first use. A tab
 * is chosen either by checking its radio button, which reaches onCheckedChanged through tabGroup,
 * or by tapping its icon, which goes through onClick. Both paths restyle the tab with
 * updateTabStyle and call showTab, which hides every fragment created so far and shows or adds the
 * chosen one. Per-button listeners, attached last in initViews, grey out a tab when it loses its
 * check.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.util.ScreenUtil;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.fragment.AccountFragment;
import com.sdk.ijzd.fragment.GiftFragment;
import com.sdk.ijzd.fragment.MyCouponFragment;
import com.sdk.ijzd.fragment.MyFragment;
import com.sdk.ijzd.fragment.RebateFragment;
import com.sdk.ijzd.util.MResource;

public class MainUserActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Filled in onCreate and edited again in onConfigurationChanged, so the window keeps its
     * gravity and height while only the width is recomputed.
     */
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private RadioGroup tabGroup;
    private RadioButton accountButton;
    private RadioButton rebateButton;
    private RadioButton giftButton;
    private RadioButton couponButton;
    private RadioButton myButton;
    private ImageView accountIcon;
    private ImageView rebateIcon;
    private ImageView giftIcon;
    private ImageView couponIcon;
    private ImageView myIcon;


    /**
     * Each tab fragment stays null until its tab is first shown. After that it is kept and only
     * hidden or shown, so its state survives switching between tabs.
     */
    private AccountFragment accountFragment;//账号
    private RebateFragment rebateFragment;//返利
    private GiftFragment giftFragment;//礼包
    private MyCouponFragment couponFragment;//优惠卷
    private MyFragment myFragment;//我的

    private FragmentManager fragmentManager;
    /**
     * Holds the most recent transaction; each showTab call begins, fills and commits a new one.
     */
    private FragmentTransaction transaction;

    /**
     * Set to this in onCreate before initViews, because every MResource lookup and drawable load
     * below goes through it.
     */
    private Context context;

    /**
     * Gives tab 0 the active style for the current theme, then checks it and shows it. If
     * setChecked moves the group's check, onCheckedChanged also runs and calls showTab(0) first.
     * The later showTab(0) then finds accountFragment set, so it only hides and re-shows the
     * fragment instead of adding a second one.
     */
    private void showAccountTab() {
        accountButton.setChecked(true);
        if (XZSDKAppService.getIsTypeTheme()) {
            accountButton.setTextColor(MResource.getColor(context, "vh_color"));
            accountIcon.setImageResource(MResource.getIdByName(context, "drawable", "icon_account"));
        } else {
            accountButton.setTextColor(MResource.getColor(context, "xz_color"));

            Drawable drawable = ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "icon_account"));
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, MResource.getColor(context, "xz_color"));
            accountIcon.setImageDrawable(drawable);

        }
        showTab(0);

    }

    /**
     * Index mapping: 0 account, 1 rebate, 2 gift, 3 coupon, 4 my.
     */
    private void showTab(int tabIndex) {
        transaction = fragmentManager.beginTransaction();
        // Everything is hidden first and the target is shown afterwards in the same transaction.
        // Since operations run in order, hide followed by show leaves the chosen fragment visible
        // and all others hidden.
        hideAllFragments(transaction);
        switch (tabIndex) {
            case 0:
                if (accountFragment != null) {
                    transaction.show(accountFragment);
                } else {
                    accountFragment = new AccountFragment();
                    // The field is set before the commit runs, so a second showTab(0) issued in
                    // the meantime takes the show branch rather than adding another
                    // AccountFragment to tab_content.
                    transaction.add(MResource.getIdByName(context, "id", "tab_content"), accountFragment);
                }
                break;
            case 1:
                if (rebateFragment != null) {
                    transaction.show(rebateFragment);
                } else {
                    rebateFragment = new RebateFragment();
                    transaction.add(MResource.getIdByName(context, "id", "tab_content"), rebateFragment);
                }
                break;
            case 2:
                if (giftFragment != null) {
                    transaction.show(giftFragment);
                } else {
                    giftFragment = new GiftFragment();
                    transaction.add(MResource.getIdByName(context, "id", "tab_content"), giftFragment);
                }
                break;
            case 3:
                if (couponFragment != null) {
                    transaction.show(couponFragment);
                } else {
                    couponFragment = new MyCouponFragment();
                    transaction.add(MResource.getIdByName(context, "id", "tab_content"), couponFragment);
                }
                break;
            case 4:
                if (myFragment != null) {
                    transaction.show(myFragment);
                } else {
                    myFragment = new MyFragment();
                    transaction.add(MResource.getIdByName(context, "id", "tab_content"), myFragment);
                }
                break;
            default:
                // Any index outside 0 to 4 throws here before anything is committed.
                throw new IllegalStateException("Unexpected value: " + tabIndex);
        }
        // commitAllowingStateLoss does not throw when the activity's state has already been saved;
        // in that case this tab change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides only the fragments that exist, since tabs never opened have null fields.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (accountFragment != null) {
            transaction.hide(accountFragment);
        }
        if (rebateFragment != null) {
            transaction.hide(rebateFragment);
        }
        if (giftFragment != null) {
            transaction.hide(giftFragment);
        }
        if (couponFragment != null) {
            transaction.hide(couponFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }


    @Override
    public void onClick(View v) {

        // A click on rightLayout finishes the activity. The icon comparisons below still run
        // afterwards, but against other view ids.
        if (v.getId() == rightLayout.getId()) {
            finish();
        }
        // Icon taps mirror the radio buttons: style, show, then check. If setChecked changes the
        // check, onCheckedChanged repeats the style and showTab for the same index; the repeat
        // finds the fragment already created and only shows it.
        if (v.getId() == accountIcon.getId()) {
            updateTabStyle(accountButton, accountIcon, "icon_account");
            showTab(0);
            accountButton.setChecked(true);
        } else if (v.getId() == rebateIcon.getId()) {
            updateTabStyle(rebateButton, rebateIcon, "icon_rebate");
            showTab(1);
            rebateButton.setChecked(true);
        } else if (v.getId() == giftIcon.getId()) {
            updateTabStyle(giftButton, giftIcon, "icon_gift");
            showTab(2);
            giftButton.setChecked(true);
        } else if (v.getId() == couponIcon.getId()) {
            updateTabStyle(couponButton, couponIcon, "icon_roll");
            showTab(3);
            couponButton.setChecked(true);
        } else if (v.getId() == myIcon.getId()) {
            updateTabStyle(myButton, myIcon, "icon_service");
            showTab(4);
            myButton.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id to a tab index. Any id that matches none of the five buttons, such
        // as -1 when the group's check is cleared, returns without touching the fragments.
        int tabIndex = 0;
        if (accountButton.getId() == checkedId) {
            updateTabStyle(accountButton, accountIcon, "icon_account");
            tabIndex = 0;
        } else if (rebateButton.getId() == checkedId) {
            updateTabStyle(rebateButton, rebateIcon, "icon_rebate");
            tabIndex = 1;
        } else if (giftButton.getId() == checkedId) {
            updateTabStyle(giftButton, giftIcon, "icon_gift");
            tabIndex = 2;
        } else if (couponButton.getId() == checkedId) {
            updateTabStyle(couponButton, couponIcon, "icon_roll");
            tabIndex = 3;
        } else if (myButton.getId() == checkedId) {
            updateTabStyle(myButton, myIcon, "icon_service");
            tabIndex = 4;
        } else {
            return;
        }
        showTab(tabIndex);
    }

    /**
     * Applies the selected look. When getIsTypeTheme is true, the button gets vh_color text and
     * the plain drawable named iconName. Otherwise it gets xz_color text and the same drawable,
     * wrapped with DrawableCompat and tinted xz_color. The unselected look is set separately by
     * the listeners in setupTabListeners.
     */
    private void updateTabStyle(RadioButton btn, ImageView imgView, String iconName) {
        if (XZSDKAppService.getIsTypeTheme()) {
            btn.setTextColor(MResource.getColor(context, "vh_color"));
            imgView.setImageResource(MResource.getIdByName(context, "drawable", iconName));
        } else {
            btn.setTextColor(MResource.getColor(context, "xz_color"));
            Drawable drawable = ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", iconName));
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, MResource.getColor(context, "xz_color"));
            imgView.setImageDrawable(drawable);
        }
    }

    /**
     * Same as the theme branch of updateTabStyle, fixed to the account tab.
     */
    private void setAccountActiveTheme() {
        accountButton.setTextColor(MResource.getColor(context, "vh_color"));
        accountIcon.setImageResource(MResource.getIdByName(context, "drawable", "icon_account"));
    }

    /**
     * Same as the non-theme branch of updateTabStyle, fixed to the account tab.
     */
    private void setAccountActiveDefault() {
        accountButton.setTextColor(MResource.getColor(context, "xz_color"));

        Drawable drawable = ContextCompat.getDrawable(context, MResource.getIdByName(context, "drawable", "icon_account"));
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, MResource.getColor(context, "xz_color"));
        accountIcon.setImageDrawable(drawable);
    }

    /**
     * These listeners act only when a button loses its check. They set the fixed #aab3bc text
     * colour and swap in the icon whose resource name ends in _no, for example icon_roll_no for
     * the coupon tab.
     */
    private void setupTabListeners() {

        accountButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    accountButton.setTextColor(Color.parseColor("#aab3bc"));
                    accountIcon.setImageResource(MResource.getIdByName(context, "drawable", "icon_account_no"));
                }
            }
        });
        rebateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    rebateButton.setTextColor(Color.parseColor("#aab3bc"));
                    rebateIcon.setImageResource(MResource.getIdByName(context, "drawable", "icon_rebate_no"));
                }
            }
        });
        giftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    giftButton.setTextColor(Color.parseColor("#aab3bc"));
                    giftIcon.setImageResource(MResource.getIdByName(context, "drawable", "icon_gift_no"));
                }
            }
        });
        couponButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    couponButton.setTextColor(Color.parseColor("#aab3bc"));
                    couponIcon.setImageResource(MResource.getIdByName(context, "drawable", "icon_roll_no"));
                }
            }
        });
        myButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    myButton.setTextColor(Color.parseColor("#aab3bc"));
                    myIcon.setImageResource(MResource.getIdByName(context, "drawable", "icon_service_no"));
                }
            }
        });
    }


    /**
     * Order matters here: views and listeners are bound first, fragmentManager is set before
     * showAccountTab needs it, and the uncheck listeners come last.
     */
    public void initViews() {

        leftLayout = (LinearLayout) findViewById(MResource.getIdByName(context, "id", "rl_left"));
        leftLayout.setOnClickListener(this);
        rightLayout = (LinearLayout) findViewById(MResource.getIdByName(context, "id", "right"));
        rightLayout.setOnClickListener(this);

        tabGroup = (RadioGroup) findViewById(MResource.getIdByName(context, "id", "radio"));
        accountButton = (RadioButton) findViewById(MResource.getIdByName(context, "id", "account"));
        rebateButton = (RadioButton) findViewById(MResource.getIdByName(context, "id", "rebate"));
        giftButton = (RadioButton) findViewById(MResource.getIdByName(context, "id", "gift"));
        couponButton = (RadioButton) findViewById(MResource.getIdByName(context, "id", "coupon"));
        myButton = (RadioButton) findViewById(MResource.getIdByName(context, "id", "my"));


        accountIcon = (ImageView) findViewById(MResource.getIdByName(context, "id", "image_account"));
        rebateIcon = (ImageView) findViewById(MResource.getIdByName(context, "id", "image_rebate"));
        giftIcon = (ImageView) findViewById(MResource.getIdByName(context, "id", "image_gift"));
        couponIcon = (ImageView) findViewById(MResource.getIdByName(context, "id", "image_coupon"));
        myIcon = (ImageView) findViewById(MResource.getIdByName(context, "id", "image_my"));

        accountIcon.setOnClickListener(this);
        rebateIcon.setOnClickListener(this);
        giftIcon.setOnClickListener(this);
        couponIcon.setOnClickListener(this);
        myIcon.setOnClickListener(this);


        tabGroup.setOnCheckedChangeListener(this);

        // Must be assigned before showAccountTab, because showTab begins its transaction on it.
        fragmentManager = getSupportFragmentManager();

        if (XZSDKAppService.getIsTypeTheme()) {
            setAccountActiveTheme();
        } else {
            setAccountActiveDefault();
        }
        showAccountTab();

        // Attached only after the first selection, so setting up tab 0 triggers none of the
        // uncheck handlers.
        setupTabListeners();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the tab fields start empty, so showTab adds each tab's
        // fragment again. The checked tab is still restored with the views.
        super.onCreate(null);
        // A touch outside this window finishes the activity.
        setFinishOnTouchOutside(true);
        context = this;
        this.setContentView(MResource.getIdByName(getApplication(), "layout", "activity_user_center1"));

        Configuration configuration = this.getResources().getConfiguration();
        layoutParams = getWindow().getAttributes();
        // The width is a fraction of ScreenUtil's screen width. For example, if it reports 1920 in
        // landscape, the window is 960 wide; if it reports 1080 in portrait, the window is 1026
        // wide.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 横屏占屏幕宽度的一半，竖屏占95%
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutParams.width = (int) ((0.5) * ScreenUtil.getScreenWidth(this));
        else
            layoutParams.width = (int) ((0.95) * ScreenUtil.getScreenWidth(this));
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        getWindow().setAttributes(layoutParams);

        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the activity handles a configuration change itself instead of being recreated.
        // It reapplies the 50% or 95% width rule to the stored layoutParams using the new
        // orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutParams.width = (int) ((0.5) * ScreenUtil.getScreenWidth(context));
        else
            layoutParams.width = (int) ((0.95) * ScreenUtil.getScreenWidth(context));
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
