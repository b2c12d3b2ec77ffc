/*
 * Activity that shows a web page chosen by the url_type extra, with its settings button hidden and
 * a back button that finishes it. Only the private_policy type loads a page and sets the title to
 * the privacy policy string; a missing type leaves the web view blank.
 */
package com.gallabex.android.boost.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.util.StringUtil;

public class WebActivity extends BaseActivity {

    private ImageView backView;
    private TextView titleView;
    private WebView webView;
    private ImageButton settingButton;
    private String urlType;

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.wb_privacy);
        settingButton = (ImageButton) findViewById(R.id.ib_setting);
        settingButton.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
    }

    private void loadContent() {
        // The emptiness check comes first so that equals is never called on a null urlType when
        // the intent has no url_type extra.
        if (!StringUtil.isEmpty(urlType) && urlType.equals("private_policy")) {
            webView.loadUrl("https://docs.example/privacy-policy.html");
            titleView.setText(R.string.Privacy_Policy);
        } else if (!StringUtil.isEmpty(urlType) && urlType.equals("user_exp")) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        if (intent != null) {
            urlType = intent.getStringExtra("url_type");
        }
        // initViews must run before loadContent, which uses webView and titleView.
        initViews();
        loadContent();
    }
}
