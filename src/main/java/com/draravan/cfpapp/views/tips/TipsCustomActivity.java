package com.draravan.cfpapp.views.tips;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.NavigationBarHelper;

/**
 * Shows one tip's page: the "url" extra in a WebView, with the "title" extra as the bar title.
 */
public class TipsCustomActivity extends AppCompatActivity {

    private String mTipTitle;
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tips_custom);

        mTipTitle = getIntent().getStringExtra("title");
        NavigationBarHelper.setupActionBar(this, getSupportActionBar(), mTipTitle);

        WebView webView = (WebView) findViewById(R.id.webView1);
        // Links in the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        cfpAnalytics.tagScreen(this, CFPAnalyticsScreen.FAIR_TIP_DETAIL);
        cfpAnalytics.logTipsScreenViewed(CFPAnalyticsScreen.FAIR_TIP_DETAIL, mTipTitle);
    }
}
