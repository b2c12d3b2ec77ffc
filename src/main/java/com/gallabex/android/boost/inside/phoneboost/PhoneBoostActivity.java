/*
 * Scans the processes a local service reports over EventBus, lists them with their memory sizes,
 * and lets the user boost the checked ones, which ends on a result screen. In onStart a background
 * thread keeps starting MemoryBoostLocalService and pinging it until it answers, then asks it once
 * for the process list. Each BeanHolder event adds or merges a row in pendingProcesses, which is
 * copied into the displayed runningProcesses in batches. A CountHolder event ends the scan: with
 * count 2 it sorts the list and enables the boost button. The button collects the checked rows,
 * animates their icons away and opens BoostFinishActivity when a countdown animator falls below
 * 20.
 */
package com.gallabex.android.boost.inside.phoneboost;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.bean.RunningProcessBean;
import com.gallabex.android.boost.common.support.BeanHolder;
import com.gallabex.android.boost.common.support.CountHolder;
import com.gallabex.android.boost.common.support.IntPair;
import com.gallabex.android.boost.common.support.LabelHolder;
import com.gallabex.android.boost.common.support.NamedCounter;
import com.gallabex.android.boost.common.support.ProcessListHolder;
import com.gallabex.android.boost.common.support.ReturnEvent;
import com.gallabex.android.boost.common.support.TextHolder;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.util.BoostCountUtils;
import com.gallabex.android.boost.common.util.FileScanner;
import com.gallabex.android.boost.common.util.MemoryUtils;
import com.gallabex.android.boost.common.util.RunningProcessComparator;
import com.gallabex.android.boost.common.util.SizeFormatter;
import com.gallabex.android.boost.common.view.MenuPopup;
import com.gallabex.android.boost.inside.junk.model.LoadProcessesEvent;
import com.gallabex.android.boost.inside.junk.model.ServicePingEvent;
import com.gallabex.android.boost.inside.junk.model.ServiceReadyEvent;
import com.gallabex.android.boost.inside.progress.bean.ProcessConstants;
import com.gallabex.android.boost.inside.progress.bean.ProcessItem;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneBoostActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rows picked for cleaning by collectCheckedProcesses; finishWithResult copies them into the
	 * application-wide list and posts them in a ProcessListHolder with code 1.
	 */
	ArrayList<RunningProcessBean> cleanedProcesses = new ArrayList<RunningProcessBean>();
	private LayoutInflater layoutInflater;
	/**
	 * Decides in removeStoppedProcesses which labels stay in the list, because they are
	 * whitelisted or ignored.
	 */
	private FileScanner processChecker;
	private int unusedCount = 0;
	private ProcessListAdapter listAdapter;
	/**
	 * Labels of boosted rows that resolve to an app label and are not system packages; filled only
	 * in collectCheckedProcesses.
	 */
	protected ArrayList<String> skippedPackages = new ArrayList<String>();
	protected int threshold = 21;
	private ListView processListView;
	/**
	 * The list handed to the adapter; the event handlers change it in place and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<RunningProcessBean> runningProcesses = null;
	/**
	 * Every distinct label reported during the scan, one row per label, because mergeIntoExisting
	 * folds repeated labels into the first row.
	 */
	private ArrayList<RunningProcessBean> pendingProcesses = null;
	private TextView countText;
	/**
	 * batchCount counts new rows since the last copy into runningProcesses, and the copy happens
	 * when it equals batchSize. Starting from 0, rows 1 to 7 raise it to 7, so the eighth new row
	 * triggers the first copy, and after that every seventh row (15th, 22nd) does.
	 */
	private int batchCount = 0;
	private int batchSize = 7;
	private TextView loadingText;
	private Drawable defaultIcon;
	private PackageManager packageManager;
	private boolean destroyed = false;
	/**
	 * Set by the onStart thread when it posts LoadProcessesEvent and by the final scan result;
	 * once true the thread stops and no further load request is sent.
	 */
	private boolean dataLoaded = false;
	/**
	 * Becomes true only on a CountHolder count of 2; until then boostSelectedProcesses does
	 * nothing.
	 */
	private boolean scanDone = false;
	/**
	 * Set on a background thread by the ServiceReadyEvent subscriber and polled by the onStart
	 * thread; onStart clears it, so the service is pinged again after each restart.
	 */
	private boolean asyncEventReceived = false;
	/**
	 * Makes the countdown listener call finishWithResult once, although the animator keeps
	 * reporting values.
	 */
	private boolean resultShown = false;
	/**
	 * Both hold the summed memory of checked rows: totalBytes as a long for the result screen,
	 * totalSize rounded through float to int for SizeFormatter.
	 */
	private int totalSize = 0;
	private long totalBytes = 0;
	private ProcessItem latestInfo = null;
	private Intent serviceIntent;
	/**
	 * Count of the last CountHolder: 1 empties the list, 2 finalises it.
	 */
	private int resultType = 0;
	@SuppressLint("UseValueOf")
	private Boolean hasInfo = Boolean.valueOf(false);
	/**
	 * removeStoppedProcesses acts only while one of these is true; initViews resets both to false.
	 */
	private boolean restartPending = false;
	private boolean autoPending = false;
	public int displayWidth;
	/**
	 * Percentage of memory in use, set by computeMemoryPercent.
	 */
	private int memoryPercent = 0;
	private MenuPopup menuPopup;
	private View footerView = null;
	private MemoryBoostApplication application = null;
	private int fromDeviceInfo = 0;
	/**
	 * From the intent extra; when true the boost starts by itself 500 ms after the scan ends, and
	 * onBoost ignores button presses.
	 */
	private boolean quickBatteryBoost = false;
	private LocationInfoBean locationInfo;

	private SharedPreferences prefs;
	private MemoryBoostApplication app;

	private TextView memorySizeText;
	private TextView memorySizeText2;
	private TextView unitText;
	private TextView unitText2;
	private TextView percentText;
	private LinearLayout boostCleanLayout;
	private LinearLayout sanFinishLayout;
	private LinearLayout resultLayout;
	private RelativeLayout headerWaver;
	private RelativeLayout headerWaverBg;
	private ImageView scanWhiteImage;
	private ImageView scanImage;
	private ImageView scanStarImage;
	/**
	 * The "from" intent extra; the values toolbar, lock and deskop make back navigation reopen
	 * MainActivitySlide.
	 */
	private String fromSource;

	private ViewGroup adBannerContainer;
	private ViewGroup adBannerContainer2;
	private ViewGroup adBannerContainerStart;
	private RelativeLayout boostView;

	private ViewGroup.LayoutParams layoutParams;

	private int fromWarning;
	Handler handler;
	private ScaleAnimation shrinkAnimation;
	private AlphaAnimation fadeAnimation;
	private ImageView rockImage;
	private Animation clickAnimation;
	/**
	 * These animators run endlessly and are kept in fields so they can be cancelled.
	 */
	private AnimatorSet rotateAnimatorSet;
	private ObjectAnimator shakeAnimator;
	private ObjectAnimator blinkAnimator;
	private Animation rotateAnim;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Drives translationX and translationY from a single animator with keyframes. X swings between
	 * -10 and 10 every tenth of the cycle and Y between -5 and 5, and both settle at 0 from 80 %
	 * on.
	 */
	private void startShakeAnimation(ImageView imageView) {
		ObjectAnimator imageAni = ObjectAnimator
				.ofPropertyValuesHolder(
						imageView,
						PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
								Keyframe.ofFloat(0f, -10f),
								Keyframe.ofFloat(.1f, 10f),
								Keyframe.ofFloat(.2f, -10f),
								Keyframe.ofFloat(.3f, 10f),
								Keyframe.ofFloat(.4f, -10f),
								Keyframe.ofFloat(.5f, 10f),
								Keyframe.ofFloat(.6f, -10f),
								Keyframe.ofFloat(.7f, 0f),
								Keyframe.ofFloat(.8f, 0f),
								Keyframe.ofFloat(1f, 0f)), PropertyValuesHolder
								.ofKeyframe(View.TRANSLATION_Y,
										Keyframe.ofFloat(0f, -5f),
										Keyframe.ofFloat(.1f, 5f),
										Keyframe.ofFloat(.2f, -5f),
										Keyframe.ofFloat(.5f, 5f),
										Keyframe.ofFloat(.8f, 0f),
										Keyframe.ofFloat(1f, 0f))
				);
		// Each 3 s loop jitters by up to 10 px for the first 60 % and then stays still. It repeats
		// until onDestroy cancels it.
		imageAni.setDuration(3000);
		imageAni.setRepeatCount(ValueAnimator.INFINITE);
		imageAni.setInterpolator(new LinearInterpolator());
		imageAni.start();
		shakeAnimator = imageAni;
	}

	/**
	 * Moves the icon from the right screen edge (x = screenWidth) to x = -200 along the fixed line
	 * y = screenHeight - 500, while the shared fadeAnimation takes its alpha from 1 to 0.1, over 3
	 * s with acceleration. The targetX and targetY arguments do not enter the path.
	 */
	private void flyAwayView(final ImageView imageView, float targetX, float targetY) {
		TranslateAnimation startAnimation = new TranslateAnimation(
				screenWidth, -200, screenHeight - 500, screenHeight - 500);
		startAnimation.setFillAfter(true);
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(fadeAnimation);
		animationset.addAnimation(startAnimation);
		animationset.setFillAfter(true);
		animationset.setDuration(3000);
		animationset.setInterpolator(new AccelerateInterpolator());

		// The view gets a hardware layer when its window is hardware accelerated and a software
		// layer otherwise, and the layer is released again when the animation ends.
		if (imageView.isHardwareAccelerated()) {
			imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		animationset
				.setAnimationListener(new Animation.AnimationListener() {
					// 动画播放完毕之后调用
					@Override
					public void onAnimationEnd(Animation anim) {
						// The removal is posted rather than done inside onAnimationEnd, so the
						// view leaves boostView after the animation callback has returned.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								imageView.setVisibility(View.GONE);
								imageView
										.setLayerType(View.LAYER_TYPE_NONE,
												null);

								boostView.removeView(imageView);
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});
		imageView.startAnimation(animationset);
	}

	/**
	 * Finds the first pending row with the same appLabel, adds the new memory to it and rebuilds
	 * its size label; true tells the caller not to add the row. Example: 1,048,576 + 524,288 bytes
	 * gives 1,572,864, divided by 1,048,576 that is 1.5, rounded to hundredths 1.5, so the label
	 * is "1.5MB".
	 */
	private boolean mergeIntoExisting(RunningProcessBean appProcessInfo) {
		for (RunningProcessBean existing : pendingProcesses) {
			if (existing.appLabel.equals(appProcessInfo.appLabel)) {
				existing.setMemory(existing.getMemory()
						+ appProcessInfo.getMemory());
				float processSize = existing.getMemory();
				// The cut-off is just under 1,048,576, so sizes from 1,048,501 bytes upward
				// already show in MB (about "1.0MB"). Smaller ones are shown in KB, e.g. 512,000 /
				// 1024 gives "500.0KB".
				if (processSize > 1.0485E06) {
					existing.setSizeText((float) ((float) Math.round(processSize / 1.048576E06 / 0.01) * 0.01) + "MB");
				} else {
					existing.setSizeText((float) ((float) Math.round(processSize / 1024.0 / 0.01) * 0.01) + "KB");
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Flashes the alpha between 1 and 0 three times in each 4 s cycle and repeats until onDestroy
	 * cancels it.
	 */
	private void startBlinkAnimation(ImageView imageView) {
		ObjectAnimator imageAni = ObjectAnimator
				.ofPropertyValuesHolder(
						imageView,
						PropertyValuesHolder.ofKeyframe(View.ALPHA,
								Keyframe.ofFloat(0f, 1f),
								Keyframe.ofFloat(.1f, 0f),
								Keyframe.ofFloat(.3f, 1f),
								Keyframe.ofFloat(.5f, 0f),
								Keyframe.ofFloat(.7f, 1f),
								Keyframe.ofFloat(.90f, 0f),
								Keyframe.ofFloat(1f, 1f)));
		imageAni.setDuration(4000);
		imageAni.setRepeatCount(ValueAnimator.INFINITE);
		imageAni.setInterpolator(new LinearInterpolator());
		imageAni.start();
		blinkAnimator = imageAni;
	}

	/**
	 * Does nothing before the scan has finished. It first scrolls to the first checked ordinary
	 * row, then posts the collection to the list view so it runs on the UI thread after this call
	 * returns.
	 */
	private void boostSelectedProcesses() {
		if (scanDone) {
			scrollToFirstChecked();
			Runnable boostRunnable = new Runnable() {
				// Collects the checked processes and switches the layout to the cleaning state
				public void collectCheckedProcesses() {
					int firstVisiblePosition = processListView.getFirstVisiblePosition();
					int lastVisiblePosition = processListView.getLastVisiblePosition();
					ArrayList<View> visibleViews = new ArrayList<View>();
					for (int i = 0; i < runningProcesses.size(); i++) {
						if (runningProcesses.get(i).checked) {
							if (runningProcesses.get(i).autoStart) {
								clearClipboard();
							} else {
								RunningProcessBean pi = runningProcesses.get(i);
								cleanedProcesses.add(pi);
								EventBus.getDefault().post(new ProcessListHolder(pi.getPid(), 0));
								if (!TextUtils.isEmpty(AppUtils.getAppLabel(getApplicationContext(), pi.appLabel))
										&& !AppUtils.isSystemPackage(pi.appLabel)) {
									skippedPackages.add(pi.appLabel);
								}
								if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
									View view = listAdapter.getItemView(i);
									if (!visibleViews.contains(view)) {
										visibleViews.add(view);
									}
								}
							}
						}
					}
					sanFinishLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.GONE);
					boostCleanLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void run() {
					// The list is disabled first so checkboxes cannot change while the checked
					// rows are being read.
					processListView.setEnabled(false);
					collectCheckedProcesses();
				}
			};
			processListView.post(boostRunnable);
		}
	}

	/**
	 * Shows the size of the displayed list in the header; before onCreate has set runningProcesses
	 * there is nothing to show.
	 */
	private void updateRunningCount() {
		if (runningProcesses != null) {
			countText.setText("" + runningProcesses.size());
		}
	}

	/**
	 * Synchronized and guarded by restartPending or autoPending. It removes every row whose label
	 * is neither whitelisted nor ignored, posting its pid with code 0 for each. The iterator's
	 * remove keeps the loop valid while the list shrinks, and restartPending is cleared at the
	 * end.
	 */
	private synchronized void removeStoppedProcesses() {
		if (runningProcesses != null) {
			if (restartPending || autoPending) {
				Iterator<RunningProcessBean> it = runningProcesses.iterator();
				while (it.hasNext()) {
					RunningProcessBean pi = it.next();
					if (!this.processChecker.isWhitelisted(pi.appLabel)) {
						if (!this.processChecker.isIgnored(pi.appLabel)) {
							EventBus.getDefault().post((new ProcessListHolder(
									pi.getPid(), 0)));
							it.remove();
							listAdapter.notifyDataSetChanged();
							try {
								if (getIntent().hasExtra(
										"fromRestartServiceNotify")) {
									String pkg = getIntent().getStringExtra(
											"auto_pkg");
									if (!TextUtils.isEmpty(pkg)) {
										if (pkg.equals(pi.appLabel)) {
										}
									}
									autoPending = false;
								}
							} catch (Exception e) {
							}
						}
					}
				}
				restartPending = false;
			}
		}
	}

	/**
	 * API levels below 11 need the older android.text ClipboardManager. Any failure, or a
	 * clipboard without text, yields an empty string, and the result is trimmed, so text made only
	 * of whitespace counts as empty for the caller.
	 */
	@SuppressLint("NewApi")
	private String getClipboardText() {
		String clipText = "";
		try {
			if (Build.VERSION.SDK_INT < 11) {
				final ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null && cm.hasText()) {
					clipText = String.valueOf(cm.getText());
					if (clipText == null) {
						clipText = "";
					}
				}
			} else {
				android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null && cm.hasText()) {
					clipText = String.valueOf(cm.getText());
					if (clipText == null) {
						clipText = "";
					}
				}
			}
		} catch (Exception e) {
		}
		return clipText.trim();
	}

	/**
	 * Example: total 4,000,000,000 and available 1,000,000,000 bytes give 3e9 / 4e9 * 100 = 75.0,
	 * stored as 75. The difference is cast to float before the division so the quotient is not
	 * truncated to 0.
	 */
	private void computeMemoryPercent() {
		long availableMemory = MemoryUtils.getAvailableMemory(this);
		long totalMemory = MemoryUtils.getTotalMemory();
		double usedPercent = (float) (totalMemory - availableMemory) / MemoryUtils.getTotalMemory() * 1.0 * 100;
		this.memoryPercent = (int) Math.round(usedPercent);
	}

	/**
	 * onCreate must call this before it adds the footer to the list and before updateTotalSize
	 * writes to memorySizeText2 and unitText2, because both are created here. The scan animations
	 * start here as well, and onDestroy cancels them.
	 */
	private void initViews() {
		restartPending = false;
		autoPending = false;
		findViewById(R.id.ll_title).setOnClickListener(this);

		findViewById(R.id.ll_title2).setOnClickListener(this);

		memorySizeText = (TextView) findViewById(R.id.memory_size_text);
		memorySizeText2 = (TextView) findViewById(R.id.memory_size_text2);

		unitText = (TextView) findViewById(R.id.unit);
		unitText2 = (TextView) findViewById(R.id.unit2);

		boostCleanLayout = (LinearLayout) findViewById(R.id.boost_clean);
		sanFinishLayout = (LinearLayout) findViewById(R.id.san_finish);
		resultLayout = (LinearLayout) findViewById(R.id.relativeLayout5);

		headerWaverBg = (RelativeLayout) findViewById(R.id.ly_headerWaver);

		View speedAddView = findViewById(R.id.speedupBoost);
		speedAddView.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.task_footer_layout,
				null);
		// The footer stays invisible until the scan result arrives.
		footerView.setVisibility(View.INVISIBLE);
		
		scanWhiteImage = (ImageView) findViewById(R.id.boost_scan_w);
		scanImage = (ImageView) findViewById(R.id.img_scan);
		scanStarImage = (ImageView) findViewById(R.id.boost_scan_star);

		startShakeAnimation(scanImage);
		startBlinkAnimation(scanStarImage);
		this.startScanRotation();
	}

	private void startScanRotation() {
		rotateAnimatorSet = new AnimatorSet();
		ObjectAnimator rotateAni = ObjectAnimator.ofFloat(scanWhiteImage,
				View.ROTATION, 0, 360);
		// One turn every 800 ms, repeating. It is kept in a field so the scan result or onDestroy
		// can cancel it.
		rotateAni.setDuration(800);
		rotateAni.setInterpolator(new LinearInterpolator());
		rotateAni.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimatorSet.playTogether(rotateAni);
		rotateAnimatorSet.start();
	}

	/**
	 * Counts the percentage text down from 100 to 0 over 8 s, showing the integer part of each
	 * value. The icon animations start in the same call.
	 */
	private void startBoostCountdown() {
		ValueAnimator anim = ValueAnimator
				.ofFloat(new float[] { 100, 0 });
		anim.setDuration(8000L);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				percentText.setText(""
						+ (int) ((Float) animation.getAnimatedValue()).floatValue());
				// Once the integer part of the reported value drops under 20, the result screen
				// opens, once.
				if (!resultShown && (int) ((Float) animation.getAnimatedValue()).floatValue() < 20) {
					resultShown = true;
					finishWithResult();
					finish();
				}
			}
		});
		anim.start();

		showBoostViews();
	}

	/**
	 * For each checked adapter row at index i, a new ImageView with the app icon is added to
	 * boostView and sent flying after i * 300 ms. Example: checked rows at indices 0, 2 and 5
	 * start at 0, 600 and 1500 ms. The scale and fade animations created in onCreate are replaced
	 * here.
	 */
	private void showBoostViews() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		shrinkAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		fadeAnimation = new AlphaAnimation(1.0f, 0.1f);
		boostView = (RelativeLayout) findViewById(R.id.rl_boostview);
		for (int i = 0; i < listAdapter.getCount(); i++) {
			if (listAdapter.getBean(i).checked) {
				final ImageView icon = new ImageView(this);
				icon.setImageDrawable(this.getAppIcon(listAdapter.getBean(i).appLabel));
				delayHandler.postDelayed(new Runnable() {
					public void run() {
						boostView.addView(icon);
						flyAwayView(icon, randomX(), screenHeight/ 2 + boostView.getHeight() / 2);
					}
				}, i * 300);
			}
		}
	}

	/**
	 * Returns a value from 0 up to but not including screenWidth, from a new Random on each call.
	 */
	private int randomX() {
		Random rnd = new Random();
		return rnd.nextInt(screenWidth);
	}

	/**
	 * Looks up the icon by package name through PackageManager. An empty name, a failed lookup or
	 * an OutOfMemoryError all fall back to defaultIcon.
	 */
	public Drawable getAppIcon(String pkgName) {
		Drawable icon = null;
		if (TextUtils.isEmpty(pkgName)) {
			icon = this.defaultIcon;
		} else {
			try {
				icon = this.packageManager.getApplicationIcon(pkgName);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				icon = null;
			}
			if (icon == null) {
				icon = this.defaultIcon;
			}
		}
		return icon;
	}

	/**
	 * Scrolls to the first row that is checked and not autoStart; if no row qualifies, the list
	 * does not move.
	 */
	public void scrollToFirstChecked() {
		for (int i = 0; i < runningProcesses.size(); i++) {
			if (runningProcesses.get(i).checked) {
				if (!runningProcesses.get(i).autoStart) {
					processListView.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * SizeFormatter.getUnitType picks the unit: 2 means MB, 3 means GB and any other value KB. The
	 * number and unit are written into ramView1 and then copied to the second display, so ramView1
	 * must be set before the first call.
	 */
	protected void updateMemoryDisplay(int totalSize) {
		TextView unitView = (TextView) ramView1.findViewById(R.id.unit);
		switch (SizeFormatter.getUnitType(totalSize)) {
		case 2:
			unitView.setText("MB");
			break;
		case 3:
			unitView.setText("GB");
			break;
		default:
			unitView.setText("KB");
		}
		TextView totalSizeView = (TextView) ramView1
				.findViewById(R.id.memory_size_text);
		totalSizeView.setText(SizeFormatter.formatSize(totalSize));
		memorySizeText2.setText(SizeFormatter.formatSize(totalSize));
		unitText2.setText(unitView.getText());
	}

	/**
	 * Stable partition: two passes keep the relative order inside each group. Example: [A checked,
	 * B, C checked] becomes [A, C, B]. It rebuilds the same list object the adapter uses.
	 */
	public void moveCheckedToTop() {
		Collection<RunningProcessBean> checkedProcesses = new ArrayList<RunningProcessBean>();
		Collection<RunningProcessBean> unCheckedProcesses = new ArrayList<RunningProcessBean>();
		for (RunningProcessBean m : runningProcesses) {
			if (m.checked) {
				checkedProcesses.add(m);
			}
		}
		for (RunningProcessBean m : runningProcesses) {
			if (!m.checked) {
				unCheckedProcesses.add(m);
			}
		}
		runningProcesses.clear();
		runningProcesses.addAll(checkedProcesses);
		runningProcesses.addAll(unCheckedProcesses);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Only checked rows count. A clipboard row counts with its text length, because that length is
	 * stored as its memory.
	 */
	public void updateTotalSize() {
		totalSize = 0;
		totalBytes = 0;
		long checkedBytes = 0;
		for (RunningProcessBean row : runningProcesses) {
			if (row.checked) {
				checkedBytes += row.getMemory();
			}
		}
		totalBytes = checkedBytes;
		totalSize = Math.round(checkedBytes);
		updateMemoryDisplay(totalSize);
	}

	/**
	 * Replaces the application-wide process list with this run's cleaned rows, then updates stored
	 * counters. The boost count goes up only when counting is enabled and the locale language is
	 * not "in". The last boost time and the dialog counter are written with commit.
	 */
	public void finishWithResult() {
		if (MemoryBoostApplication.runningProcesses == null) {
			MemoryBoostApplication.runningProcesses = new ArrayList<RunningProcessBean>();
		} else {
			MemoryBoostApplication.runningProcesses.clear();
		}
		MemoryBoostApplication.runningProcesses.addAll(cleanedProcesses);
		MemoryBoostApplication.instance.getInstallTime();
		Locale locale = this.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (BoostCountUtils.isCountEnabled(this)) {
			if (!language.equals("in")) {
				int count = BoostCountUtils.getBoostCount(this);
				BoostCountUtils.setBoostCount(this, count + 1);
			}
		}
		SharedPreferences sp = this.application.getPrefs();
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("lasttime_mem_boost",
				System.currentTimeMillis());
		editor.commit();

		SharedPreferences dialogPrefs = this.application.getPrefs();
		int dialogCount = dialogPrefs.getInt("show_dialog_number", 0);
		dialogCount++;
		SharedPreferences.Editor dialogEditor = dialogPrefs.edit();
		dialogEditor.putInt("show_dialog_number", dialogCount);
		dialogEditor.commit();

		// CLEAR_TOP reuses an existing result screen in the task. The freed bytes, the formatted
		// size and the entry flags travel as extras, and the cleaned rows are posted with code 1
		// after the start.
		Intent intent = new Intent(this, BoostFinishActivity.class);
		intent.putExtra("result_mode", 1);
		intent.putExtra("boostResult", totalBytes);
		intent.putExtra("fromDeviceInfo", fromDeviceInfo);
		intent.putExtra("fromWarning", fromWarning);
		intent.putExtra("size", SizeFormatter.formatBytes(totalBytes));
		intent.putExtra("quick_battery_delay_boost", quickBatteryBoost);
		intent.putExtra("from", PhoneBoostActivity.class.getSimpleName());
		intent.putExtra("isFromStart",
				getIntent().getBooleanExtra("isFromStart", false));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		EventBus.getDefault().post((new ProcessListHolder(
				cleanedProcesses, 1)));
		finish();
	}

	/**
	 * Writes an empty clip through the API that matches the platform level; returns false only if
	 * that throws.
	 */
	@SuppressLint("NewApi")
	public boolean clearClipboard() {
		boolean succ = false;
		try {
			if (Build.VERSION.SDK_INT < 11) {
				final ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText("");
			} else {
				android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("", ""));
			}
			succ = true;
		} catch (Exception e) {
		}
		return succ;
	}

	/**
	 * Runs the boost 500 ms later on a Handler of the calling thread, which is the main thread
	 * when the scan result arrives.
	 */
	public void postDelayedBoost() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				boostSelectedProcesses();
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When the screen was opened from the toolbar, lock screen or desktop, back opens
	 * MainActivitySlide with CLEAR_TOP instead of returning to the previous screen.
	 */
	@Override
	public void onBackPressed() {
		if ("toolbar".equals(fromSource) || "lock".equals(fromSource)
				|| "deskop".equals(fromSource)) {
			Intent intent = new Intent(this, MainActivitySlide.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from", "onback");
			startActivity(intent);
			onReturn(null);
			finish();
		} else {
			super.onBackPressed();
			onReturn(null);
		}
	}

	/**
	 * In quick battery mode the scan result already schedules the boost, so a button press does
	 * not start a second one.
	 */
	public void onBoost(final View v) {
		if (!quickBatteryBoost) {
			boostSelectedProcesses();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.ll_title:
		case R.id.ll_title2:
			if ("toolbar".equals(fromSource) || "lock".equals(fromSource)
					|| "deskop".equals(fromSource)) {
				Intent intent = new Intent(this, MainActivitySlide.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("from", "onback");
				startActivity(intent);
				onReturn(view);
			} else{
				onReturn(view);
			}
			break;
		// The button is hidden after one press so the countdown and icon animations cannot start
		// twice; it is clickable only after a count 2 scan result.
		case R.id.speedupBoost:
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("country", this.locationInfo.getCountryOrDefault());
			MobclickAgent.onEvent(this,
					"click_pb_btn_count", hashMap);
			this.onBoost(view);

			view.setVisibility(View.GONE);
			AppUtils.setLastBoostTime(
					this, System.currentTimeMillis());
			rockImage.startAnimation(clickAnimation);
			startBoostCountdown();
			break;
		default:
			break;

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The ad slots 30, 31 and 33 are preloaded here, filled in onResume and released in onDestroy.
	 * Views are looked up before updateTotalSize runs, and the adapter is built around
	 * runningProcesses, which the event handlers later change in place.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdCacheService.preload(30);
		AdCacheService.preload(33);
		AdCacheService.preload(31);
		setContentView(R.layout.activity_memory_boost);
		Context c = this != null ? this : MemoryBoostApplication.appContext;
		screenWidth = c.getResources().getDisplayMetrics().widthPixels;
		screenHeight = c.getResources().getDisplayMetrics().heightPixels;
		adBannerContainer = (ViewGroup) findViewById(R.id.adbanner_container);
		adBannerContainer2 = (ViewGroup) findViewById(R.id.adbanner_container2);
		adBannerContainerStart = (ViewGroup) findViewById(R.id.adbanner_container_start);
		fromSource = getIntent().getStringExtra("from");
		// Registers early so scan events posted before onStart are received; onStart registers
		// only when this has not happened.
		EventBus.getDefault().register(this);
		locationInfo = new LocationInfoBean(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("country", locationInfo.getCountryOrDefault());
		MobclickAgent.onEvent(this,
				"entry_pb_activity_count", map);
		this.application = (MemoryBoostApplication) this.getApplication();
		this.fromDeviceInfo = this.getIntent().getIntExtra("fromDeviceInfo", 0);
		fromWarning = this.getIntent().getIntExtra("fromWarning", 0);
		runningProcesses = new ArrayList<RunningProcessBean>();
		pendingProcesses = new ArrayList<RunningProcessBean>();
		Intent intent = getIntent();
		if (intent != null) {
			this.quickBatteryBoost = intent.getBooleanExtra(
					"quick_battery_delay_boost", false);
		}
		this.initViews();
		List tasks = new ArrayList();
		TextHolder autoKillItem = new TextHolder();
		autoKillItem.setText(getString(R.string.task_auto_kill_setting));
		tasks.add(autoKillItem);

		TextHolder taskItem = new TextHolder();
		taskItem.setText(getString(R.string.task));
		tasks.add(taskItem);

		TextHolder widgetItem = new TextHolder();
		widgetItem.setText(getString(R.string.create_widget_title));
		tasks.add(widgetItem);

		menuPopup = new MenuPopup(this, tasks);

		// Not clickable until the scan result enables it.
		View speedupView = findViewById(R.id.speedupBoost);
		speedupView.setOnClickListener(this);
		speedupView.setClickable(false);

		processChecker = new FileScanner(this);
		loadingText = (TextView) findViewById(R.id.tv_loadingProcessView);

		ramView1 = findViewById(R.id.iv_ramToBeClean);
		ramView2 = findViewById(R.id.iv_ramToBeClean2);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		updateTotalSize();

		View headView = LayoutInflater.from(this).inflate(
				R.layout.header_mem_boost, null);
		countText = (TextView) headView.findViewById(R.id.tv_runningProcessCount);
		processListView = (ListView) findViewById(R.id.swipProcessList);
		listAdapter = new ProcessListAdapter(this, this,
				runningProcesses);
		processListView.addHeaderView(headView);
		processListView.addFooterView(footerView);
		processListView.setAdapter(listAdapter);
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		packageManager = getPackageManager();
		hasInfo = false;
		serviceIntent = new Intent(this, MemoryBoostLocalService.class);
		computeMemoryPercent();
		app = (MemoryBoostApplication) getApplication();
		prefs = app.getPrefs();
		if ("toolbar".equals(fromSource)) {
			AppUtils.putPreference(this,
					"config",
					"notify_boost_tip_time",
					Long.valueOf(System.currentTimeMillis()));
		}

		headerWaver = (RelativeLayout) findViewById(R.id.ly_headerWaver);
		rotateAnim = AnimationUtils.loadAnimation(PhoneBoostActivity.this,
				R.anim.rotate_scan_f);
		handler = new Handler();

		layoutParams = new ViewGroup.LayoutParams(200, 200);

		shrinkAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		fadeAnimation = new AlphaAnimation(1.0f, 0.1f);
		
		rockImage = (ImageView) findViewById(R.id.boost_click_rock);
		clickAnimation = AnimationUtils.loadAnimation(PhoneBoostActivity.this,
				R.anim.rotate_scan_f);
		percentText = (TextView) findViewById(R.id.boost_size_percent);
		boostView = (RelativeLayout) findViewById(R.id.rl_boostview);
	}

	/**
	 * Releases the three ad slots preloaded in onCreate, and marks the screen destroyed so the
	 * onStart polling thread stops.
	 */
	@Override
	protected void onDestroy() {
		AdCacheService.release(33);
		AdCacheService.release(30);
		AdCacheService.release(31);
		destroyed = true;
		// The scan's endless animations would otherwise keep running and hold this screen's views.
		shakeAnimator.cancel();
		blinkAnimator.cancel();
		rotateAnimatorSet.cancel();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
		if (this.runningProcesses != null) {
			this.runningProcesses.clear();
		}
		if (this.pendingProcesses != null) {
			this.pendingProcesses.clear();
		}
	}

	/**
	 * Runs on an EventBus background thread; it only sets the flag that the onStart loop polls.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(final ServiceReadyEvent event) {
		asyncEventReceived = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final IntPair event) {
		if (!scanDone) {
			int value = event.first;
		}
	}

	/**
	 * Adds a checked row that carries a label instead of a process; at boost time such rows lead
	 * to clearClipboard.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final LabelHolder event) {
		String label = event.getLabel();
		RunningProcessBean row = new RunningProcessBean();
		row.autoStart = true;
		row.description = label;
		row.checked = true;
		row.importance = ProcessConstants.first;
		row.setTextColor(getResources().getColor(R.color.textgray));
		runningProcesses.add(row);
	}

	/**
	 * A count of 0 checks the first row whose label matches the name; other counts are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final NamedCounter event) {
		if (event.count == 0) {
			String pkg = event.getName();
			for (RunningProcessBean row : runningProcesses) {
				if (row.appLabel.equals(pkg)) {
					row.checked = true;
					break;
				}
			}
			listAdapter.notifyDataSetChanged();
			return;
		}
	}

	/**
	 * Turns one reported process into a row. A selected ProcessItem gives an unchecked gray row
	 * and an unselected one a checked row. System processes get the second importance level, all
	 * others the first.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final BeanHolder event) {
		this.hasInfo = true;
		this.latestInfo = event.getBean();
		if (this.latestInfo != null) {
			RunningProcessBean row = new RunningProcessBean();
			if (this.latestInfo.isSelected()) {
				row.checked = false;
				row.setTextColor(getResources().getColor(
						R.color.gray));
			} else {
				row.checked = true;
				row.setTextColor(getResources().getColor(
						R.color.textgray));
			}
			if (this.latestInfo.isSystem()) {
				row.importance = ProcessConstants.second;
			} else {
				row.importance = ProcessConstants.first;
			}
			row.pid = this.latestInfo.getPid();
			row.appLabel = this.latestInfo.getPackageName();
			// CPU usage is rounded to two decimals, e.g. 3.14159 becomes 314 * 0.01 = 3.14.
			float cpuUsage = (float) (Math.round(this.latestInfo.getCpu()
					/ 0.01) * 0.01);
			row.setCpuUsage(cpuUsage);
			// The memory field carries the process memory in bytes. mergeIntoExisting,
			// updateTotalSize and the size label all read it that way.
			row.setMemory(this.latestInfo.getMemory());
			float processSize = this.latestInfo.getMemory();
			if (processSize > 1.0485E06) {
				row.setSizeText((float) ((float) Math.round(processSize / 1.048576E06 / 0.01) * 0.01) + "MB");
			} else {
				row.setSizeText((float) ((float) Math.round(processSize / 1024.0 / 0.01) * 0.01) + "KB");
			}
			row.packageName = this.latestInfo.getProcessName();
			// A row whose label is already pending is merged and neither added nor counted toward
			// the batch. Every new row queues updateRunnable, which refreshes the totals.
			if (mergeIntoExisting(row) != true) {
				pendingProcesses.add(row);
				if (batchCount == batchSize) {
					batchCount = 0;
					runningProcesses.clear();
					runningProcesses.addAll(pendingProcesses);
					listAdapter.notifyDataSetChanged();
				}
				batchCount++;
				delayHandler.post(updateRunnable);
			}
		}
	}

	/**
	 * Ends the scan: the boost button appears and the rotation stops. The current memory text and
	 * unit are copied into the second display before the recount below can rewrite them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final CountHolder event) {
		findViewById(R.id.speedupBoost).setVisibility(
				View.VISIBLE);
		if (rotateAnimatorSet != null) {
			rotateAnimatorSet.cancel();
		}
		
		memorySizeText2.setText(memorySizeText.getText().toString());
		unitText2.setText(unitText.getText().toString());

		resultType = event.getCount();
		if (resultType == 1) {
			runningProcesses.clear();
		}
		// The comparator sort runs before moveCheckedToTop, so checked rows lead while each group
		// keeps the comparator order.
		if (resultType == 2) {
			runningProcesses.clear();
			runningProcesses.addAll(pendingProcesses);
			Collections.sort(runningProcesses, new RunningProcessComparator());
			moveCheckedToTop();
			dataLoaded = true;
			scanDone = true;
			SizeFormatter.formatBytes(MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory(this));
			updateTotalSize();
			updateRunningCount();
			headerWaverBg.setVisibility(View.GONE);
			View speedupView = findViewById(R.id.speedupBoost);
			speedupView.setClickable(true);
			// The clipboard row goes in at index 0 after updateTotalSize, so its length is not
			// part of the total shown here.
			String clipText = this.getClipboardText();
			if (!TextUtils.isEmpty(clipText)) {
				RunningProcessBean pi = new RunningProcessBean();
				pi.autoStart = true;
				pi.description = clipText;
				pi.checked = true;
				pi.importance = ProcessConstants.first;
				pi.setTextColor(getResources().getColor(
						R.color.textgray));
				pi.setMemory((long) clipText.length());
				runningProcesses.add(0, pi);
			}
			footerView.setVisibility(View.VISIBLE);
			listAdapter.notifyDataSetChanged();
			if (this.quickBatteryBoost) {
				this.postDelayedBoost();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Fills the three ad slots each time the screen becomes visible. The refresh and
	 * removeStoppedProcesses calls are skipped when the activity-info lookup throws, because the
	 * exception is swallowed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AdCacheService.showAdInto(33,
				adBannerContainerStart);
		AdCacheService.showAdInto(30, adBannerContainer);
		AdCacheService.showAdInto(31,
				adBannerContainer2);
		MemoryBoostApplication.instance.trackScreen(TAG);
		try {
			PackageManager pm = this.getPackageManager();
			ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(),
					0);
			String lableName = activityInfo.loadLabel(pm).toString();

			String secondName = this.getResources().getString(
					R.string.app_name);
			if (lableName == null || "".equals(lableName)
					|| secondName.equals(lableName)) {
				lableName = activityInfo.name;
				MemoryBoostApplication.postRefreshEvent();
				removeStoppedProcesses();
			}
			MemoryBoostApplication.postRefreshEvent();
			removeStoppedProcesses();
		} catch (Exception e) {
		}
	}

	/**
	 * Posts ReturnEvent and unregisters before finishing, so no more scan events reach this
	 * screen.
	 */
	public void onReturn(View v) {
		EventBus.getDefault().post((new ReturnEvent()));
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (this.fromDeviceInfo == 1) {
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing both flags lets a restarted screen ping the service again.
		destroyed = false;
		asyncEventReceived = false;
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Keep starting the service until it answers, then request the process list once
		new Thread(new Runnable() {
			@Override
			public final void run() {
				// Traces: while no answer has come and the screen is alive, it sleeps 200 ms,
				// starts the service and pings. Once an answer has come it posts
				// LoadProcessesEvent once, and the next pass ends the loop. If the screen is
				// destroyed, the first branch is skipped and the loop ends. After a restart
				// dataLoaded is already true, so the loop ends without a second load request.
				do {
					if ((!asyncEventReceived) && (!destroyed)) {
						SystemClock.sleep(200L);
						startService(new Intent(
								PhoneBoostActivity.this,
								MemoryBoostLocalService.class));
						EventBus.getDefault().post((new ServicePingEvent()));
					} else {
						if ((dataLoaded) || destroyed) {
							break;
						}
						dataLoaded = true;
						EventBus.getDefault().post((new LoadProcessesEvent()));
					}
				} while (true);

			}
		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Screen name passed to trackScreen in onResume.
	 */
	private static final String TAG = PhoneBoostActivity.class
			.getSimpleName();
	/**
	 * Created with the activity on the main thread, so the icon and refresh runnables it carries
	 * run there.
	 */
	private Handler delayHandler = new Handler();
	private View ramView1;
	private View ramView2;
	/**
	 * Posted after each new row: hides the loading text and refreshes the checked total and the
	 * running count.
	 */
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			loadingText.setVisibility(View.GONE);
			updateTotalSize();
			updateRunningCount();
		}
	};

}
