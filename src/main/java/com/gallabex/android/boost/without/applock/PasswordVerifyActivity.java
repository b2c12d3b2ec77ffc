package com.gallabex.android.boost.without.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.main.MainActivitySlide;

/**
 * Asks for the app-lock PIN. The right PIN opens AppLockActivity, or, when AppLockService opened
 * this screen over a locked app, lets that app through.
 */
public class PasswordVerifyActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_LOCKED_PACKAGE = "locked_package";

    private String from = "";
    private String lockedPackage;

    @Override
    public void onBackPressed() {
        if (lockedPackage != null) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        } else if ("toolbar".equals(from) || "lock".equals(from)) {
            Intent intent = new Intent(this, MainActivitySlide.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "onback");
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_title) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_password_set);
        from = getIntent().getStringExtra("from");
        lockedPackage = getIntent().getStringExtra(EXTRA_LOCKED_PACKAGE);
        findViewById(R.id.rl_title).setOnClickListener(this);
        NumberPasswordView passwordView = (NumberPasswordView) findViewById(R.id.cv_password);
        passwordView.setMode(NumberPasswordView.MODE_VERIFY);
        passwordView.setCompletedListener(new NumberPasswordView.OnCompletedListener() {
            @Override
            public void onCompleted(boolean matched) {
                if (!matched) {
                    return;
                }
                if (lockedPackage != null) {
                    AppLockService.passedPackage = lockedPackage;
                } else {
                    Intent intent = new Intent(PasswordVerifyActivity.this, AppLockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", from);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
