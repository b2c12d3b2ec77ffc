/*
 * Orders RunningProcessBean by getMemory, largest first. It compares instead of subtracting, so
 * large long values cannot overflow the int result.
 */
package com.gallabex.android.boost.common.util;

import com.gallabex.android.boost.common.bean.RunningProcessBean;

import java.util.Comparator;

/**
 * Largest memory first.
 */
public class RunningProcessComparator implements Comparator<RunningProcessBean> {

    @Override
    public int compare(RunningProcessBean a, RunningProcessBean b) {
        long x = a.getMemory();
        long y = b.getMemory();
        return x < y ? 1 : (x == y ? 0 : -1);
    }
}
