package com.gallabex.android.boost.inside.progress.bean;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener whose callers override only onAnimationEnd.
 */
public class AnimationEndAdapter extends AnimatorListenerAdapter {
}
