/*
 * Screen where the user creates the app-lock password through NumberPasswordView, whose completion
 * callback reports whether the entry matched. A match stores "is_password_set" as true, opens
 * AppLockActivity with the same "from" extra, and finishes this screen. Back navigation returns to
 * MainActivitySlide when the screen was opened from "toolbar" or "lock". A usage event tagged with
 * the country from LocationInfoBean is sent on each creation.
 */
package com.gallabex.android.boost.without.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned here but not read anywhere in this class.
     */
    private int passwordMode = 1;
    private NumberPasswordView passwordView;
    private String from = "";

    /**
     * Literal-first equals keeps this working when the "from" extra was absent and from is null.
     * In the two named cases the main screen is started with CLEAR_TOP before the normal back
     * handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if("toolbar".equals(from) || "lock".equals(from)) {
            Intent intent = new Intent(SetPasswordActivity.this, MainActivitySlide.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "onback");
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_password_set);
        // Replaces the "" default with null when the launching intent carries no "from" extra.
        from = getIntent().getStringExtra("from");
        // The title bar acts as a back button through onClick.
        findViewById(R.id.rl_title).setOnClickListener(this);
        passwordView = (NumberPasswordView) findViewById(R.id.cv_password);
        passwordView.setCompletedListener(new NumberPasswordView.OnCompletedListener() {
            @Override
            public void onCompleted(boolean matched) {
                // A false result does nothing here, so the user stays on this screen.
                if (matched) {
                    AppUtils.setBoolean(SetPasswordActivity.this, "is_password_set", true);
                    Intent intent = new Intent(SetPasswordActivity.this, AppLockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", from);
                    startActivity(intent);
                    SetPasswordActivity.this.finish();
                }
            }
        });

        LocationInfoBean locationInfo = new LocationInfoBean(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("country", locationInfo.getCountryOrDefault());
        MobclickAgent.onEvent(this, "applock_setpsw_activity", map);
    }
}
