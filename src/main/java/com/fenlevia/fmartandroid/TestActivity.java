/*
 * Shows the test layout and caps its touch view at four times zoom.
 */
package com.fenlevia.fmartandroid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mxchip.roobitmap.AreaRoomView;
import com.mxchip.roobitmap.TouchView;

public class TestActivity extends AppCompatActivity {

    private TouchView mTouchImgView;
    private AreaRoomView mMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mTouchImgView = (TouchView) findViewById(R.id.touch_view);
        // The cap is set right after lookup, so it holds before any gesture reaches the view.
        mTouchImgView.setMaxZoom(4f);
    }
}
