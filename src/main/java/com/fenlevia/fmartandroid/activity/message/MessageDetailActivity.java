package com.fenlevia.fmartandroid.activity.message;

import android.os.Bundle;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.framework.BaseActivity;

/**
 * Shows only its layout. This screen loads no data.
 */
public class MessageDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
    }
}
