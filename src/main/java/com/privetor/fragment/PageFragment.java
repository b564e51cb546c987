package com.privetor.fragment;

import android.os.Bundle;

import com.privetor.component.LoadingDialog;
import com.privetor.data.DataLoader;
import com.shizhefei.fragment.LazyFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 名称：Fragment基础封装
 */
public class PageFragment extends LazyFragment {
    /**
     * Loader and dialog are assigned only in onCreateViewLazy(Bundle), so they are null until it has run.
     */
    protected DataLoader dataLoader;
    protected LoadingDialog pageComponent;
    /**
     * Holds the last visibility hint, so page start and end events fire only on a change. A
     * repeated hint with the same value sends nothing.
     */
    protected boolean userVisible = false;
    private String pageName;
    private boolean pendingStart = false;

    /**
     * 创建时初始化数据加载器和加载框
     */
    @Override
    protected void onCreateViewLazy(final Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        dataLoader = DataLoader.getInstance(getActivity());
        pageComponent = new LoadingDialog(getActivity());
    }

    public void setPageName(String tag) {
        this.pageName = tag;
    }


    /**
     * Fragment中自己封装分发事件,需要隐藏、显示Fragment的时候调用
     * 执行统计
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (userVisible) {
            if (!isVisibleToUser) {
                MobclickAgent.onPageEnd(pageName);
            }
        } else {
            if (isVisibleToUser) {
                MobclickAgent.onPageStart(pageName);
            }
        }
        userVisible = isVisibleToUser;
    }

    /**
     * Fragment中自己封装分发事件调用的生命周期方法，暂停时结束页面统计
     */
    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        // Only a page that is visible now gets ended here. pendingStart records that, so onResumeLazy()
        // restarts just the pages this method ended.
        if (userVisible) {
            MobclickAgent.onPageEnd(pageName);
            pendingStart = true;
        }
    }

    /**
     * Fragment中自己封装分发事件调用的生命周期方法，恢复时重新开始页面统计
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        if (pendingStart) {
            MobclickAgent.onPageStart(pageName);
            pendingStart = false;
        }
    }
}
