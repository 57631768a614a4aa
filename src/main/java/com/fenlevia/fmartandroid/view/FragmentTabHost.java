package com.fenlevia.fmartandroid.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * TabHost whose tabs are support fragments shown in one container. Each tab's fragment is added
 * the first time its tab is chosen; after that, switching tabs hides and shows the fragments (so
 * they keep their state and get onHiddenChanged). Fragment work starts once the host is attached
 * to its window, so only the tab current at that time is created then.
 * The host's layout holds a TabWidget with id android:id/tabs, an empty FrameLayout with id
 * android:id/tabcontent (TabHost.setup needs it) and the fragment container.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private TabHost.OnTabChangeListener mOnTabChangeListener;
    private boolean mAttached;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Gives every tab an empty content view; the fragments live in the container.
     */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnTabChangedListener(this);
    }

    /**
     * Must run before addTab. containerId is the view the fragments are put in.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
    }

    /**
     * Adds a tab whose content is a fragment of class clss, made with args when first shown and
     * tagged with the tab's tag.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // After the activity is recreated its fragment manager already holds the tab's fragment.
        info.fragment = mFragmentManager.findFragmentByTag(info.tag);
        mTabs.add(info);
        addTab(tabSpec);
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            showTab(tabId);
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        if (showTab(getCurrentTabTag())) {
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    /**
     * Shows the tab's fragment (adding it if needed) and hides the other tabs' fragments.
     * Returns whether a transaction was committed.
     */
    private boolean showTab(String tabId) {
        if (mFragmentManager == null || tabId == null) {
            return false;
        }
        FragmentTransaction ft = null;
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                if (tab.fragment == null) {
                    ft = ft != null ? ft : mFragmentManager.beginTransaction();
                    tab.fragment = Fragment.instantiate(mContext, tab.clss.getName(), tab.args);
                    ft.add(mContainerId, tab.fragment, tab.tag);
                } else if (tab.fragment.isHidden()) {
                    ft = ft != null ? ft : mFragmentManager.beginTransaction();
                    ft.show(tab.fragment);
                }
            } else if (tab.fragment != null && !tab.fragment.isHidden()) {
                ft = ft != null ? ft : mFragmentManager.beginTransaction();
                ft.hide(tab.fragment);
            }
        }
        if (ft == null) {
            return false;
        }
        ft.commit();
        return true;
    }
}
