/*
 * Base screen shown after a clean or boost finishes; subclasses supply the title and a source type
 * that doubles as the id of the ad slot this screen fills. onCreate reads the intent extras,
 * builds the views and starts a two-second shrink-and-fade of the completed banner. It also
 * preloads the source-type slot, slot 14 and, when not opened from start, slot 11, and onDestroy
 * releases that same set. onResume places the source-type ad into the container, the end of the
 * animation decides whether ad 11 is shown, and leaving through back requests ad 14, subject to
 * remote and user switches.
 */
package com.gallabex.android.boost.main;

import static android.animation.Keyframe.ofFloat;
import static android.view.View.ALPHA;
import static android.view.View.SCALE_X;
import static android.view.View.SCALE_Y;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.loader.AdManager.CacheCallback;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.inside.progress.bean.AnimationEndAdapter;
import com.gallabex.android.boost.without.lock.overlay.OverlayPermission;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class FinishPageActivity extends Activity implements OnClickListener {

    private FrameLayout adContainer;
    /**
     * The true default holds only without an intent; onCreate overwrites it with the isFromStart
     * extra, which defaults to false, so a missing extra counts as not from start and enables the
     * slot 11 preload.
     */
    private boolean fromStart = true;
    private String fromSource;
    private ImageView finishIcon;
    private TextView junkSizeText;
    private TextView junkSizeDescription;

    private TextView returnHomeButton;
    private TextView textView1;
    private TextView textView2;

    private TextView totalSizeText;
    private TextView phoneTotalSizeText;
    private ImageView returnIcon;
    private LinearLayout junkCleanFinishLayout;
    private LinearLayout phoneBoostLayout;
    private LinearLayout completedMoveLayout;

    /**
     * initViews passes this straight to setText, so it must be a valid string resource id.
     */
    public abstract int getTitleResId();
    /**
     * Used as the ad slot id for preload, release and showAdInto, and as the analytics scene name
     * in onCreate.
     */
    public abstract int getSourceType();


    private RelativeLayout completedLayout;
    /**
     * Kept so onDestroy can strip the listener and cancel the animation; it is assigned in
     * playExitAnimation, which runs from initViews during onCreate, so it is set before onDestroy
     * can run.
     */
    private ObjectAnimator exitAnimator;

    /**
     * When isJustCleaned is true, the description switches to the just-cleaned tip and the size
     * text is hidden; otherwise the size extra string is shown unchanged.
     */
    private void showResultText(Bundle savedInstanceState) {
        boolean justCleaned = getIntent().getBooleanExtra("isJustCleaned", false);
        if (justCleaned) {
            junkSizeDescription.setText(R.string.justcleaned_tip);
            junkSizeText.setVisibility(View.GONE);
        } else {
            junkSizeText.setText(getIntent().getStringExtra("size"));
        }
    }

    /**
     * Opens the main slide screen, lets the default back handling run, then requests the back ad
     * and finishes; the return arrow and the return home button route through here as well.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivitySlide.class);
        startActivity(intent);
        super.onBackPressed();
        showFinishBackAd();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The two feature entries open their screen with from set to main and finish this one
        // directly, so they skip the back ad shown by onBackPressed.
        switch (v.getId()) {
            case R.id.imgReturn:
            case R.id.return_home_page:
                onBackPressed();
                break;
            case R.id.junk_clean_finish_layout:
                Intent junkClean = new Intent(this, JunkCleanActivity.class);
                junkClean.putExtra("from", "main");
                startActivity(junkClean);
                finish();
                break;
            case R.id.phone_boost_layout:
                Intent phoneBoost = new Intent(this, PhoneBoostActivity.class);
                phoneBoost.putExtra("from", "main");
                startActivity(phoneBoost);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // The extras are read before the preloads below, because whether slot 11 is preloaded
        // depends on fromStart.
        if (getIntent() != null) {
            fromSource = getIntent().getStringExtra("from");
            fromStart = getIntent().getBooleanExtra("isFromStart", false);
        }
        initViews();
        showResultText(savedInstanceState);
        // These preloads mirror the releases in onDestroy: the source-type slot and slot 14
        // always, slot 11 only when not opened from start.
        AdCacheService.preload(getSourceType());
        if (!fromStart) {
            AdCacheService.preload(11);
        }

        AdCacheService.preload(14);

        // Logs one entry event tagged with the country and the scene name of the source type.
        LocationInfoBean info = new LocationInfoBean(this);
        Map<String, String> ev = new HashMap<>();
        ev.put("country", info.getCountryOrDefault());
        ev.put("position", AdStats.getSceneName(getSourceType()));
        MobclickAgent.onEvent(this, "entry_finish_activity_count", ev);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancel also calls onAnimationEnd, so the listener goes first: a screen left before
        // the animation ends shows no ad 11 and preloads nothing more.
        exitAnimator.removeAllListeners();
        exitAnimator.cancel();
        // Releases the same slots onCreate preloaded, checking fromStart the same way, so every
        // preload gets a matching release.
        AdCacheService.release(getSourceType());
        if (!fromStart) {
            AdCacheService.release(11);
        }

        AdCacheService.release(14);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking is paired: onPageEnd here matches onPageStart in onResume, and both are
        // keyed by the concrete subclass's simple name.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Runs on every resume, not only the first, so the source-type ad is placed into the
        // container again each time the screen returns.
        AdCacheService.showAdInto(getSourceType(), adContainer);
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText(getTitleResId());

        finishIcon = (ImageView) findViewById(R.id.finish_icon);
        junkSizeText = (TextView) findViewById(R.id.scan_junk_size);
        junkSizeDescription = (TextView) findViewById(R.id.scan_junk_size_description);

        totalSizeText = (TextView)findViewById(R.id.total_size);
        phoneTotalSizeText = (TextView)findViewById(R.id.phone_total_size);

        textView1    = (TextView) findViewById(R.id.text_view1);
        textView2    = (TextView) findViewById(R.id.text_view2);

        returnHomeButton = (TextView) findViewById(R.id.return_home_page);
        returnIcon = (ImageView) findViewById(R.id.imgReturn);

        returnHomeButton.setOnClickListener(this);
        returnIcon.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);

        completedMoveLayout=(LinearLayout) findViewById(R.id.completed_move);

        adContainer = (FrameLayout) findViewById(R.id.ad_container);

        junkCleanFinishLayout = (LinearLayout)findViewById(R.id.junk_clean_finish_layout);
        junkCleanFinishLayout.setOnClickListener(this);
        phoneBoostLayout = (LinearLayout)findViewById(R.id.phone_boost_layout);
        phoneBoostLayout.setOnClickListener(this);
        completedLayout = (RelativeLayout) findViewById(R.id.completed_layout);
        // Source type 4 hides the junk clean entry and 3 hides the phone boost entry; any other
        // type keeps both entries visible.
        if (getSourceType() == 4) {
            junkCleanFinishLayout.setVisibility(View.GONE);
        } else if (getSourceType() == 3) {
            phoneBoostLayout.setVisibility(View.GONE);
        }
        playExitAnimation();
    }

    private void playExitAnimation() {
        // Alpha holds at 1 for the first 30 percent, which is 600 ms of the 2000 ms run, and then
        // fades to 0.1.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofKeyframe(ALPHA,
                ofFloat(0f, 1.f),
                ofFloat(.3f, 1.f),
                ofFloat(1.0f, .1f));
        // Scale pops to 1.1 at 20 percent (400 ms), settles to 1 at 30 percent, shrinks to 0.4 at
        // 70 percent (1400 ms) and reaches 0.1 at the end; Y uses the same keyframes, so the
        // banner keeps its proportions.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(SCALE_X,
                ofFloat(0f, 1f),
                ofFloat(.2f, 1.1f),
                ofFloat(.3f, 1.f),
                ofFloat(.7f, .4f),
                ofFloat(1.0f, .1f));
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(SCALE_Y,
                ofFloat(0f, 1f),
                ofFloat(.2f, 1.1f),
                ofFloat(.3f, 1.f),
                ofFloat(.7f, .4f),
                ofFloat(1.0f, .1f));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(completedLayout, pvhAlpha, pvhScaleX, pvhScaleY)
                .setDuration(2000);
        exitAnimator = animator;
        animator.addListener(new AnimationEndAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the cache flag is on, ad 11 is shown; if onCached runs, the slot is
                // released and preloaded again to refill it. The banner is hidden after 500 ms
                // either way, and also inside onCached if that callback fires.
                if (AdConfigHelper.isAdCacheEnabled(getApplicationContext())) {
                    AdCacheService.showAd(11, getApplicationContext(), new CacheCallback() {
                        @Override
                        public void onCached() {
                            AdCacheService.release(11);
                            AdCacheService.preload(11);
                            completedLayout.setVisibility(View.GONE);
                        }
                    });
                    completedLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            completedLayout.setVisibility(View.GONE);
                        }
                    }, 500);
                } else if (!fromStart) {
                    AdCacheService.showAd(11, getApplicationContext(), new CacheCallback() {
                        @Override
                        public void onCached() {
                            AdCacheService.release(11);
                            AdCacheService.preload(11);
                            completedLayout.setVisibility(View.GONE);
                        }
                    });
                    completedLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            completedLayout.setVisibility(View.GONE);
                        }
                    }, 500);
                } else {
                    completedLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            completedLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        animator.start();
    }

    /**
     * Shows ad 14 when the interstitial switch is on. Otherwise it shows only when started from
     * start, when each feature switch mode is either not 2 or has its matching user state set, and
     * when needsOverlayPermission is false. Each show refills id 14.
     */
    private void showFinishBackAd() {
        // Mode 2 means the user decides, so each clause of the fallback blocks the ad only when a
        // feature is left to the user and the user's state is off. For example, shortcut mode 2
        // with the user shortcut state false suppresses ad 14; the unlock clause checks the local
        // unlock state instead.
        if (AdConfigHelper.isInterstitialEnabled(getApplicationContext())) {
            AdCacheService.showAd(14, getApplicationContext(),
                    new CacheCallback() {
                        @Override
                        public void onCached() {
                            AdCacheService.release(14);
                            AdCacheService.preload(14);
                        }
                    }
            );
        } else if (fromStart && (AdConfigHelper.getBoostChargeSwitchMode(getApplicationContext()) != 2 || AdPreferences.loadUserLockState(getApplicationContext()))
                && (AdConfigHelper.getUnlockSwitchMode(getApplicationContext()) != 2 || AdPreferences.isLocalUnlockState(getApplicationContext()))
                && (AdConfigHelper.getShortcutSwitchMode(getApplicationContext()) != 2 || AdPreferences.isUserShortcutState(getApplicationContext()))
                && (AdConfigHelper.getNotificationSwitchMode(getApplicationContext()) != 2 || AdPreferences.isUserNotifyBarState(getApplicationContext()))
                && (AdConfigHelper.getApkCleanSwitchMode(getApplicationContext()) != 2 || AdPreferences.isUserApkCleanState(getApplicationContext()))
                && !needsOverlayPermission(getApplicationContext())) {
            AdCacheService.showAd(14, getApplicationContext(), new CacheCallback() {
                        @Override
                        public void onCached() {
                            AdCacheService.release(14);
                            AdCacheService.preload(14);
                        }
                    });

        }
    }

    /**
     * True when the boost charge switch is on and overlay permission is not granted. Both checks
     * use the application context.
     */
    private boolean needsOverlayPermission(Context context) {
        // Because && short-circuits, overlay permission is only queried when boost charge is
        // enabled.
        return AdConfigHelper.isBoostChargeEnabled(getApplicationContext()) && !OverlayPermission.getInstance().hasOverlayPermission(getApplicationContext());
    }
}
