/*
 * Runs a two-page rebate screen: a ViewPager with an ApplyFragment and a ProgressFragment, kept in
 * step with a RadioGroup of two tabs and two indicator views. onCreate reads the gameName extra
 * and then calls initViews. initViews looks up views by resource name, applies one of two colour
 * schemes, builds the pages with gameName as their arguments, and links page changes with tab
 * checks. bindTabListeners handles a tab losing its check. Clicks either close the screen or open
 * a web page in FloatWebActivity.
 */
package com.sdk.ijzd.activity;

import sdk.lib.core.adapter.PageAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sdk.ijzd.Base.BaseActivity;
import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.floatwindow.FloatWebActivity;
import com.sdk.ijzd.fragment.ApplyFragment;
import com.sdk.ijzd.fragment.ProgressFragment;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class Rebate_Activity extends BaseActivity implements View.OnClickListener {
	public String gameName;
	public ImageView backButton;
	public TextView compassButton;
	public RadioGroup tabGroup;
	public RadioButton applyTab, progressTab;
	public Context context;
	public View indicatorView1, indicatorView2;
	public ViewPager viewPager;
	/**
	 * List position is the page index: 0 is apply and 1 is progress. onPageSelected assumes the
	 * RadioGroup's children are in the same order.
	 */
	public List<Fragment> fragments = new ArrayList<>();

	public final void initData() {
		
	}

	/**
	 * Handles only the unchecked side: it restores the plain text colour and hides that tab's
	 * indicator. The checked side is handled in initViews, so both are needed for a tab switch to
	 * look right.
	 */
	public final void bindTabListeners() {
		applyTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					applyTab.setTextColor(Color.parseColor("#ff222328"));
					indicatorView1.setVisibility(View.INVISIBLE);
				}
			}
		});

		progressTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					progressTab.setTextColor(Color.parseColor("#ff222328"));
					indicatorView2.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public final void initViews() {
		backButton = (ImageView) findViewById(MResource.getIdByName(this.context, "id", "mBack"));
		backButton.setOnClickListener(this);
		compassButton = (TextView) findViewById(MResource.getIdByName(this.context, "id", "compass"));
		compassButton.setOnClickListener(this);

		tabGroup = (RadioGroup) findViewById(MResource.getIdByName(this.context, "id", "radio"));
		applyTab = (RadioButton) findViewById(MResource.getIdByName(this.context, "id", "apply"));
		progressTab = (RadioButton) findViewById(MResource.getIdByName(this.context, "id", "progress"));
		viewPager = (ViewPager) findViewById(MResource.getIdByName(this.context, "id", "mViewPage"));

		indicatorView1 = findViewById(MResource.getIdByName(this.context, "id", "view1"));
		indicatorView2 = findViewById(MResource.getIdByName(this.context, "id", "view2"));

		// The theme flag picks a matching text colour and indicator drawable. onPageSelected
		// checks the same flag again, so the two branches must stay in step.
		if (XZSDKAppService
				.getIsTypeTheme()) {
			applyTab.setTextColor(MResource.getColor(context, "vh_color"));
			compassButton.setTextColor(MResource.getColor(context, "vh_color"));
			indicatorView1.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "coupon_shape"));
			indicatorView2.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "coupon_shape"));
		} else {
			applyTab.setTextColor(MResource.getColor(context, "xz_color"));
			compassButton.setTextColor(MResource.getColor(context, "xz_color"));
			indicatorView1.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "coupon_shape1"));
			indicatorView2.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "coupon_shape1"));
		}

		Fragment apply = new ApplyFragment();
		Fragment progress = new ProgressFragment();
		fragments.add(apply);
		fragments.add(progress);
		viewPager.setCurrentItem(0, true);
		PageAdapter mPageAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(mPageAdapter);
		// Both pages share one Bundle, so each fragment reads the same gameName. That value is
		// null when the activity had no extras.
		Bundle bundle = new Bundle();
		bundle.putString("gameName", gameName);
		apply.setArguments(bundle);
		progress.setArguments(bundle);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Checks the RadioGroup child at the page's index. That fires the group listener
				// below, which shows the indicator for this page.
				RadioButton radioButton = (RadioButton) tabGroup.getChildAt(position);
				radioButton.setChecked(true);
				if (XZSDKAppService
						.getIsTypeTheme()) {
					radioButton.setTextColor(MResource.getColor(context, "vh_color"));

				} else {
					radioButton.setTextColor(MResource.getColor(context, "xz_color"));
				}
			}
		});

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking a tab, by a tap or from onPageSelected, moves the pager and shows that
				// tab's indicator. The previous tab's indicator is hidden by bindTabListeners.
				if (applyTab.getId() == checkedId) {
					viewPager.setCurrentItem(0, true);
					indicatorView1.setVisibility(View.VISIBLE);
				}
				if (progressTab.getId() == checkedId) {
					viewPager.setCurrentItem(1, true);
					indicatorView2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == backButton.getId()) {
			finish();
			return;
		}
		if (view.getId() == compassButton.getId()) {
			// The page URL and title travel as extras, and FLAG_ACTIVITY_NEW_TASK is set on the
			// intent.
			Intent intent = new Intent(context,FloatWebActivity.class);
			intent.putExtra("url", "https://portal.example/sdkapiv2/Agreement/fanli");
			intent.putExtra("title", "返利指南");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and gameName must both be set before initViews, which uses them for resource
		// lookups and fragment arguments.
		this.context = this;
		setContentView(MResource.getIdByName(this, "layout", "activity_rebate"));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If extras exist but lack the key, gameName falls back to an empty string.
			gameName = extras.getString("gameName", "");
		}
		initViews();
		bindTabListeners();
		initData();
	}
}
