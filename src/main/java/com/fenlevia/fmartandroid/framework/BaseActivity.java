package com.fenlevia.fmartandroid.framework;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat (support) activity, so every screen has
 * getSupportFragmentManager and runs on the app's AppCompat theme.
 */
public class BaseActivity extends AppCompatActivity {
}
