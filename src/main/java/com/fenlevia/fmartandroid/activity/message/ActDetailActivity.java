/*
 * Shows an activity detail page. The link passed as the "url" intent extra loads in a WebView with
 * JavaScript enabled, and the action-bar back button finishes the screen.
 */
package com.fenlevia.fmartandroid.activity.message;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.framework.BaseActivity;

public class ActDetailActivity extends BaseActivity implements View.OnClickListener 
{
    private TextView mTvTitle;        //操作栏标题
    private LinearLayout mBack;      //操作栏回退
    private WebView mWvActDetail;
    private String mUrl;            //活动详情链接
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_detail);
        initView();
        initListener();
        initData();
    }

    public void initView() 
    {
        mTvTitle = (TextView) findViewById(R.id.actionbar_title);
        mBack = (LinearLayout) findViewById(R.id.actionbar_back);
        mWvActDetail = (WebView) findViewById(R.id.wv_act_detail);
    }

    public void initListener()
    {
        mBack.setOnClickListener(this);
    }

    public void initData()
    {
        mTvTitle.setText(getString(R.string.activities_message_detail));
        // ActMessageActivity builds this link from Configuration.ACT_DETAIL and the tapped
        // message's id.
        mUrl = getIntent().getStringExtra("url");
        WebSettings webSettings = mWvActDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWvActDetail.loadUrl(mUrl);
        // Every link the page follows is loaded in this same WebView, so the user stays on this
        // screen. The method then returns WebViewClient's own result.
        mWvActDetail.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId())
        {
            case R.id.actionbar_back:
            {
                finish();
                break;
            }
        }
    }
}
