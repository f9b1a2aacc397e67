/*
 * Shows the recruiter insights tips page by setting the layout, titling the action bar through
 * NavigationBarHelper and loading a bundled HTML asset into the web view.
 */
package com.draravan.cfpapp.views.tips;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.custom.NavigationBarHelper;

public class TipsQuestionsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tips_questions);

        NavigationBarHelper.setupActionBar(this, getSupportActionBar(), getTitle().toString());

        WebView webView = (WebView) findViewById(R.id.webView1);
        // The android_asset path reads from the app package, so no network is needed.
        webView.loadUrl("file:///android_asset/recruiter_insights.html");
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
