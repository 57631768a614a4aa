/*
 * Checks the app's cold start with no stored session: the splash activity, once the main looper's
 * clock has moved on, starts the tabbed main activity and finishes itself, and the main activity
 * opens on its middle tab. The launch helper is static so that LaunchApp can reuse it to reach a
 * running main screen.
 */
package com.fenlevia.fmartandroid;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenlevia.fmartandroid.activity.MainTabActivity;
import com.fenlevia.fmartandroid.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        // Runs before each test so that the activities built below have the local cloud server to
        // send their requests to.
        Cloud.start();
    }

    /** Launches the app with no stored token and follows it to the main screen. */
    static MainTabActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 1000 ms so that delayed work posted by the splash
        // runs before its started intent is read.
        Cloud.idleFor(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The main activity is built from the very intent the splash sent, so any extras that
        // intent carries reach it.
        return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
    }

    @Test
    public void launchWithoutTokenOpensMainScreenOnShopTab() {
        MainTabActivity main = launch();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] names = {"设备", "商城", "我的"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_tab_name)).getText().toString());
        }
        // Index 1 is the middle of the three tabs; the tag string and the tab host's index are
        // both checked, so they must agree.
        assertEquals("Shop_Fragment", main.getmCurrentTab());
        assertEquals(1, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
    }
}
