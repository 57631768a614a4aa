package com.fenlevia.fmartandroid.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets TabHost.TabSpec run its own code (see RealTabHost). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
