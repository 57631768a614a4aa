/*
 * Hosts the app's three main tabs and a left sliding menu. Tabs are built from parallel arrays
 * indexed by position, open on the shop tab, and the selected tag is kept for getmCurrentTab. The
 * menu holds LeftFragment and asks OnRefreshSlideManager to refresh when it finishes opening or
 * when an add-device result returns a uuid. Back presses go first to the fragment registered
 * through setSelectedFragment, then to the fragment back stack, then to default handling.
 */
package com.fenlevia.fmartandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.fragment.BackHandledFragment;
import com.fenlevia.fmartandroid.fragment.LeftFragment;
import com.fenlevia.fmartandroid.fragment.tab.DeviceFragment;
import com.fenlevia.fmartandroid.fragment.tab.MineFragment;
import com.fenlevia.fmartandroid.fragment.tab.ShopFragment;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.listener.BackHandledInterface;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.utils.ScreenUtils;
import com.fenlevia.fmartandroid.view.FragmentTabHost;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MainTabActivity extends BaseActivity implements BackHandledInterface {
    /**
     * fragmentArray, mImageArray, mTextviewArray and mValuesArray match by index; initTabHost
     * loops over fragmentArray.length, so each other array needs at least that many entries or
     * lookups throw.
     */
    private Class fragmentArray[] = {DeviceFragment.class, ShopFragment.class, MineFragment.class};
    private int mImageArray[] = {R.drawable.maintab_1_selector, R.drawable.maintab_2_selector, R.drawable.maintab_3_selector};
    private String mTextviewArray[] = {"设备", "商城",  "我的"};
    private FragmentTabHost mTabHost;
    private LayoutInflater layoutInflater;
    private String[] mValuesArray = null;
    private String mCurrentTab;
    /**
     * Set by a fragment through setSelectedFragment; while null, back presses go straight to the
     * back-stack check.
     */
    private BackHandledFragment mBackHandedFragment;
    /**
     * Checked in onActivityResult; the add-device screen has to be started with this same code for
     * its result to be read.
     */
    private static final int REQUEST_CODE_ADD_DEVICE = 1000;

    public SlidingMenu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintab);
        initTabHost();
        loadMenu();
    }

    private void initTabHost()
    {
        layoutInflater = LayoutInflater.from(this);
        if (mValuesArray == null) {
            mValuesArray = new String[]{"Device_Fragment", "Shop_Fragment", "Mine_Fragment"};
        }
        mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        // setup has to precede addTab; it binds tab content to main_frame through the support
        // fragment manager.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.main_frame);

        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mValuesArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // Each tab view carries its tag string and gets the shared background selector.
            mTabHost.getTabWidget().getChildAt(i).setTag(mValuesArray[i]);
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.maintab_bg);
        }
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                mCurrentTab = s;
            }
        });
        /* 初始化时选中商城tab */
        setCurrentTab("Shop_Fragment");
    }

    private void  loadMenu(){
        int screenWidth = ScreenUtils.getScreenWidth(this);
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setFadeEnabled(false);//不渐变
        // With margin touch mode only a swipe from the screen edge drags the menu open.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // Integer math: a 1080 px wide screen gives 1080*72/100 = 777 px.
        menu.setBehindWidth(screenWidth*72/100);
        menu.setBackgroundColor(Color.TRANSPARENT);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
        menu.setMenu(R.layout.fragment_left);
        // Tagged "left_frg" so it can be found again by that tag; replace leaves one LeftFragment
        // in left_frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.left_frame, new LeftFragment(), "left_frg").commit();
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
            }
        });
        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // Uses the no-argument refresh each time the menu finishes opening.
                OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
            }
        });
    }

    /*给Tab加载图标视图*/
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        TextView tv_tab_name = (TextView) view.findViewById(R.id.tv_tab_name);
        tv_tab_name.setText(mTextviewArray[index]);
        Drawable mDrawable = getResources().getDrawable(mImageArray[index]);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here; zero bounds would draw nothing.
        mDrawable.setBounds(0,0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        tv_tab_name.setCompoundDrawables(null, mDrawable,null,null);
        return view;
    }

    public void setCurrentTab(String tag){
        mTabHost.setCurrentTabByTag(tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns the view to its content so the menu is closed as the activity goes.
        if(menu.isSlidingEnabled()) {
            menu.showContent();
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment returning true consumes the press; otherwise one back-stack entry is popped,
        // and only an empty stack lets the activity finish by default.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }

    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_DEVICE:
                if(resultCode == Activity.RESULT_OK){
                    // Only RESULT_OK is read, and its intent must carry a "uuid" extra, which goes
                    // to the refresh manager's uuid variant.
                    String uuid = data.getStringExtra("uuid");
                    OnRefreshSlideManager.getInstance().doOnRefreshSlideListener(uuid);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tag last reported by the change listener, or null if none has fired.
     */
    public String getmCurrentTab() {
        return mCurrentTab;
    }


}
