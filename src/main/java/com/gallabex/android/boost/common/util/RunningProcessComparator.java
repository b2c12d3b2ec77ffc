package com.gallabex.android.boost.common.util;

import com.gallabex.android.boost.common.bean.RunningProcessBean;

import java.util.Comparator;

/**
 * Largest memory first; startTime holds the memory in bytes.
 */
public class RunningProcessComparator implements Comparator<RunningProcessBean> {

    @Override
    public int compare(RunningProcessBean a, RunningProcessBean b) {
        long x = a.getStartTime();
        long y = b.getStartTime();
        return x < y ? 1 : (x == y ? 0 : -1);
    }
}
