package com.gallabex.android.boost.without.unlock;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.util.SizeFormatter;
import com.gallabex.android.boost.main.SplashActivity;
import com.gallabex.android.boost.without.lock.ScreenStateMonitor;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UnLockCleanActivity extends BaseActivity {
    /**
     * Moves on when the 4000 ms rotate set finishes.
     */
    Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            navigateNext();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private Intent nextIntent;
    private ImageView ovalImage;
    private AnimatorSet rotateSet;
    private ImageView circleImage;
    private Dialog dialog;

    private View adView = null;
    private LocationInfoBean locationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When unlock handling is blocked, the activity finishes before any layout, ad preload or
        // analytics work.
        if (ScreenStateMonitor.isUnlockBlocked(this)) {
            finish();
        } else {
            AdPreferences.setUnlockTime(getApplicationContext(), System.currentTimeMillis());
            AdPreferences.setUnlockTimeInterval(getApplicationContext(), System.currentTimeMillis());
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_unlock_clean);
            // Preloads ad slot 9 so it has the length of the animation to become ready before
            // navigateNext.
            AdCacheService.preload(9);

            locationInfo = new LocationInfoBean(this);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("country", locationInfo.getCountryOrDefault());
            MobclickAgent.onEvent(getStatContext(), getEventId(), params);

            String readable = SizeFormatter.formatSize(SizeFormatter.getCurJunkSize(this), this);
            nextIntent = new Intent(this, SplashActivity.class);
            nextIntent.putExtra("size", readable);
            nextIntent.putExtra("from", "desktop");
            nextIntent.putExtra("to", getNextActivityName());
            nextIntent.putExtra("AD_POSITION", getAdPosition());

            initDialog();
            final TextView progressText = (TextView) findViewById(R.id.tv_progress_val);
            ovalImage = (ImageView) findViewById(R.id.iv_enternal_oval);
            circleImage = (ImageView) findViewById(R.id.iv_circle_bottom);

            // The keyframes are -1, 359, 719, … up to 3239 (i = 9), which is about nine full turns
            // over the set's duration.
            float[] values = new float[10];
            for (int i = 0; i < values.length; i++) {
                values[i] = 360 * i - 1;
            }
            ObjectAnimator circleAnimator = ObjectAnimator.ofFloat(circleImage, View.ROTATION, values);

            ObjectAnimator ovalAnimator = ObjectAnimator.ofFloat(ovalImage, View.ROTATION, 0, 1);
            ovalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    // The animated value runs from 0 to 1, so the label shows 0% to 100%. For
                    // example, 0.456 rounds to 46%.
                    int currentProgress = Math.round(value * 100);
                    progressText.setText(currentProgress + "%");
                }
            });

            rotateSet = new AnimatorSet();
            rotateSet.playTogether(ovalAnimator, circleAnimator);
            rotateSet.setDuration(4000);
            rotateSet.setInterpolator(new LinearInterpolator());
            rotateSet.addListener(animationListener);
            rotateSet.start();
        }
    }

    /**
     * Subclasses override these four hooks to change the analytics source, the event, the next
     * screen and the ad slot.
     */
    protected BaseActivity getStatContext() {
        return this;
    }

    protected String getEventId() {
        return "entry_unlock_activity_count";
    }

    protected String getNextActivityName() {
        return UnLockFinishActivity.class.getSimpleName();
    }

    protected int getAdPosition() {
        return 9;
    }

    /**
     * The ad dialog is used only for slot 9 when the remote flag is on. In every other case the
     * activity starts SplashActivity with the extras set in onCreate and finishes.
     */
    private void navigateNext() {
        if (AdPreferences.isRemoteOutShown(getApplicationContext())
                && getAdPosition() == 9) {
            findViewById(R.id.container).setVisibility(View.GONE);
            showAdDialog();
        } else {
            if (null != nextIntent) {
                startActivity(nextIntent);
            }
            finish();
        }
    }

    public void initDialog() {
        dialog = new Dialog(this, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The dialog's width is set after show() so that it spans the full screen width.
     */
    private void showAdDialog() {
        adView = LayoutInflater.from(this).inflate(R.layout.dialog_unlock_clean, null);
        ViewGroup adContainer = (ViewGroup) adView.findViewById(R.id.advertisement);
        AdCacheService.showAdInto(9, adContainer);

        if (adView != null) {
            dialog.setContentView(adView);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.mystyle);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = AppUtils.getScreenSize(this)[0];
            dialog.getWindow().setAttributes(params);
        }
        // Closing the ad dialog finishes the activity, so there is no further navigation after the
        // ad.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the slot preloaded in onCreate. The animation is cancelled without its listener,
        // so leaving early opens no next screen, and a showing ad dialog is closed with no finish.
        AdCacheService.release(9);
        if (null != rotateSet) {
            rotateSet.removeListener(animationListener);
            rotateSet.cancel();
        }
        if (null != dialog) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
