package com.fenlevia.fmartandroid.fragment.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.fragment.BackHandledFragment;

import io.synevia.sdk.fog.helper.Configuration;

/**
 * The shop tab: the shop web page in a WebView. Links open inside it, and Back goes back in its
 * page history before the activity handles Back.
 */
public class ShopFragment extends BackHandledFragment {

    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        mWebView = (WebView) view.findViewById(R.id.shop_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(Configuration.BASE_URL + "/shop");
        return view;
    }

    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
