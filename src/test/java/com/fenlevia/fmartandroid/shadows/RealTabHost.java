package com.fenlevia.fmartandroid.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's built-in TabHost shadow keeps the tab indicators out of the
 * TabWidget, where MainTabActivity looks them up.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
