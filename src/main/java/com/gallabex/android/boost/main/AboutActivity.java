/*
 * Shows the about screen: onCreate fills the version label from AppUtils.getVersionName and makes
 * the title bar close the screen when tapped.
 */
package com.gallabex.android.boost.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.util.AppUtils;

/**
 * 关于Activity
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Only the title bar registers this listener, so any other id falls to default and nothing
        // happens.
        switch (v.getId()) {
            case R.id.ll_title:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.ll_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_version_name)).setText(AppUtils.getVersionName());
    }
}
