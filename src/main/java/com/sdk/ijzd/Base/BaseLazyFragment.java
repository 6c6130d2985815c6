package com.sdk.ijzd.Base;

import android.util.Log;

/**
 * With lazyEnabled, loading only happens on the second tryLoad call; without it, on the first.
 * Callbacks follow the page's visible hint, which is only acted on while lazyEnabled is true.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    public boolean isLoaded;//标志位，标志已经初始化完成。

    //是否使用懒加载，用于动态设置加载时机
    public boolean lazyEnabled = true;

    public boolean firstResume = true;

    public boolean firstVisible = true;

    public boolean firstHidden = true;



    /**
     * 得到准确id后执行需要做的操作
     * 把初始化数据的方法放到这里
     */
    public abstract void loadData();

    /**
     *  在这里初始化布局控件
     *  如：  搜索，取消按钮的监听
     */
    public abstract void initViews();

    @Override
    public void initView() {
        initViews();
        tryLoad();
    }

    public void onFirstHidden() {}

    /**
     * 所在的ViewPager，下一次显示这个Fragment时会回调
     */
    public void onVisible() {
        loadData();
    }

    public void onHiddenAfterFirst() {}

    public void onResumeVisible() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view goes through the two-step tryLoad and the first-visible and
        // first-hidden callbacks again.
        isLoaded = false;
        firstVisible = true;
        firstResume = true;
        firstHidden = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing while this page is the visible one counts as hiding it.
        if (lazyEnabled && getUserVisibleHint()) {
            onHiddenAfterFirst();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lazyEnabled) {
            // The first resume is skipped because the first showing goes through
            // setUserVisibleHint. Later resumes while visible call onResumeVisible.
            if (firstResume) {
                firstResume = false;
            } else {
                if (getUserVisibleHint()) {
                    onResumeVisible();
                }
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (lazyEnabled) {
            if (isVisibleToUser) {
                if (firstVisible) {
                    firstVisible = false;
                      tryLoad(); //获取数据
                        //加载数据多一步判断（对其他非懒加载的fragment进行过滤）
                } else {
                    onResumeVisible();
                }
            } else {
                if (firstHidden) {
                    firstHidden = false;
                    onFirstHidden();
                } else {
                    onHiddenAfterFirst();
                }
            }
        } else {
            Log.d("canLazyLoad", "canLazyLoad");
        }
    }

    /**
     * The first call only marks the flag; the next call runs onVisible and so loadData. With
     * initView and the first visible hint as callers, data loads only once the view exists and the
     * page has been shown, whichever comes last. Without lazyEnabled only initView calls it, and
     * that call loads.
     */
    public  synchronized void tryLoad() {
            if (isLoaded || !lazyEnabled) {
                onVisible();
            } else {
                isLoaded = true;
            }
    }

}
