/*
 * Builds a keypad of four rows of three keys below an inflated header, and keeps the typed digits
 * in a buffer shown as dots. When four digits are in, onPinEntered acts according to the mode. Set
 * mode needs two matching entries before the PIN is stored under "applock_password" in the
 * "config" preferences. The listener hears one result per finished verify or confirm step, and
 * nothing after the first entry in set mode.
 */
package com.gallabex.android.boost.without.applock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.util.AppUtils;

/**
 * Numeric PIN pad. In set mode (the default) a PIN and its confirmation are taken and stored; in
 * verify mode the entry is compared with the stored PIN.
 */
public class NumberPasswordView extends LinearLayout implements View.OnClickListener {

    public static final int MODE_SET = 1;
    public static final int MODE_VERIFY = 2;
    private static final int PIN_LENGTH = 4;
    /**
     * Laid out three per row, so C (clear all) and < (delete last) sit on either side of 0 on the
     * bottom row.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "<"};

    private int mode = MODE_SET;
    private String firstPin;
    private final StringBuilder input = new StringBuilder();
    private TextView tipText;
    private TextView dotsText;
    private OnCompletedListener completedListener;

    public NumberPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_number_password, this, true);
        tipText = (TextView) findViewById(R.id.tv_password_tip);
        dotsText = (TextView) findViewById(R.id.tv_password_dots);
        // A new row starts at indexes 0, 3, 6 and 9, so row is never null when a key is added.
        // Weight 1 gives each row the same height.
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            TextView key = (TextView) LayoutInflater.from(context).inflate(R.layout.view_number_key, row, false);
            key.setText(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            key.setOnClickListener(this);
            row.addView(key);
        }
        // Starts in set mode; a host that verifies must call setMode(MODE_VERIFY) after inflation.
        setMode(MODE_SET);
    }

    public static String getPassword(Context context) {
        return (String) AppUtils.getPreference(context, "config", "applock_password", String.class, "");
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Switching mode discards any unfinished set sequence.
        firstPin = null;
        clearInput(mode == MODE_SET ? R.string.applock_pwd_set : R.string.applock_pwd_verify);
    }

    public void setCompletedListener(OnCompletedListener listener) {
        completedListener = listener;
    }

    private void clearInput(int tipResId) {
        input.setLength(0);
        dotsText.setText("");
        tipText.setText(tipResId);
    }

    @Override
    public void onClick(View v) {
        String key = ((TextView) v).getText().toString();
        if ("C".equals(key)) {
            input.setLength(0);
        } else if ("<".equals(key)) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (input.length() < PIN_LENGTH) {
            input.append(key);
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            dots.append("\u25CF ");
        }
        dotsText.setText(dots.toString().trim());
        // Every branch of onPinEntered ends in clearInput, so the buffer never stays at four
        // digits.
        if (input.length() == PIN_LENGTH) {
            onPinEntered(input.toString());
        }
    }

    private void onPinEntered(String pin) {
        boolean result;
        if (mode == MODE_VERIFY) {
            // If no PIN has been stored, the default empty string is compared, and a four-digit
            // entry never equals it.
            result = pin.equals(getPassword(getContext()));
            clearInput(result ? R.string.applock_pwd_verify : R.string.applock_pwd_wrong);
        } else if (firstPin == null) {
            firstPin = pin;
            clearInput(R.string.applock_pwd_confirm);
            return;
        } else {
            // A mismatch also clears firstPin, so the sequence restarts. For example 1234 followed
            // by 1243 fails, and the next four digits become a new first PIN.
            result = pin.equals(firstPin);
            firstPin = null;
            if (result) {
                AppUtils.putPreference(getContext(), "config", "applock_password", pin);
                AppUtils.setBoolean(getContext(), "applock_isfirst", false);
            }
            clearInput(result ? R.string.applock_pwd_set : R.string.applock_pwd_mismatch);
        }
        if (completedListener != null) {
            completedListener.onCompleted(result);
        }
    }

    public interface OnCompletedListener {
        void onCompleted(boolean matched);
    }
}
