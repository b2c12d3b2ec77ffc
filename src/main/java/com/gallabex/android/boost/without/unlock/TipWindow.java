package com.gallabex.android.boost.without.unlock;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.inside.progress.bean.AnimationEndAdapter;
import com.gallabex.android.boost.without.lock.ScreenStateMonitor;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Eagerly created singleton that shows a swipeable tip as a system overlay at the top of the
 * screen.
 */
public class TipWindow implements TipPagerAdapter.TipClickListener {

    private static final TipWindow instance = new TipWindow();

    private WindowManager windowManager;

    private LinearLayout tipView;


    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private Handler handler;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private long displayDuration = 5 * 1000;
    private boolean tipShowing;
    private ViewPager viewPager;

    private TipWindow() {
    }

    /**
     * Example: 80 at density 2.0 gives 160.5, which truncates to 160 pixels.
     */
    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Views, context and duration (in ms) are rebuilt only while no tip is showing, so a visible
     * tip keeps its current setup.
     */
    public static TipWindow getInstance(Context context, int duration) {
        if (!instance.tipShowing) {
            instance.init(context, duration);
        }
        return instance;
    }

    private void init(Context context, int duration) {
        // A slide-out still running removes its own view now, before tipView is replaced.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        displayDuration = duration;
        this.context = context;
        // A main-looper Handler makes the delayed slide-outs run on the UI thread.
        handler = new Handler(this.context.getMainLooper());

        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        // This system window type needs overlay permission to be added. FLAG_NOT_FOCUSABLE lets
        // key input reach the windows below it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;

        setupViewPager();
    }

    private void setupViewPager() {

        tipView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.unlock_toast_slind_viewpager, null);
        viewPager = (ViewPager) tipView.findViewById(R.id.container);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // swiping away from the middle page dismisses the tip
                if (position == 0 || position == 2) {
                    removeTipView();
                    LocationInfoBean locationInfo = new LocationInfoBean(context);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("country", locationInfo.getCountryOrDefault());
                    MobclickAgent.onEvent(context, "unlock_tips_slidingcancel_count", params);
                    // This is set after removeTipView cleared it. It keeps show() suppressed for
                    // displayDuration ms after a swipe-dismiss, until the posted runnable clears
                    // it again.
                    tipShowing = true;
                    // The slide-in's pending slide-out is dropped, so only this one clears the flag.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slideOut();
                            tipShowing = false;
                        }
                    }, displayDuration);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new TipPagerAdapter(context, this));
        // The pager starts on the middle page so that a swipe in either direction lands on a
        // dismissing page.
        viewPager.setCurrentItem(1);
    }

    /**
     * Slides down from 80 dp above its place in 500 ms, stays for displayDuration, then slides
     * out.
     */
    private void slideIn() {
        showAnimator = ObjectAnimator.ofFloat(tipView, "translationY", -dpToPx(80), 0);
        showAnimator.setDuration(500);
        showAnimator.addListener(new AnimationEndAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideOut();
                        tipShowing = false;
                    }
                }, displayDuration);
            }

        });

        showAnimator.start();
    }

    private void slideOut() {
        hideAnimator = ObjectAnimator.ofFloat(tipView, "translationY", 0,
                -dpToPx(80));
        hideAnimator.setDuration(500);
        hideAnimator.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeTipView();
            }

        });
        hideAnimator.start();
    }

    /**
     * Clears tipShowing even when nothing is attached. The parent check avoids removing a view
     * that is not in the window.
     */
    private void removeTipView() {
        tipShowing = false;
        if (null != tipView && tipView.getParent() != null) {
            try {
                windowManager.removeView(tipView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void show() {
        if (!ScreenStateMonitor.isUnlockBlocked(context)) {
            if (!tipShowing) {
                // Detaching first keeps addView from failing if the view is still attached.
                removeTipView();
                windowManager.addView(tipView, layoutParams);
                LocationInfoBean locationInfo = new LocationInfoBean(context);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(context, "unlock_tips_show_conut", params);
                tipShowing = true;
                slideIn();
            }
        }
    }

    @Override
    public void onTipClicked() {
        Intent intent = new Intent(context, UnLockCleanActivity.class);
        // NEW_TASK is required because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "unlock");
        context.startActivity(intent);

        // Drops any pending slide-out so it cannot run after the view is removed or reset
        // tipShowing later.
        handler.removeCallbacksAndMessages(null);
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        removeTipView();
        LocationInfoBean locationInfo = new LocationInfoBean(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("country", locationInfo.getCountryOrDefault());
        MobclickAgent.onEvent(context, "unlock_tips_click_conut", params);
    }

}
